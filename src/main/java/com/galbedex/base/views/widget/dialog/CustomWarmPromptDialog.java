/*
 * A dialog built from one fixed layout, with a title, a close button, two text areas, a container
 * for extra views, and positive and negative buttons. init looks up every view once in the
 * constructor, so all setters work before show is called. Each tap on the close button, either
 * button or the surrounding area goes through onClick. A button dismisses the dialog unless a
 * listener was stored for it, in which case the listener runs instead of the dismissal. The
 * content width is a resource fraction of the screen width, chosen by the current orientation.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.R;

public class CustomWarmPromptDialog extends Dialog implements View.OnClickListener {
    private LinearLayout llOutside;
    private TextView tvDialogTitle;
    private ImageButton ibDialogClose;
    /**
     * Holds the views passed to addContentView.
     */
    private FrameLayout rlDialogContainer;
    private TextView tvLeftTopContent;
    private TextView tvCenterContent;
    private Button btnPositive;
    private Button btnNegative;

    /**
     * Kept so createLinearLayoutParams can read display metrics and fraction resources.
     */
    private Context context;
    private AttachedCallback attachedCallback;

    /**
     * When one of these is null the matching view only dismisses the dialog; when set, it replaces
     * the dismissal, so the listener must call dismiss itself if the dialog should close.
     */
    private View.OnClickListener ibCloseClickListener;
    private View.OnClickListener btnPositiveClickListener;
    private View.OnClickListener btnNegativeClickListener;

    public CustomWarmPromptDialog(Context context) {
        super(context,R.style.custom_warm_prompt_dialog_style);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Must run before any findViewById call, which would otherwise find no views.
        setContentView(R.layout.layout_custom_warm_prompt_dialog);

        llOutside = (LinearLayout) findViewById(R.id.ll_outside);
        // This outer area covers the space around the content, so a tap on it is treated as a tap
        // outside the dialog.
        llOutside.setOnClickListener(this);

        LinearLayout llDialogContent = (LinearLayout) findViewById(R.id.ll_dialog_content);
        // Replaces the layout's own sizing of the content with the width worked out from the
        // screen.
        llDialogContent.setLayoutParams(createLinearLayoutParams());

        tvDialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        ibDialogClose = (ImageButton) findViewById(R.id.ib_dialog_close);
        ibDialogClose.setOnClickListener(this);
        rlDialogContainer = (FrameLayout) findViewById(R.id.rl_dialog_container);
        tvLeftTopContent = (TextView) findViewById(R.id.tv_left_top_content);
        tvCenterContent = (TextView) findViewById(R.id.tv_center_content);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(this);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);
    }

    private LinearLayout.LayoutParams createLinearLayoutParams() {
        // A square screen counts as landscape, because the test is strictly less than.
        boolean isPortrait = context.getResources().getDisplayMetrics().widthPixels
                < context.getResources().getDisplayMetrics().heightPixels;
        // pick the screen width fraction for the current orientation
        float screenFraction = isPortrait ? context.getResources().getFraction(R.fraction.dialog_min_width_minor,
                1, 1) : context.getResources().getFraction(R.fraction.dialog_min_width_major, 1, 1);
        // calculate the dialog width
        int dialogMinWidth = (int) (screenFraction * context.getResources().getDisplayMetrics().widthPixels);
        // For example, a fraction of 0.9 on a screen 1080 pixels wide gives 972; the cast drops
        // any fractional pixel.
        return new LinearLayout.LayoutParams(dialogMinWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in init send clicks here; any other id falls through and
        // does nothing.
        int id = v.getId();
        if (R.id.ib_dialog_close == id) {// 右上角关闭按钮
            if (null == ibCloseClickListener) {
                this.dismiss();
            } else {
                ibCloseClickListener.onClick(v);
            }

        } else if (R.id.btn_positive == id) {// 右下角按钮
            if (null == btnPositiveClickListener) {
                this.dismiss();
            } else {
                btnPositiveClickListener.onClick(v);
            }

        } else if (R.id.btn_negative == id) {// 左下角按钮
            if (null == btnNegativeClickListener) {
                this.dismiss();
            } else {
                btnNegativeClickListener.onClick(v);
            }

        } else if (R.id.ll_outside == id) {
            // The outside area has no listener of its own, so a tap on it always dismisses while
            // it is still registered.
            this.dismiss();

        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // With false, taps around the content stop dismissing, and setCancelable(false) also stops
        // the back key from cancelling.
        if (!cancel) {
            llOutside.setOnClickListener(null);
            setCancelable(false);
        }
    }

    public void setOnAttachedListener(AttachedCallback attachedCallback) {
        this.attachedCallback = attachedCallback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the window attachment, each time the dialog's window is attached.
        if (null != attachedCallback) {
            attachedCallback.onAttachedListener();
        }
    }

    /**
     * 设置标题
     *
     * @param resId
     */
    public void setDialogTitle(int resId) {
        tvDialogTitle.setText(resId);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setDialogTitle(String title) {
        tvDialogTitle.setText(title);
    }

    /**
     * 设置关闭按钮的显示与隐藏
     *
     * @param visibility
     */
    public void setCloseBtnVisibility(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        ibDialogClose.setVisibility(visibility);
    }

    public void setCloseBtnClickListener(View.OnClickListener onClickListener) {
        this.ibCloseClickListener = onClickListener;
    }

    /**
     * 设置文本内容
     *
     * @param resId
     */
    public void setLeftTopContent(int resId) {
        tvLeftTopContent.setText(resId);
    }

    /**
     * 设置文本内容
     *
     * @param leftTopContent
     */
    public void setLeftTopContent(String leftTopContent) {
        tvLeftTopContent.setText(leftTopContent);
    }

    /**
     * 设置文本内容
     *
     * @param resId
     */
    public void setCenterContent(int resId) {
        tvCenterContent.setText(resId);
    }

    /**
     * 设置文本内容
     *
     * @param centerContent
     */
    public void setCenterContent(String centerContent) {
        tvCenterContent.setText(centerContent);
    }

    public void addContentView(View contentView) {
        // Each call appends another child, so repeated calls stack views in the container rather
        // than replacing them.
        rlDialogContainer.addView(contentView);
    }

    public void setViewClickListener(View view, View.OnClickListener listener) {
        // A null listener gives the view the same default as the buttons: a tap dismisses the
        // dialog.
        if (null == listener) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomWarmPromptDialog.this.dismiss();
                }
            });
        } else {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置右下角按钮的显示文本和点击事件
     *
     * @param resId
     * @param callback
     */
    public void setPositiveButton(int resId, View.OnClickListener callback) {
        btnPositive.setText(resId);
        // Passing null keeps the default, so the button then just dismisses the dialog.
        btnPositiveClickListener = callback;
        // Setting a button is what makes it show.
        btnPositive.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右下角按钮的显示文本和点击事件
     *
     * @param text
     * @param callback
     */
    public void setPositiveButton(String text, View.OnClickListener callback) {
        btnPositive.setText(text);
        btnPositiveClickListener = callback;
        btnPositive.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左下角按钮的显示文本和点击事件
     *
     * @param resId
     * @param callback
     */
    public void setNegativeButton(int resId, View.OnClickListener callback) {
        btnNegative.setText(resId);
        btnNegativeClickListener = callback;
        btnNegative.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左下角按钮的显示文本和点击事件
     *
     * @param text
     * @param callback
     */
    public void setNegativeButton(String text, View.OnClickListener callback) {
        btnNegative.setText(text);
        btnNegativeClickListener = callback;
        btnNegative.setVisibility(View.VISIBLE);
    }

    /**
     * Lets callers run code once the dialog's window is attached, such as adjusting views that
     * need a window.
     */
    public interface AttachedCallback {
        void onAttachedListener();
    }
}
