/*
 * Checks for and creates launcher shortcuts, and parses a '#'-separated update message to show an
 * update dialog on the top activity. The shortcut methods use the launcher's favorites content
 * provider and its install-shortcut broadcast. showUpdateDialog reads the fields as yes, force
 * flag, size in bytes, version and optional notes. It returns whether a dialog was shown.
 */
package com.galbedex.sm.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.lib_update.UpdateDialog;
import com.galbedex.sm.R;

/**
 * 页面快捷键更新与修改
 */

public class ShortcutUpdateUtils {
    /**
     * 判断桌面快捷方式是否已创建
     */
    public boolean isShortcutExists(Activity activity) {
        // The shortcut counts as present when any favorites row has the trimmed app name as its
        // title. A null cursor, as when the provider is absent, gives false.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.android.launcher.settings/favorites?notify=true"),
                new String[]{"title", "iconResource"}, "title=?",
                new String[]{activity.getString(R.string.app_name).trim()}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        // The cursor is closed on both paths so the query never leaks it.
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * 创建快捷方式
     */
    public void createShortcut(Activity activity) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,activity.getString(R.string.app_name));
        // 需要现实的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(activity,
                R.mipmap.ic_launcher);
        // 快捷图标是从哪个程序的哪个Activity中来
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The shortcut opens the activity class that created it.
        intent.setClassName(activity, activity.getClass().getName());
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutintent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        activity.sendBroadcast(shortcutintent);
    }

    /**
     * 解析以"#"分隔的更新信息，并在顶部页面显示更新对话框
     * @return 是否显示了对话框
     */
    public static boolean showUpdateDialog(String content, boolean ck) {

        // Format is yes#force#bytes#version#notes. For example, yes#no#10485760#2.1#Fix A#Fix B
        // gives size 10485760/1024/1024 = "10m" and notes "Fix A\n\nFix B\n\n更新包大小：10m".
        if (content.startsWith("yes")) {
            String[] data = content.split("#");
            if (data.length < 4) {
                return false;
            }

            // The first field must equal "yes" exactly; a content such as "yesno#..." passes
            // startsWith but stops here.
            if (TextUtils.equals(data[0], "yes")) {
                String force = data[1];
                String size = "";
                // An empty or non-digit size leaves it blank, and integer division turns anything
                // under 1 MiB into "0m".
                if (!TextUtils.isEmpty(data[2]) && TextUtils.isDigitsOnly(data[2])) {
                    size = Long.valueOf(data[2]) / 1024 / 1024 + "m";
                }

                String version = data[3];
                String des = "";
                StringBuilder sb = new StringBuilder();
                // With only four fields the notes stay empty, so the size line appears only when
                // there are notes.
                if (data.length > 4) {
                    for (int i = 4; i < data.length; i++) {
                        if (TextUtils.isEmpty(data[i])) {
                            continue;
                        }
                        // Adds a blank line between the first two notes; an empty note is skipped
                        // and adds nothing.
                        if (i == 5) {
                            sb.append("\n");
                        }
                        sb.append(data[i]).append("\n");
                    }
                    sb.append("\n").append("更新包大小：").append(size);
                    des = sb.toString();
                }

                Activity top = ActivityStackManager.getInstance().getTopActivity();
                // With no top activity, or one that is finishing, nothing is shown and false is
                // returned.
                if (top == null || top.isFinishing()) {
                    return false;
                }

                // 新版本的安装包在服务器上的地址
                String downUrl = HttpStringUtil.getRealUrl("upload/apk/" + version + ".apk");
                // For a forced update, cancelling exits the whole process with System.exit(0);
                // otherwise cancelling only closes the dialog.
                if (TextUtils.equals(force, "yes")) {
                    new UpdateDialog(top, "新版本(" + version + ")", des)
                            .setNoShowAnyMoreCheckBox(ck)
                            .setDownloadUrl(downUrl, version)
                            .setCacelClickListener(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            })
                            .show();
                } else {
                    new UpdateDialog(top, "新版本(" + version + ")", des)
                            .setNoShowAnyMoreCheckBox(ck)
                            .setDownloadUrl(downUrl, version)
                            .show();
                }

                return true;
            }
        }

        return false;
    }
}
