package com.lenovo.device.dolphin.util;

/**
 * The cloud API's address, the keys Dolphin.init was given and the token the sign-in server
 * granted for them. The token is exchanged through CloudSignIn; without one, no cloud engine is
 * handed out.
 */
public class CloudConfig {

    /**
     * Unset by default: cloud requests fail as an illegal URL until an address is configured.
     */
    public static String serverUrl = "";
    public static String accessKey;
    public static String secretKey;
    private static volatile String sToken;

    /**
     * Stores the keys, so tasks can refresh the token later, and asks for the first token.
     */
    public static boolean initToken(String ak, String sk) {
        accessKey = ak;
        secretKey = sk;
        return refreshToken(ak, sk);
    }

    /**
     * A refused or failed exchange clears the token and returns false.
     */
    public static synchronized boolean refreshToken(String ak, String sk) {
        if (ak == null || sk == null) {
            sToken = null;
            return false;
        }
        sToken = CloudSignIn.requestToken(serverUrl, ak, sk);
        return sToken != null;
    }

    /**
     * Null while no token was granted.
     */
    public static String getToken() {
        return sToken;
    }
}
