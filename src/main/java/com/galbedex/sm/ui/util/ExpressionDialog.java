/*
 * Builds and shows a dialog with a grid of emoticon images. Tapping one appends its text key,
 * carrying an image span, to a target EditText. show creates the Dialog and calls createView.
 * createView looks up each drawable id by field name through reflection, moves the last two
 * emoticons to the front of the grid data, and wires up the grid and the back button. The item
 * listener reads the same expressions list and dialog field, so clicks rely on createView and show
 * having run first.
 */
package com.galbedex.sm.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 表情工具类 */

public class ExpressionDialog {
	/** 表情总数 */
	private final static int EXPRESSION_COUNT = 111;
	/** 表情的id 集合 */
	private int[] drawableIds = new int[EXPRESSION_COUNT];
	/** 表情数据集合 */
	List<Map<String, Object>> expressions;
	/**
	 * Set only by show; both the back button and a grid click dismiss it.
	 */
	private Dialog dialog;

	/** 参与创建对象 */
	public static ExpressionDialog newInstance() {
		return new ExpressionDialog();
	}

	/** 显示表情dialog */
	public void show(Context context, EditText view) {
		dialog = new Dialog(context, R.style.bgTransparent);
		View createView = createView(context,view);

		dialog.setContentView(createView);
		dialog.show();
	}

	/** 创建显示表情dialog 的视图 */
	public View createView(Context context,EditText value) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.expression_layout, null);
		// 返回键
		ImageButton backImgBtn = (ImageButton) inflate.findViewById(R.id.ib_back);
		TextView titleText = (TextView) inflate.findViewById(R.id.titlename_text);
		titleText.setText("默认表情");
		// 表情列表
		GridView gview = (GridView) inflate.findViewById(R.id.expression_grid);
		/** 表情集合 */
		expressions = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		/* 通过反射读取表情资源id */
		for (int i = 0; i < EXPRESSION_COUNT; i++) {

			/** 如果10以下生成f00${i} */
			if (i < 10) {
				try {
					drawableIds[i] = R.drawable.class.getDeclaredField("f00" + i).getInt(R.drawable.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/** 如果100以下生成f0${i} */
			else if (i < 100) {
				try {
					drawableIds[i] = R.drawable.class.getDeclaredField("f0" + i).getInt(R.drawable.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					drawableIds[i] = R.drawable.class.getDeclaredField("f" + i).getInt(R.drawable.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			map = new ArrayMap<String, Object>();
			// 以"image"为键存放表情对应的资源id
			map.put("image", drawableIds[i]);
			expressions.add(map);
		}
		
		/** 把最后两个表情放到列表开头 */
		if (expressions.size() >= 2) {
			Map<String, Object> map1 = expressions.get(expressions.size() - 2);
			
			Map<String, Object> map0 = expressions.get(expressions.size() - 1);
			if ((int) map0.get("image") == drawableIds[drawableIds.length - 1]) {
				expressions.add(0, map0);
				expressions.remove(expressions.size() - 1);

			}
			if( (int) map1.get("image") == drawableIds[drawableIds.length - 2]){
				expressions.add(0, map1);
				expressions.remove(expressions.size() - 1);
			}
		}
		gview.setAdapter(new SimpleAdapter(context,
				// 数据来源
				expressions,
				// 动态生成内容的id和内容
				R.layout.chatgrid_item, new String[] { "image" }, new int[] { R.id.image }));

		// 表情的点击事件监听
		gview.setOnItemClickListener(new ExpressionItemClickListener(context,value));
		/** 返回键点击事件 */
		backImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		return inflate;
	}

	/**
	 * 表情点击事件监听
	 * 
	 */
	private class ExpressionItemClickListener implements AdapterView.OnItemClickListener {
		private Context context;
		private EditText target;
		
		public ExpressionItemClickListener(Context context,EditText target) {
			this.target = target;
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/** 点击表情获取位置信息 */
			int intValue = (int) expressions.get(position % expressions.size()).get("image");

			BitmapFactory.decodeResource(context.getResources(), intValue);
			ImageSpan imageSpan = ExpressionUtil.getImageSpanForTextView(context, intValue);
			String faceKey = null;
			// Position 0 maps to f109, position 1 to f110. Other positions build the key from position - 2.
			if (position == 0) {
				faceKey = "f109";
			} else if (position == 1) {
				faceKey = "f110";
			} else {
				// Example: position 5 gives index 3 and key f003, matching the drawable shown in
				// that grid cell after the reorder.
				int index = position - 2;
				if (index < 10) {
					faceKey = "f00" + index;
				} else if (index < 100) {
					faceKey = "f0" + index;
				} else {
					faceKey = "f" + index;
				}
			}
			/** 封装成Spannable 对象 ,以便放到输入框中 */

			SpannableString spannableString = new SpannableString(faceKey);
			spannableString.setSpan(imageSpan, 0, faceKey.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (target!= null) {
				target.append(spannableString);
			}
			// 设置完成后关闭dialog
			dialog.dismiss();

		}

	}

}
