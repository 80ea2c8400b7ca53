/*
 * Builds a toast view in code: a vertical layout on a translucent dark rounded background, with an
 * optional amber badge line above white centered message text. One static Toast is kept, and each
 * call cancels it before showing the new one, so rapid calls replace each other rather than queue.
 * A null context or an empty message makes the call do nothing.
 */
package com.galbedex.base.views.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 应用统一样式的 Toast：深色圆角底、白字居中；可带一个醒目的数值角标（如 "+5"）。
 */
public class SmToast {

    /**
     * The most recently shown toast. Every call replaces it, and only these static methods touch
     * it.
     */
    private static Toast toast;

    public static void showToast(Context context, CharSequence message) {
        showToast(context, message, null, Toast.LENGTH_SHORT);
    }

    /**
     * @param message  提示内容
     * @param badge    显示在内容上方的数值，如 "+5"；为空时不显示
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void showToast(Context context, CharSequence message, String badge, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps the toast from holding an Activity. The given context is
        // used if getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = appContext.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels. At density 2.0 this gives 28 px of horizontal padding and 14
        // px of vertical padding.
        int padding = (int) (14 * density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the black background is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * density);
        layout.setBackgroundDrawable(bg);

        if (!TextUtils.isEmpty(badge)) {
            TextView badgeView = new TextView(appContext);
            badgeView.setText(badge);
            badgeView.setTextColor(0xFFFFC107);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            badgeView.setGravity(Gravity.CENTER);
            layout.addView(badgeView);
        }
        TextView messageView = new TextView(appContext);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);

        // Cancelling first stops an older toast from staying on screen under the new one.
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
