/*
 * Binds a list of paid tests, each row showing image, title, description and a yuan-prefixed
 * price, and routes a tap either to a web page or to PayTestInputActivity. Rows come from
 * BaseRVAdapter through getData(), and SparseArrayViewHolder handles view lookups and chained text
 * setting.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.test.PayTestInputActivity;

/**
 * “智能测试”更多列表：图片、标题、简介和价格。点击：有外链的打开网页，否则进入付费测试输入页（extra "data"）。
 */
public class CommentAdapter extends BaseRVAdapter<SmPayTest> {

    private final Activity activity;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_comment_pay_test, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // final so that the click listener below captures this row's test.
        final SmPayTest test = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(test.getImg()),
                (ImageView) viewHolder.getView(R.id.comment_test_img), R.drawable.icon_default_horizontal);
        // An activity price, when present, replaces the regular price; e.g. price 30 with activity
        // price "19.9" shows ￥19.9, and with an empty activity price shows ￥30.
        String price = TextUtils.isEmpty(test.getActivityprice()) ? String.valueOf(test.getPrice()) : test.getActivityprice();
        viewHolder.setText(R.id.comment_test_title, test.getTitle())
                .setText(R.id.comment_test_content, test.getContent())
                .setText(R.id.comment_test_price, "￥" + price);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty link takes precedence over the in-app test. Otherwise the SmPayTest
                // object itself goes into the intent under "data", which putExtra accepts only for
                // a Serializable or Parcelable value.
                if (!TextUtils.isEmpty(test.getLink())) {
                    ActivityRoute.startWebViewActivity(activity, test.getTitle(), test.getLink(), null, 3);
                } else {
                    Intent intent = new Intent(activity, PayTestInputActivity.class);
                    intent.putExtra("data", test);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
