/*
 * Rewraps the text to the padded width by inserting line breaks character by character, and sets
 * the result during measuring. Continuation lines start with spaces at least as wide as the indent
 * string, while paragraphs that already fit are kept as they are.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends AppCompatTextView {

	private String indent = "1、";
	
	private boolean autoSplitEnabled = true;

	public void setAutoSplitEnabled(boolean autoSplitEnabled) {
		this.autoSplitEnabled = autoSplitEnabled;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean isExactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		boolean isExactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// Wrapping needs the laid-out width, so it waits for exact specs and a nonzero current
		// size; an empty result leaves the text alone.
		if (isExactWidth && isExactHeight && getWidth() > 0 && getHeight() > 0 && autoSplitEnabled) {
			String newText = buildSplitText(this, indent);
			if (!TextUtils.isEmpty(newText)) {
				setText(newText);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private String buildSplitText(TextView textView, String indent) {
		String text = textView.getText().toString();

		Paint paint = textView.getPaint();
		float containerWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		float indentWidth = 0f;
		String strIdent = "";
		// 计算与缩进等宽的空格串，用于换行后的行首
		if (!TextUtils.isEmpty(indent)) {
			float targetWidth = paint.measureText(indent);
			if (targetWidth < containerWidth) {
				// Spaces are added until they reach the indent's width, so indentWidth may
				// overshoot: a 20 px indent with 6 px spaces ends at four spaces, 24 px.
				while ((indentWidth = paint.measureText(strIdent)) < targetWidth) {
					strIdent += " ";
				}
			}
		}

		StringBuilder sbNewText = new StringBuilder();
		String[] paragraphArray = text.replaceAll("\r", "").split("\n");
		for (String paragraph : paragraphArray) {
			if (paint.measureText(paragraph) <= containerWidth) {
				sbNewText.append(paragraph);
			} else {
				float lineWidth = 0.0f;
				char tempChar = 0; 
				// 逐字符检测,超过控件宽度则自动换行
				for (int charCount = 0; charCount != paragraph.length(); charCount++) {
					tempChar = paragraph.charAt(charCount);
					boolean lineStart = lineWidth < 0.1f;
					// lineStart is read before the indent width is added, so an indented line
					// still counts as empty for its first character.
					if (lineWidth < 0.1f && charCount != 0) {
						sbNewText.append(strIdent);
						lineWidth += indentWidth;
					}
					lineWidth += paint.measureText(String.valueOf(tempChar));

					// A character that does not fit even on an empty line is placed there anyway.
					if (lineWidth <= containerWidth || lineStart) {
						sbNewText.append(tempChar);
					} else {
						sbNewText.append("\n");
						// Stepping back retries the overflowing character on the new line: at
						// width 100 with 30 px characters, three fit (90) and the fourth, at 120,
						// moves down.
						charCount--;
						lineWidth = 0;
					}
				}
			}
			sbNewText.append("\n");
		}

		// 把结尾多余的\n去掉
		if (!text.endsWith("\n")) {
			sbNewText.deleteCharAt(sbNewText.length() - 1);
		}
		return sbNewText.toString();
	}
}
