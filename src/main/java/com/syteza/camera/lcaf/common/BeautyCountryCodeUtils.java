/*
 * Groups the device's country code into one of three beauty-parameter regions and reports the
 * region either as a number or as a short name. Both classifiers first check the LA list, then the
 * NA list, and any other code, including a missing one, falls back to AP.
 */
package com.syteza.camera.lcaf.common;

import com.syteza.camera.developer.common.SystemProperties;
import com.syteza.camera.developer.debug.Log;

import java.util.Arrays;
import java.util.List;

public class BeautyCountryCodeUtils {

    private static final Log.Tag TAG = new Log.Tag("BeautyCountryCodeUtils");

    //美颜参数不同的国家组
    private static final String NA = "na";
    private static final String LA = "la";
    private static final String AP = "ap";

    /**
     * Built lazily on first use from fixed-size Arrays.asList lists, so callers cannot add or
     * remove codes.
     */
    private static List<String> NAMList;
    private static List<String> LAlist;
    private static List<String> APlist;

    /**
     * The classifiers below never read this list; AP is reached only as the fallback.
     */
    public static List<String> getAPlist() {
        if (APlist == null) {
            APlist = Arrays.asList("AU", "NZ", "JP", "TW", "ID", "VN", "IN", "MY"
                    ,"TH","PH","SG","HK","KR","CN"
            );
        }
        return APlist;
    }

    public static List<String> getLAlist() {
        if (LAlist == null) {
            LAlist = Arrays.asList(
                    "PA", "GT", "CR", "SV", "VE", "PE", "UY", "EC", "CO", "MX", "CL", "AR","BR"
            );
        }
        return LAlist;
    }

    public static List<String> getNAMList() {

        if (NAMList == null) {
            NAMList = Arrays.asList(
                    "GB","RU","UA","TR","PL","HU","RO","BG","GR","HR","SI","CY",
                    "RS","CZ","SK","DE","IT","AT","FR","ES","PT","NL","BE","SE",
                    "DK","NO","FI","EE","LV","LT","IS","CH","IL","AE","SA","EG",
                    "ZA","PK","LB","TN","JO","OM","BH","KE","MA","MZ","MU","NG",
                    "UG","GH","TZ","US","CA"
            );
        }

        return NAMList;
    }

    /**
     * 获取国家码
     *
     * @return 国家码
     */
    public static String getCountryCode() {
        // Returns null when the property is unset, which both classifiers map to AP.
        String countryCode = SystemProperties.get("ro.product.countrycode", null);
        return countryCode;
    }

    /**
     * 国家类型
     * @return 0: <code>AP</code> 1: <code>LA</code> 2: <code>NA</code>
     */
    public static int getCountryType() {
        // Example: "BR" is in the LA list and gives 1, "US" is in the NA list and gives 2, while
        // "JP" and an unknown "XX" both fall through to 0.
        String countryCode = getCountryCode();
        Log.d(TAG, "country code = " + countryCode);
        if (countryCode != null) {
            if (getLAlist().contains(countryCode)) {
                //LA
                return 1;
            } else if (getNAMList().contains(countryCode)) {
                //NA
                return 2;
            } else {
                //AP
                return 0;
            }
        } else {
            //AP
            return 0;
        }

    }

    /**
     * Same order as getCountryType, returning "la", "na" or "ap" in place of 1, 2 or 0.
     */
    public static String getCountryName() {
        String countryCode = getCountryCode();
        if (countryCode != null) {
            if (getLAlist().contains(countryCode)) {
                //LA
                return LA;
            } else if (getNAMList().contains(countryCode)) {
                //NA
                return NA;
            } else {
                //AP
                return AP;
            }
        } else {
            //AP
            return AP;
        }

    }
}
