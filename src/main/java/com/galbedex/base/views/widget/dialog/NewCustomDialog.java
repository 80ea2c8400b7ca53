/*
 * A reward-success dialog inflated from dialog_new_custom with the caller's theme. It shows a
 * title and a coin count, and its single button either calls the registered listener or dismisses.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 打赏成功提示框：标题、打赏的金币数和一个确认按钮。
 * 按钮没有设置监听时点击即关闭。
 */
public class NewCustomDialog extends Dialog {

    /**
     * 确认按钮点击监听
     */
    public interface NewCustomPostiveBtnListeren {
        void positiveBtnClick();
    }

    private final TextView titleTv;
    private final TextView goldTv;
    private NewCustomPostiveBtnListeren mPositiveListener;

    public NewCustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_new_custom);
        titleTv = (TextView) findViewById(R.id.new_custom_title);
        goldTv = (TextView) findViewById(R.id.new_custom_gold);
        Button positiveBtn = (Button) findViewById(R.id.new_custom_positive);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog stays open after the click unless the
                // listener dismisses it.
                if (mPositiveListener != null) {
                    mPositiveListener.positiveBtnClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setDialogTiltle(String title) {
        titleTv.setText(title);
    }

    /**
     * @param count 金币数
     */
    public void setGoldenCount(String count) {
        // The count is shown as given with " 金币" appended, so "50" becomes "50 金币"; a null count
        // becomes "null 金币".
        goldTv.setText(count + " 金币");
    }

    public void setmPositiveListener(NewCustomPostiveBtnListeren listener) {
        this.mPositiveListener = listener;
    }
}
