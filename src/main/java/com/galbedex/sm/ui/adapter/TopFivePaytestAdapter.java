/*
 * Shows five pay tests as fixed cards inside one VLayout item. onBindItemViewHolder walks the
 * first five list entries and sends each one, with its card's views and 1-based slot number, to
 * bindTestItem. bindTestItem sets the title, image and new/hot flag, and installs a click handler:
 * the handler opens the test's link in a web view, or it logs an analytics event and opens the
 * input screen.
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
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.test.PayTestInputActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TopFivePaytestAdapter extends BaseVLayoutAdapter<SmPayTest> {
    private Activity activity;
    /**
     * This list must hold at least five tests. Only the first five are shown, in list order, and a
     * shorter list makes tests.get throw.
     */
    private List<SmPayTest> tests;

    public TopFivePaytestAdapter(Activity activity, List<SmPayTest> payTests) {
        this.activity = activity;
        this.tests = payTests;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single-layout helper, to match the one item that hosts all five cards.
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayTestViewHolder itemHolder = (PayTestViewHolder) holder;
        // Index i picks both the list element and the card. The slot number passed on is i + 1,
        // and it ends up in the analytics event name.
        for (int i = 0; i < 5; i++) {
            SmPayTest test = tests.get(i);
            switch (i) {
                case 0:
                    bindTestItem(itemHolder.test1Image, itemHolder.test1Flag, itemHolder.test1Title, test, 1);
                    break;
                case 1:
                    bindTestItem(itemHolder.test2Image, itemHolder.test2Flag, itemHolder.test2Title, test, 2);
                    break;
                case 2:
                    bindTestItem(itemHolder.test3Image, itemHolder.test3Flag, itemHolder.test3Title, test, 3);
                    break;
                case 3:
                    bindTestItem(itemHolder.test4Image, itemHolder.test4Flag, itemHolder.test4Title, test, 4);
                    break;
                case 4:
                    bindTestItem(itemHolder.test5Image, itemHolder.test5Flag, itemHolder.test5Title, test, 5);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.include_test, parent, false);
        return new PayTestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One item, because the included layout holds all five test cards.
        return 1;
    }

    /**
     * The image URL goes through getImageRealUrl before loading, with icon_default_horizontal as
     * the placeholder.
     */
    private void bindTestItem(ImageView contentImage, ImageView iconImage, TextView titleText, final SmPayTest test, final int position) {
        titleText.setText(test.getTitle());
        ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(test.getImg()), contentImage, R.drawable.icon_default_horizontal);
        Integer integer = test.getRecent();
        // The flag is hidden first so a rebound view does not keep an old badge. The hot check
        // runs after the new check, so a test marked both shows the hot icon.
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
        // The listener captures this test and slot; binding again replaces it.
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty link opens in the web view with the test's title. Otherwise the tap
                // is logged as pay_test_main_ plus the slot, for example pay_test_main_3 for the
                // third card, and the input screen starts with the whole test under the extra key
                // data. Only this second branch logs the event.
                if (!TextUtils.isEmpty(test.getLink())) {
                    ActivityRoute.startWebViewActivity(activity, test.getTitle(), test.getLink(), null, 3);
                } else {
                    String event = "pay_test_main_" + position;
                    MobclickAgent.onEvent(activity, event);
                    Intent intent = new Intent(activity, PayTestInputActivity.class);
                    intent.putExtra("data", test);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds the five cards' image, flag and title views, looked up once by their pay_test01 to
     * pay_test05 ids.
     */
    private class PayTestViewHolder extends RecyclerView.ViewHolder {
        ImageView test1Image;
        ImageView test1Flag;
        TextView test1Title;

        ImageView test2Image;
        ImageView test2Flag;
        TextView test2Title;

        ImageView test3Image;
        ImageView test3Flag;
        TextView test3Title;

        ImageView test4Image;
        ImageView test4Flag;
        TextView test4Title;

        ImageView test5Image;
        ImageView test5Flag;
        TextView test5Title;

        public PayTestViewHolder(View itemView) {
            super(itemView);
            test1Image = (ImageView) itemView.findViewById(R.id.pay_test01);
            test1Flag = (ImageView) itemView.findViewById(R.id.pay_test01_flag);
            test1Title = (TextView) itemView.findViewById(R.id.pay_test01_title);
            test2Image = (ImageView) itemView.findViewById(R.id.pay_test02);
            test2Flag = (ImageView) itemView.findViewById(R.id.pay_test02_flag);
            test2Title = (TextView) itemView.findViewById(R.id.pay_test02_title);
            test3Image = (ImageView) itemView.findViewById(R.id.pay_test03);
            test3Flag = (ImageView) itemView.findViewById(R.id.pay_test03_flag);
            test3Title = (TextView) itemView.findViewById(R.id.pay_test03_title);
            test4Image = (ImageView) itemView.findViewById(R.id.pay_test04);
            test4Flag = (ImageView) itemView.findViewById(R.id.pay_test04_flag);
            test4Title = (TextView) itemView.findViewById(R.id.pay_test04_title);
            test5Image = (ImageView) itemView.findViewById(R.id.pay_test05);
            test5Flag = (ImageView) itemView.findViewById(R.id.pay_test05_flag);
            test5Title = (TextView) itemView.findViewById(R.id.pay_test05_title);
        }
    }
}
