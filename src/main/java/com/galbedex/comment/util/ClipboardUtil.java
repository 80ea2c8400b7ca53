/*
 * Puts plain text on the system clipboard and optionally shows a short toast.
 */
package com.galbedex.comment.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 剪贴板：复制一段文字，复制成功后按需提示。
 */
public class ClipboardUtil {

    /**
     * @param toast 复制后显示的提示，为空时不提示
     */
    public static void copy(Context context, String text, String toast) {
        // Without a clipboard service the method returns quietly and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        // "text" is only the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
