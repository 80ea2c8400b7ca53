/*
 * A notice dialog that inflates its own layout with a title, content text, description text and
 * one positive button. A click on that button goes to an optional OnPositiveClickListener. Each
 * constructor stores the context and builds the views, so the setters work any time after
 * construction.
 */
package com.galbedex.sm.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.sm.R;

/**
 * 自定义提示框
 * 
 * 
 */
public class CustomNoticeDialog extends Dialog implements android.view.View.OnClickListener {

	/** 上下文 */
	private Context context;
	private TextView titleView;
	private TextView contentView;
	private Button positiveButton;
	/**
	 * Null until setOnPositiveListener is called; clicks before that do nothing.
	 */
	private OnPositiveClickListener listener;
	private TextView descriptionView;

	public interface OnPositiveClickListener {
		void onPositiveClick();
	}

	public void setOnPositiveListener(OnPositiveClickListener listener) {
		this.listener = listener;

	}

	public CustomNoticeDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public CustomNoticeDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		initViews();
	}

	protected CustomNoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}



	/**
	 * Every constructor calls this after storing context, because inflation needs it. The dialog
	 * itself handles the button's clicks.
	 */
	private void initViews() {
		View view = View.inflate(context, R.layout.custom_notice_dialog, null);
		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		contentView = (TextView) view.findViewById(R.id.tv_default_content);
		positiveButton = (Button) view.findViewById(R.id.btn_inside_positive);
		descriptionView = (TextView) view.findViewById(R.id.tv_description);

		positiveButton.setOnClickListener(this);
		setContentView(view);

	}

	/**
	 * This overload takes a String, so calls with a String set the layout's title text rather than
	 * Dialog's own window title.
	 */
	public void setTitle(String title) {
		if (titleView!=null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * Setting a description hides the content text view. A later setContent does not make it
	 * visible again.
	 */
	public void setDescription(CharSequence text){
		if (descriptionView!=null) {
			contentView.setVisibility(View.GONE);
			descriptionView.setText(text);
		}
	}
	
	public void setContent(CharSequence text){
		if (contentView!=null) {
			contentView.setText(text);
		}
	}

	public void setContentWithType(CharSequence text,TextView.BufferType bufferType){
		if (contentView!=null) {
			contentView.setText(text,bufferType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_inside_positive:
			if (listener!=null) {
				listener.onPositiveClick();
			}

			break;

		default:
			break;
		}

	}

}
