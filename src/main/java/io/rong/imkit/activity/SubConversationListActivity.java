/*
 * Shows the conversation list under a fixed toolbar title, with the back button finishing the
 * activity and the right toolbar button hidden.
 */
package io.rong.imkit.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.views.base.BaseActivity;

import io.rong.imkit.R;

public class SubConversationListActivity extends BaseActivity {
    private ImageButton backBtn, searchBtn;
    private TextView titleTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_subconversationlist;
    }

    @Override
    protected void initViewsAndEvents() {
        backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchBtn = (ImageButton) findViewById(R.id.toolbar_right_ib);
        searchBtn.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.tv_topbar_title);
        titleTv.setText("我的聊天");
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether it follows the back button or any other finish, before
        // the base class tears the activity down.
        BaseConfig.sendUnreadMessageBroadcast(this);
        super.onDestroy();
    }
}
