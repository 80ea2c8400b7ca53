/* Stand-in for the Umeng share SDK (not served by any registry here): keeps the QQ app id and
 * key it is given; no platform is ever contacted with them. */
package com.umeng.socialize;

public class PlatformConfig {

    private static String qqAppId;
    private static String qqAppKey;

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }
}
