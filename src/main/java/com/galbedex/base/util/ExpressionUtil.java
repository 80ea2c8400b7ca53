/*
 * getExpressionString scans text for an f followed by three digits and looks each one up as a
 * drawable of that name in the app package. It covers each code found with an ImageSpan from
 * getImageSpanForTextView. The characters stay unchanged, so copying the text yields the codes.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galbedex.comment.util.DensityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情码 f000 至 f110 对应同名的 drawable（由 ExpressionDialog 插入），
 * 显示时把表情码换成表情图片。
 */
public class ExpressionUtil {

    /**
     * Matches any three digits, for example f999. Codes with no drawable stay as text because
     * getIdentifier returns 0 for them.
     */
    private static final Pattern FACE_KEY = Pattern.compile("f\\d{3}");
    /** 表情图片的边长（dp）。 */
    private static final int FACE_SIZE_DP = 20;

    /**
     * 把文字中的表情码换成表情图片；没有对应图片的表情码保留原文。text 为 null 时得到空串。
     */
    public static SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null) {
            return spannable;
        }
        Matcher matcher = FACE_KEY.matcher(text);
        while (matcher.find()) {
            int resId = context.getResources().getIdentifier(matcher.group(), "drawable", context.getPackageName());
            if (resId != 0) {
                spannable.setSpan(getImageSpanForTextView(context, resId), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** 表情图片的 ImageSpan，大小与正文文字相当。 */
    public static ImageSpan getImageSpanForTextView(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int size = DensityUtil.dip2px(context, FACE_SIZE_DP);
        drawable.setBounds(0, 0, size, size);
        // ALIGN_BOTTOM lines the picture's bottom up with the bottom of the text line.
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
