/*
 * Shows an update prompt built with AlertDialog.Builder, using settings made through chained
 * setters before show(). The positive button hands the download to a service started by class
 * name, or opens the app's store page when no URL was set. The negative button can switch off
 * automatic update checks through the user session and then runs the cancel callback. Giving a
 * cancel callback also makes the dialog non-cancelable, so the user must pick a button.
 */
package com.galbedex.lib_update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;

/**
 * 新版本提示框：标题、更新说明（可含 HTML 的 &lt;br&gt;，普通换行也照样换行）、“立即更新”和“以后再说”。
 * 立即更新用应用自己的下载服务（DownloadAppIntentService）下载安装包，没有下载地址时打开应用市场中本应用的页面。
 * 勾选“不再提醒”后点“以后再说”会关闭自动检查更新。
 */
public class UpdateDialog {

    private final Context context;
    private final String title;
    private final String content;
    private boolean showNoMoreBox;
    private String downloadUrl;
    /**
     * Passed to the download service together with the URL; it stays null when only the
     * one-argument setDownloadUrl is used.
     */
    private String version;
    private Runnable cancelClickListener;

    public UpdateDialog(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /** 是否显示“不再提醒”勾选框。 */
    public UpdateDialog setNoShowAnyMoreCheckBox(boolean show) {
        this.showNoMoreBox = show;
        return this;
    }

    public UpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    /** 安装包的下载地址和它的版本号（下载的文件以版本号命名）。 */
    public UpdateDialog setDownloadUrl(String downloadUrl, String version) {
        this.version = version;
        return setDownloadUrl(downloadUrl);
    }

    /** 点“以后再说”时执行（如强制更新时退出应用）。 */
    public UpdateDialog setCacelClickListener(Runnable cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    public void show() {
        // Html.fromHtml ignores plain newlines, so each one becomes <br>; null content shows an
        // empty message.
        String text = content == null ? "" : content.replace("\n", "<br>");
        // The box is always created because the negative handler captures it; it is only added to
        // the dialog when showNoMoreBox is set.
        final CheckBox noMoreBox = new CheckBox(context);
        // With a cancel callback the dialog ignores the back key and outside touches, so that
        // callback cannot be skipped.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(text))
                .setCancelable(cancelClickListener == null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openDownload();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The setting changes only when the box was shown and checked, and this
                        // happens before the cancel callback runs.
                        if (showNoMoreBox && noMoreBox.isChecked()) {
                            UserSessionManager.getInstance().getSystemSetting().setAutoUpdate(false);
                        }
                        if (cancelClickListener != null) {
                            cancelClickListener.run();
                        }
                    }
                });
        if (showNoMoreBox) {
            noMoreBox.setText("不再提醒");
            LinearLayout layout = new LinearLayout(context);
            // 20 dp of side padding, for example 55 px at density 2.75.
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, 0, padding, 0);
            layout.addView(noMoreBox);
            builder.setView(layout);
        }
        builder.show();
    }

    private void openDownload() {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The service is addressed by class name, and its extras use the keys "downUrl" and
            // "version".
            context.startService(new Intent().setClassName(context, "com.galbedex.sm.listeners.DownloadAppIntentService")
                    .putExtra("downUrl", downloadUrl).putExtra("version", version));
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a context that is not an Activity start the store activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles market: links; the user sees a toast instead
            // of a crash.
            Toast.makeText(context, "没有可以打开下载地址的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
