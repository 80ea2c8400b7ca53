/*
 * A panel pairing an emoticon grid with a delete button, both acting on the EditText given to
 * setEditText. init scans drawables by name into two parallel lists, faceKeys and faceIds, which
 * the grid adapter and insertFace index by the same position. Without a bound EditText, taps on
 * faces and on delete do nothing.
 */
package com.galbedex.base.views.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 表情面板：网格列出表情图片（drawable f000 至 f110，缺少的跳过），点击把表情码插入到
 * 绑定的输入框光标处并显示为图片；右下的“删除”按输入框的退格处理。
 */
public class FaceExpressionView extends LinearLayout {

    /**
     * Names f000 through f110 are tried, one for each index.
     */
    private static final int EXPRESSION_COUNT = 111;

    private final List<String> faceKeys = new ArrayList<>();
    private final List<Integer> faceIds = new ArrayList<>();
    private GridView gridView;
    private EditText editText;

    public FaceExpressionView(Context context) {
        super(context);
        init(context);
    }

    public FaceExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int i = 0; i < EXPRESSION_COUNT; i++) {
            String key = String.format(Locale.US, "f%03d", i);
            // getIdentifier returns 0 when no drawable has that name, so missing faces are skipped
            // and grid positions stay contiguous. Key and id are added together to keep the two
            // lists aligned.
            int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            if (resId != 0) {
                faceKeys.add(key);
                faceIds.add(resId);
            }
        }
        final int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        gridView = new GridView(context);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return faceIds.size();
            }

            @Override
            public Object getItem(int position) {
                return faceKeys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when one is passed in; every cell is a 32 dp square.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setImageResource(faceIds.get(position));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertFace(position);
            }
        });
        // Height 0 with weight 1 lets the grid fill the space left above the delete row.
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView deleteView = new TextView(context);
        deleteView.setText("删除");
        deleteView.setTextColor(0xFF6E6E6E);
        deleteView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The delete button's padding is a third of the cell size.
        int pad = size / 3;
        deleteView.setPadding(pad, pad, pad, pad);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    // A DEL key down and up pair makes the EditText handle the tap as it would a
                    // keyboard backspace.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        });
        addView(deleteView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void insertFace(int position) {
        if (editText == null) {
            return;
        }
        String key = faceKeys.get(position);
        // The face key goes in as text, with an image span over all of its characters, so it
        // displays as the picture while the text still holds the code.
        SpannableString span = new SpannableString(key);
        span.setSpan(ExpressionUtil.getImageSpanForTextView(getContext(), faceIds.get(position)), 0, key.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = editText.getText();
        // A selection index of -1 is treated as 0, and min/max orders the two ends so a backwards
        // selection is replaced too. With a plain cursor, start equals end and the span is
        // inserted at the cursor.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), span);
    }

    /**
     * 绑定要插入表情的输入框
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * 回到初始状态：列表滚回顶部
     */
    public void reset() {
        gridView.setSelection(0);
    }
}
