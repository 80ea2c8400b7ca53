/*
 * Collects a star rating and a required text comment, shows names and round avatars for two
 * parties, and hands the rating and comment to a SubmitListener when confirmed. The rating bar
 * starts at 5, and each change updates the rating field and a tip line. The dialog is not
 * cancelable, so only its two buttons close it. The setters return the dialog so calls can be
 * chained before show().
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.sm.R;

/**
 * Rating Dialog
 */
public class RatingDialog extends Dialog {
    private ImageView masterHeaderView;
    private ImageView userHeaderView;
    private TextView masterNameView;
    private TextView userNameView;
    private EditText commentInput;
    private TextView tipsView;

    private View.OnClickListener cancelListener;
    private SubmitListener submitListener;
    private Context context;
    /**
     * Holds the bar's value as a whole number. It starts at 5 to match the setRating call in
     * initViews, which runs before the listener is attached and so never updates this field.
     */
    private int rating = 5;

    public RatingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ask_pingjia, null);
        masterHeaderView = (ImageView) contentView.findViewById(R.id.dialog_pingjia_header_master);
        userHeaderView = (ImageView) contentView.findViewById(R.id.dialog_pingjia_header_user);
        masterNameView = (TextView) contentView.findViewById(R.id.dialog_pingjia_master_name);
        userNameView = (TextView) contentView.findViewById(R.id.dialog_pingjia_user_name);
        tipsView = (TextView) contentView.findViewById(R.id.dialog_pingjia_tips);
        RatingBar ratingBar = (RatingBar) contentView.findViewById(R.id.dialog_pingjia_ratingbar);
	    // Set before the change listener exists, so the tip text from the layout stays until the
	    // user moves the bar.
	    ratingBar.setRating(5f);
        commentInput = (EditText) contentView.findViewById(R.id.dialog_pingjia_et);

        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_pingjia_cancel);
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_pingjia_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comment that is empty after trimming blocks submit with a toast and keeps the
                // dialog open. The text passed on is the untrimmed input.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    Toast.makeText(context, "请填写对大师的评价", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    dismiss();
                    if (submitListener != null) {
                        submitListener.onSubmit(rating, commentInput.getText().toString());
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The float is truncated, so a half step such as 3.5 stores 3 but matches none of
                // the tip branches, and the previous tip stays shown.
                rating = (int) v;
                if (v == 0) {
                    // A zero rating is pushed back to 1. setRating fires this listener again with
                    // 1, which then stores rating 1 and sets the first tip.
                    ratingBar.setRating(1);
                } else if (v == 1) {
                    tipsView.setText("大师回答得很差。");
                } else if (v == 2) {
                    tipsView.setText("大师回答得略差，不太认可。");
                } else if (v == 3) {
                    tipsView.setText("大师回答一般，基本上同意。");
                } else if (v == 4) {
                    tipsView.setText("大师解释得比较仔细，满意！");
                } else if (v == 5) {
                    tipsView.setText("大师解释得很详细，满意！");
                }
            }
        });

        setContentView(contentView);
        setCancelable(false);
    }

    public RatingDialog setNames(String mName, String uName) {
        masterNameView.setText(mName);
        userNameView.setText(uName);
        return this;
    }

    public RatingDialog setHeaderImages(String mUrl, String uUrl) {
        // Images load only through an Activity context, after each URL goes through
        // getImageRealUrl. With any other context both avatars stay empty and an error is logged.
        if (context instanceof Activity) {
            ImageLoader.getInstance().loadCircle((Activity) context, HttpStringUtil.getImageRealUrl(mUrl), masterHeaderView);
            ImageLoader.getInstance().loadCircle((Activity) context, HttpStringUtil.getImageRealUrl(uUrl), userHeaderView);
        } else {
            com.orhanobut.logger.Logger.e("mContext is not instanceof Activity. Can not load the image");
        }
        return this;
    }

    public RatingDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public RatingDialog setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
        return this;
    }

    /**
     * Receives the whole-number rating and the raw comment text after the dialog has closed.
     */
    public interface SubmitListener {
        void onSubmit(int rating, String comment);
    }
}
