/*
 * A reward dialog inflated from dialog_gold_award, which must contain the title, message and
 * button ids used here. The setters return the dialog for chaining.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 金币奖励提示框：标题、奖励说明和一个确认按钮。
 * 按钮没有设置监听时点击即关闭。
 */
public class GoldAwardDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    private DialogInterface.OnClickListener buttonListener;

    public GoldAwardDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_gold_award);
        titleTv = (TextView) findViewById(R.id.gold_award_title);
        messageTv = (TextView) findViewById(R.id.gold_award_message);
        Button button = (Button) findViewById(R.id.gold_award_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a listener is set, the button no longer dismisses on its own, so the
                // listener has to close the dialog.
                if (buttonListener != null) {
                    // Passes this dialog and BUTTON_POSITIVE, as the
                    // DialogInterface.OnClickListener contract expects.
                    buttonListener.onClick(GoldAwardDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * A String argument selects this overload. It writes to the layout's title view rather than to
     * the window title that Dialog.setTitle(CharSequence) sets.
     */
    public GoldAwardDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public GoldAwardDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    public GoldAwardDialog setButtonListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
        return this;
    }
}
