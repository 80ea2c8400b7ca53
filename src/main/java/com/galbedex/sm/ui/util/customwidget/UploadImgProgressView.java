/*
 * Compound view that inflates a progress layout into itself and exposes setters for its label text
 * and bar progress.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.sm.R;

public class UploadImgProgressView extends LinearLayout{
    private TextView progressText;
    private ProgressBar progressBar;

    public UploadImgProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_upload_img_progress_view, this);
        progressText = (TextView) findViewById(R.id.tv_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_range);
    	// With a max of 100 the value passed to setPbProgressRange reads as a percentage, so 45
    	// fills 45% of the bar; ProgressBar clamps values outside 0 to 100.
    	progressBar.setMax(100);
    }
    public void setTvProgressText(String text) {
        progressText.setText(text);
    }
    public void setPbProgressRange(int value) {
    	progressBar.setProgress(value);
    }
}
