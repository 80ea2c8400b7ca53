/*
 * An exit confirmation built on UltimateCustomDialog, with a fixed title and message and a
 * two-button row. The first button dismisses and then runs the caller's listener; the second only
 * dismisses.
 */
package com.galbedex.base.views.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * 支付页面退出确认框：“继续支付”关闭对话框留在支付页，“放弃支付”关闭对话框并执行调用者设置的取消监听。
 */
public class CheckDepositExitDialog extends UltimateCustomDialog {

    private View.OnClickListener onCancelClickListener;

    public CheckDepositExitDialog(Context context) {
        super(context);
        setTitle("确认放弃支付？");
        setContentMessage("订单尚未支付完成，离开后需要重新下单，确定要离开吗？");
        // Converts 16 dp to pixels for the button row padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        addContentView(createButtonRow(context, pad, "放弃支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional and runs after dismiss, receiving the clicked button
                // view.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
            }
        }, "继续支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置“放弃支付”的监听
     */
    public CheckDepositExitDialog setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
        return this;
    }
}
