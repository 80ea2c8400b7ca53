/*
 * Builds in code a white rounded card, 80% of the screen width. From top to bottom it holds a
 * title, a message text, a FrameLayout for caller views and a single red confirm button. The views
 * are created once in the constructor and kept in final fields, so the setters only change text,
 * visibility or children. The confirm button starts hidden. When shown, it calls the listener from
 * setPositiveButton, or dismisses the dialog if none was given. createButtonRow is package-private
 * and builds a two-button row from the same button factory.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 可组合的通用对话框：顶部标题栏、文字内容、可追加的自定义内容区，以及内容区下方的确定按钮
 * （按钮默认隐藏，由 setInsideBtnVisibility 显示）。
 */
public class UltimateCustomDialog extends Dialog {

    private final TextView topbarView;
    private final TextView contentMessageView;
    private final FrameLayout contentContainer;
    private final TextView insideButton;
    /**
     * Null until setPositiveButton is called. While null, the confirm button just dismisses the
     * dialog.
     */
    private View.OnClickListener positiveListener;

    public UltimateCustomDialog(Context context) {
        super(context, R.style.dialog);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels. It is shared by the title, message and buttons.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        topbarView = new TextView(context);
        topbarView.setText("提示");
        topbarView.setTextColor(0xFF323232);
        topbarView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        topbarView.setGravity(Gravity.CENTER);
        // Half bottom padding keeps the title close to the message below it.
        topbarView.setPadding(pad, pad, pad, pad / 2);
        root.addView(topbarView);

        // Starts visible with no text. setContentMessage hides it when given empty text.
        contentMessageView = new TextView(context);
        contentMessageView.setTextColor(0xFF323232);
        contentMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentMessageView.setGravity(Gravity.CENTER);
        contentMessageView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(contentMessageView);

        contentContainer = new FrameLayout(context);
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        insideButton = createButton(context, "确定", 0xFFE4393C, pad);
        insideButton.setVisibility(View.GONE);
        insideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the default dismiss, so it must close the dialog itself if
                // that is wanted.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(insideButton);

        // The width is fixed when the dialog is built. A 1080 px wide display gives 864 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView createButton(Context context, String text, int color, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /**
     * 对话框底部等宽的两个按钮：左边灰色（取消一类），右边红色
     */
    static LinearLayout createButtonRow(Context context, int pad, String left, View.OnClickListener leftListener,
                                        String right, View.OnClickListener rightListener) {
        // Both buttons get zero width with weight 1, so they split the row evenly. The listeners
        // are attached as given.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView leftButton = createButton(context, left, 0xFF6E6E6E, pad);
        TextView rightButton = createButton(context, right, 0xFFE4393C, pad);
        leftButton.setOnClickListener(leftListener);
        rightButton.setOnClickListener(rightListener);
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return buttons;
    }

    public void setTopbarVisibisity(int visibility) {
        // GONE also removes the title's space, so the message moves to the top of the card.
        topbarView.setVisibility(visibility);
    }

    public void setTitle(CharSequence title) {
        // Writes into the custom title view rather than the window title that Dialog.setTitle
        // would use.
        topbarView.setText(title);
    }

    /**
     * 文字内容；为空时隐藏文字区
     */
    public void setContentMessage(CharSequence message) {
        contentMessageView.setText(message);
        contentMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * 在内容区追加一个自定义 View
     */
    public void addContentView(View view) {
        // FrameLayout stacks its children, so several added views overlap at the top-left unless
        // their own layout params place them.
        contentContainer.addView(view);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // Does not make the button visible; setInsideBtnVisibility must be called for that.
        insideButton.setText(text);
        this.positiveListener = listener;
    }

    public void setInsideBtnVisibility(int visibility) {
        insideButton.setVisibility(visibility);
    }
}
