/*
 * Shows one inflated row per file path in a vertical list. Each row has a Glide-loaded thumbnail,
 * a progress bar and a text. Outside taps do not close the dialog. Rows are kept in the same order
 * as the given paths, so callers update a file's progress through the getters using that file's
 * index, and mark it done with setViewHide.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galbedex.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传进度框：每个文件一行，显示缩略图、进度条和百分比；行号与文件列表的下标一致
 */
public class UploadDialog extends Dialog {

    /**
     * Index i holds the row for files.get(i). It is filled only in the constructor.
     */
    private final List<ProgressView> rows = new ArrayList<>();

    public UploadDialog(Context context, List<String> files) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_upload);
        setCanceledOnTouchOutside(false);
        LinearLayout list = (LinearLayout) findViewById(R.id.upload_dialog_list);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String file : files) {
            // The row is inflated against the list to get its layout params but not attached, and
            // is then added explicitly on the next line.
            View row = inflater.inflate(R.layout.item_upload_progress, list, false);
            list.addView(row);
            ProgressView progressView = new ProgressView(row);
            // Each path is wrapped in a File, so entries must be local file paths. centerCrop
            // fills the thumbnail box.
            Glide.with(context).load(new File(file)).centerCrop().into(progressView.imageView);
            rows.add(progressView);
        }
    }

    /** 第 index 个文件的进度条 */
    public ProgressBar getProgressViewpro(int index) {
        // An index outside the list size throws IndexOutOfBoundsException from the list.
        return rows.get(index).progressBar;
    }

    /** 第 index 个文件的进度文字 */
    public TextView getProgressViewTextView(int index) {
        return rows.get(index).textView;
    }

    /** 第 index 个文件的一行 */
    public ProgressView getProgressView(int index) {
        return rows.get(index);
    }

    /**
     * 一个文件的上传进度行
     */
    public static class ProgressView {
        final ImageView imageView;
        final ProgressBar progressBar;
        final TextView textView;

        ProgressView(View row) {
            imageView = (ImageView) row.findViewById(R.id.upload_item_image);
            progressBar = (ProgressBar) row.findViewById(R.id.upload_item_progress);
            textView = (TextView) row.findViewById(R.id.upload_item_text);
        }

        /** 上传完成：隐藏进度条，文字显示"已完成" */
        public void setViewHide() {
            // The row stays in place and keeps its thumbnail. Only the bar disappears and the text
            // changes.
            progressBar.setVisibility(View.GONE);
            textView.setText("已完成");
        }
    }
}
