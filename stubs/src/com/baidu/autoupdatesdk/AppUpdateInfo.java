/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry here):
 * the description of a newer version. The stand-in check never produces one. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private long appSize;
    private String appChangeLog;
    private String appVersionName;
    private String appUrl;

    public long getAppSize() {
        return appSize;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
