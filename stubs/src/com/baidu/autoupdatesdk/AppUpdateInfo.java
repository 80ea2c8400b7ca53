/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry here):
 * the description of a newer version, as the stand-in check reads it from the app's server. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private long appSize;
    private String appChangeLog;
    private String appVersionName;
    private String appUrl;

    AppUpdateInfo(long appSize, String appChangeLog, String appVersionName, String appUrl) {
        this.appSize = appSize;
        this.appChangeLog = appChangeLog;
        this.appVersionName = appVersionName;
        this.appUrl = appUrl;
    }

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
