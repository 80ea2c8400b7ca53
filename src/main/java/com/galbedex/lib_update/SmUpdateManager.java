/*
 * Keeps one shared update manager and, on request, shows a cancelable spinner while the
 * auto-update SDK checks for a newer release. It then either toasts that the app is current or
 * opens an UpdateDialog with size, change log and download link. The constructor stores itself in
 * the static field, and getInstance reads that field rather than the result of new.
 */
package com.galbedex.lib_update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;

/**
 * 代码描述：更新管理类
 */
public class SmUpdateManager {

    /*----------------------- Field -----------------------*/

    private static SmUpdateManager updateManager = null;


    /*----------------------- Init -----------------------*/


    private SmUpdateManager() {
        updateManager = this;
    }


    /*----------------------- Getter & Setter -----------------------*/


    /**
     * 获取实例
     *
     * @return SmUpdateManager
     */
    public static SmUpdateManager getInstance() {
        if (updateManager == null) {
            synchronized (SmUpdateManager.class) {
                if (updateManager == null) {
                    new SmUpdateManager();
                }
            }
        }
        return updateManager;
    }


    /*----------------------- External method -----------------------*/

    /**
     * 检查更新
     *
     * @param showNoMoreBox 是否显示不再提醒栏
     */
    public void checkUpdate(Context context, boolean showNoMoreBox) {
        // Indeterminate and cancelable by the user; the callback dismisses it before any result is
        // shown.
        final Dialog dialog = ProgressDialog.show(context, null, "检查版本更新...", true, true);
        BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
                dialog.dismiss();
                //没有检测到更新
                if (info == null) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    // Size is bytes divided by 1024 twice, so 1572864 bytes reads as 1.5M; the
                    // sections are separated with <br> tags.
                    String content = "更新包大小：" + ((double) info.getAppSize() / 1024 / 1024) + "M<br><br>更新日志:<br>" + info.getAppChangeLog();
                    // The caller's flag decides whether the dialog offers the check box.
                    new UpdateDialog(context, "新版本(" + info.getAppVersionName() + ")", content).setNoShowAnyMoreCheckBox(showNoMoreBox).setDownloadUrl(info.getAppUrl()).show();
                }
            }
        });

    }

}
