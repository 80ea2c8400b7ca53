/*
 * A two-button message dialog with a private constructor, so instances come only from
 * Builder.create or Builder.show. create inflates dialog_sm_default, hides the title or message
 * view when its text is empty, wires each button through bindButton and applies the outside-touch
 * setting. The Builder holds all options until create runs, so the order of setter calls does not
 * matter.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 通用提示对话框：标题（可无）、内容和左右两个按钮，用 Builder 创建。
 * 按钮没有设置监听时点击即关闭对话框；设置了监听时由监听自己决定是否关闭。
 */
public class SmDefaultDialog extends Dialog {

    /**
     * 按钮点击监听，which 为 DialogInterface.BUTTON_POSITIVE 或 BUTTON_NEGATIVE
     */
    public interface OnClickListener {
        /**
         * The dialog argument lets one shared listener dismiss whichever dialog called it.
         */
        void onClick(Dialog dialog, int which);
    }

    private SmDefaultDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_sm_default);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * Default labels. setPositiveButton and setNegativeButton replace the label and the
         * listener together, so passing a null listener brings back dismiss-on-click.
         */
        private CharSequence positiveText = "确定";
        private CharSequence negativeText = "取消";
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private boolean showPositive = true;
        private boolean showNegative = true;
        /**
         * True by default, so outside touches close the dialog unless cancelOutside(false) is
         * called.
         */
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder showPositiveButton(boolean show) {
            this.showPositive = show;
            return this;
        }

        public Builder showNegativeButton(boolean show) {
            this.showNegative = show;
            return this;
        }

        /**
         * 点击对话框外部是否关闭
         */
        public Builder cancelOutside(boolean cancel) {
            this.cancelOutside = cancel;
            return this;
        }

        public SmDefaultDialog create() {
            // The constructor has already set the content view, so the lookups below find the
            // layout's views.
            final SmDefaultDialog dialog = new SmDefaultDialog(context);
            TextView titleTv = (TextView) dialog.findViewById(R.id.sm_dialog_title);
            TextView messageTv = (TextView) dialog.findViewById(R.id.sm_dialog_message);
            Button positiveBtn = (Button) dialog.findViewById(R.id.sm_dialog_positive);
            Button negativeBtn = (Button) dialog.findViewById(R.id.sm_dialog_negative);

            // TextUtils.isEmpty treats null and "" alike, so an unset title hides the view instead
            // of showing blank text.
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
            }
            if (TextUtils.isEmpty(message)) {
                messageTv.setVisibility(View.GONE);
            } else {
                messageTv.setText(message);
            }
            bindButton(dialog, positiveBtn, showPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeBtn, showNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }

        /**
         * A hidden button gets no text and no click handler. A shown button passes the dialog and
         * which to the listener, or dismisses when there is no listener; with a listener, the
         * dialog stays open unless the listener closes it.
         */
        private static void bindButton(final SmDefaultDialog dialog, Button button, boolean show, CharSequence text,
                                       final OnClickListener listener, final int which) {
            if (!show) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * Builds a new dialog with create, shows it and returns it so the caller can dismiss it
         * later.
         */
        public SmDefaultDialog show() {
            SmDefaultDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
