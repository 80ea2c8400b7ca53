/*
 * Shows the logged-in user's points as the current gold count and sends the user to the integral
 * mall for the conversion, which this screen does not perform. Back closes the screen and the
 * toolbar's right button is hidden.
 */
package com.galbedex.sm.ui;

import android.view.View;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

/**
 * 金币兑换：显示当前金币，兑换在积分商城里进行
 */
public class GoldConvertActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_convert;
    }

    @Override
    protected void initViewsAndEvents() {
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("金币兑换");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        // With no login user the count shows 0 rather than dereferencing null.
        UserSystem user = getLoginUser();
        ((TextView) findViewById(R.id.gold_convert_count_tv)).setText("当前金币：" + (user == null ? 0 : user.getUserPoints()));
        findViewById(R.id.gold_convert_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startIntegralMallActivity(GoldConvertActivity.this);
            }
        });
    }
}
