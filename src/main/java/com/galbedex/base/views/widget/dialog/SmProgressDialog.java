/*
 * Shows a modal spinner dialog that is built through the nested Builder. The Builder collects a
 * message, a cancel flag and an optional RxJava Disposable, then copies them into a new dialog in
 * create(). The constructor registers a dismiss listener that disposes the stored Disposable, so
 * closing the dialog also stops the tied task. This covers dismiss() and also the back key when
 * the dialog is cancelable. show() is create() followed by Dialog.show().
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.galbedex.base.R;

import io.reactivex.disposables.Disposable;

/**
 * 转圈等待对话框，用 Builder 创建。
 * 设置了 setSubscription 时，对话框被关闭（dismiss 或返回键取消）会同时取消该任务。
 */
public class SmProgressDialog extends Dialog {

    /**
     * Set only by Builder.create(). The dismiss listener skips it when it is null or already
     * disposed.
     */
    private Disposable subscription;

    private SmProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_sm_progress);
        // Touches outside never close it, so only dismiss() or, when cancelable, the back key can
        // end the tied task.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is read when the dialog is dismissed, not when the listener is
                // registered, so the later assignment in create() still takes effect.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence message = "请稍等...";
        private boolean cancelable = true;
        private Disposable subscription;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 对话框关闭时取消的任务
         */
        public Builder setSubscription(Disposable subscription) {
            this.subscription = subscription;
            return this;
        }

        public SmProgressDialog create() {
            SmProgressDialog dialog = new SmProgressDialog(context);
            TextView messageTv = (TextView) dialog.findViewById(R.id.sm_progress_message);
            // A null or empty message hides the text view instead of leaving a blank line under
            // the spinner.
            if (TextUtils.isEmpty(message)) {
                messageTv.setVisibility(TextView.GONE);
            } else {
                messageTv.setText(message);
            }
            dialog.setCancelable(cancelable);
            dialog.subscription = subscription;
            return dialog;
        }

        public SmProgressDialog show() {
            SmProgressDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
