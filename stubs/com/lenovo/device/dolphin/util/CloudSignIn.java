/*
 * Stand-in for the dolphin SDK's licence / sign-in server, which exchanges an access key and
 * secret key for a cloud token. That server cannot be had here, and the licence stays in force:
 * this stand-in refuses every request (no token).
 */
package com.lenovo.device.dolphin.util;

class CloudSignIn {

    /**
     * Returns the granted token, or null when refused. Always refuses.
     */
    static String requestToken(String serverUrl, String accessKey, String secretKey) {
        return null;
    }
}
