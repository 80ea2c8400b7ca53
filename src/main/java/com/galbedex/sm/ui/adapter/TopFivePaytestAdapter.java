package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TopFivePaytestAdapter extends BaseVLayoutAdapter<SmPayTest> {
    private static final int[] IMAGES = {R.id.pay_test01, R.id.pay_test02, R.id.pay_test03, R.id.pay_test04, R.id.pay_test05};
    private static final int[] FLAGS = {R.id.pay_test01_flag, R.id.pay_test02_flag, R.id.pay_test03_flag,
            R.id.pay_test04_flag, R.id.pay_test05_flag};
    private static final int[] TITLES = {R.id.pay_test01_title, R.id.pay_test02_title, R.id.pay_test03_title,
            R.id.pay_test04_title, R.id.pay_test05_title};

    private Activity activity;
    private List<SmPayTest> tests;

    public TopFivePaytestAdapter(Activity activity, List<SmPayTest> payTests) {
        this.activity = activity;
        this.tests = payTests;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    protected int getItemLayoutIds(int viewType) {
        return R.layout.include_test;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SparseArrayViewHolder row = (SparseArrayViewHolder) holder;
        for (int i = 0; i < 5; i++) {
            bindTestItem(row.getView(IMAGES[i]), row.getView(FLAGS[i]), row.getView(TITLES[i]), tests.get(i), i + 1);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    private void bindTestItem(ImageView contentImage, ImageView iconImage, TextView titleText, final SmPayTest test, final int position) {
        titleText.setText(test.getTitle());
        ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(test.getImg()), contentImage, R.drawable.icon_default_horizontal);
        Integer integer = test.getRecent();
        iconImage.setVisibility(View.GONE);
        if (integer != null && integer == 1) {
            iconImage.setImageResource(R.drawable.test_tab_icon_new);
            iconImage.setVisibility(View.VISIBLE);
        }
        integer = test.getHot();
        if (null != integer && integer == 1) {
            iconImage.setImageResource(R.drawable.test_tab_icon_hot);
            iconImage.setVisibility(View.VISIBLE);
        }
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(test.getLink())) {
                    MobclickAgent.onEvent(activity, "pay_test_main_" + position);
                }
                CommentAdapter.openPayTest(activity, test);
            }
        });
    }
}
