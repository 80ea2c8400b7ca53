/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry here):
 * an already downloaded update package. The stand-in check never produces one. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
