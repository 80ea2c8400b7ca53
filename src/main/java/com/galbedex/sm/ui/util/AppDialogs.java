/*
 * Static helpers that check whether a client app is installed and, when it is not, show a notice
 * with one button. The two public dialog methods differ only in their message and share one
 * builder.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;

import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppEnvUtil;

/**
 * 第三方客户端 (微信、微博) 是否安装的检查, 以及未安装时的提示框
 */
public class AppDialogs {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppEnvUtil.isAppInstalled(context, packageName);
    }

    /**
     * 提示未安装微信
     */
    public static void showWeixinMissingDialog(Context context) {
        showMissingDialog(context, "您还没有安装微信客户端，请先安装微信后再试。");
    }

    /**
     * 提示未安装微博
     */
    public static void showWeiboMissingDialog(Context context) {
        showMissingDialog(context, "您还没有安装新浪微博客户端，请先安装微博后再试。");
    }

    /**
     * The positive button is turned off and only the negative 知道了 button is shown, with a null
     * listener.
     */
    private static void showMissingDialog(Context context, String message) {
        new SmDefaultDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .showPositiveButton(false)
                .setNegativeButton("知道了", null)
                .show();
    }
}
