/*
 * Builds a dialog in code: a vertical column with an image at 80% of the screen width and a white
 * × below it, on a transparent window so that only these two views show. The caller creates the
 * dialog, gives it the picture through setBitmap and shows it. Both the × and a touch outside the
 * column dismiss it.
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录后弹出的活动海报：居中显示海报图片，下方“×”关闭；点击海报以外的区域也会关闭。
 */
public class PosterDialog extends Dialog {

    private final ImageView posterView;

    public PosterDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        posterView = new ImageView(context);
        posterView.setAdjustViewBounds(true);
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: on a 1080 px wide screen the image is 864 px wide, and adjustViewBounds with a
        // wrap_content height makes the height follow the bitmap's aspect ratio.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        root.addView(posterView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        closeView.setGravity(Gravity.CENTER);
        // A 44dp square gives the × a touch area larger than the glyph, and it sits 12dp below the
        // poster.
        int size = (int) (44 * density);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(size, size);
        closeParams.topMargin = (int) (12 * density);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(closeView, closeParams);

        setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background removes the default dialog panel, so only the poster
            // and the × are drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * 海报图片
     */
    public void setBitmap(Bitmap bitmap) {
        // posterView exists from construction, so the picture can be set before or after show().
        posterView.setImageBitmap(bitmap);
    }
}
