/*
 * Shows a notice dialog with OK and cancel image buttons and a check box whose state is kept in
 * selected. Init inflates the layout and gives both buttons listeners that dismiss the dialog.
 * show() replaces them with okClickListener and cancelClickListener, so those must be assigned
 * before show() and must dismiss the dialog themselves if needed.
 */
package com.galbedex.lib_widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton

import com.galbedex.comment.util.DensityUtil

/**
 * 悬浮窗提示对话框
 */
class FloatViewNoticeDialog ( val con: Context) : Dialog(con, R.style.widget_dialog) {

    private var dialogOk: ImageButton? = null
    var dialogCancel: ImageButton? = null
    var okClickListener: View.OnClickListener? = null
    var cancelClickListener: View.OnClickListener? = null

    /**
     * Starts true and afterwards changes only when the check box is toggled.
     */
    var selected = false

    init {

        selected = true
        val inflater = LayoutInflater.from(con)
        val myView = inflater.inflate(R.layout.dialog_float_notice, null,false)
        setContentView(myView)
        dialogOk = myView.findViewById<ImageButton>(R.id.dialog_float_ok)
        if (dialogOk != null) {
            dialogOk!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@FloatViewNoticeDialog.dismiss()
                }
            })
        }

        dialogCancel = myView.findViewById<ImageButton>(R.id.dialog_float_cancel)
        if (dialogCancel != null) {
            dialogCancel!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@FloatViewNoticeDialog.dismiss()
                }
            })
        }
        // Touches outside the dialog do not close it; the back key is not affected.
        this.setCanceledOnTouchOutside(false)

        val checkBox = myView.findViewById<View>(R.id.dialog_float_cb) as CheckBox

        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            selected = isChecked

            // Swaps the check box's left drawable to match its new state.
            if (selected) {
                val drawable = DensityUtil.getDrawable(con, R.drawable.checkbox_float_check)


                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its intrinsic size first. Without this, the bounds stay empty and nothing
                // is shown.
                drawable!!.setBounds(0, 0, drawable.intrinsicWidth,
                        drawable.intrinsicHeight)
                checkBox.setCompoundDrawables(drawable, null, null, null)

            } else {
                val drawable = DensityUtil.getDrawable(con, R.drawable.checkbox_float_uncheck)

                //此处设置开关按钮的大小
                drawable!!.setBounds(0, 0, drawable.intrinsicWidth,
                        drawable.intrinsicHeight)
                checkBox.setCompoundDrawables(drawable, null, null, null)



            }

        }
    }

    override fun show() {
        // A null okClickListener or cancelClickListener replaces the default dismiss listener,
        // leaving that button with no click action.
        if (dialogOk != null) {
            dialogOk!!.setOnClickListener(okClickListener)
        }
        if (dialogCancel != null) {
            dialogCancel!!.setOnClickListener(cancelClickListener)
        }
        super.show()
    }

}
