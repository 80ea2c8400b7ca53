/*
 * Builds a wallet screen as a grid of icon tiles and opens a different screen or message for each
 * tapped tile. buildItems makes one map per tile with the keys name, imgid, golds and gold_bj,
 * which RuckAdapter uses to draw it. onItemClick turns the tapped position back into a
 * destination. A logged-in user whose appraise type is 1 gets five tiles, with a leading tile that
 * opens MentionRecordActivity. Everyone else gets four tiles, so each of their positions is one
 * lower. Both methods test the same condition and rely on the same tile order, so a change to one
 * needs the same change in the other.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.GoldConvertActivity;
import com.galbedex.sm.ui.adapter.RuckAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuckActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.ruck;
    }

    @Override
    protected void initViewsAndEvents() {
        setupViews();
    }

    private void setupViews() {
        ImageButton back = (ImageButton) findViewById(R.id.ib_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_topbar_title);
        tv_title.setText("我的钱包");
        // The toolbar's right button is not used on this screen.
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        GridView gv = (GridView) findViewById(R.id.recharge_grid);
        RuckAdapter adapter = new RuckAdapter(this, buildItems());
        // The activity handles grid taps itself in onItemClick, so positions must match the list
        // built by buildItems.
        gv.setOnItemClickListener(this);
        gv.setAdapter(adapter);
        back.setOnClickListener(this);
    }

    /**
     * In each map, golds is the text shown on the tile: empty, or a balance with a 金币 suffix, for
     * example 120 total points gives "120金币". gold_bj is either a drawable id or 0 when no
     * drawable is given.
     */
    private List<Map<String, Object>> buildItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // Appraise-type-1 users get five tiles at positions 0 to 4: MentionRecordActivity, gold
        // exchange, award record, income and consumption.
        if (getLoginUser().getAppraiseType() == 1) {
            Map<String, Object> map = new ArrayMap<String, Object>();
            map.put("name", "提现记录");
            map.put("imgid", R.drawable.records_mention_btn);
            map.put("golds", "");
            map.put("gold_bj", 0);
            items.add(map);
            Map<String, Object> map1 = new ArrayMap<String, Object>();
            map1.put("name", "金币兑换");
            map1.put("imgid", R.drawable.goldexchange_btn);
            map1.put("golds", "");
            map1.put("gold_bj", 0);
            items.add(map1);
            Map<String, Object> map2 = new ArrayMap<String, Object>();
            map2.put("name", "获奖记录");
            map2.put("imgid", R.drawable.win_record);
            map2.put("golds", "");
            map2.put("gold_bj", 0);
            items.add(map2);
            Map<String, Object> map3 = new ArrayMap<String, Object>();
            map3.put("name", "收入记录");
            map3.put("imgid", R.drawable.income_record_btn);
            // Income shows getTotalPoints and consumption shows getHadUsePoints, and both carry
            // the records_first_corner drawable.
            map3.put("golds", getLoginUser().getTotalPoints() + "金币");
            map3.put("gold_bj", R.drawable.records_first_corner);
            items.add(map3);
            Map<String, Object> map4 = new ArrayMap<String, Object>();
            map4.put("name", "消费记录");
            map4.put("imgid", R.drawable.recordsofconsumption_btn);
            map4.put("golds", getLoginUser().getHadUsePoints() + "金币");
            map4.put("gold_bj", R.drawable.records_first_corner);
            items.add(map4);
        } else {
            Map<String, Object> map1 = new ArrayMap<String, Object>();
            map1.put("name", "金币兑换");
            map1.put("imgid", R.drawable.goldexchange_btn);
            map1.put("golds", "");
            map1.put("gold_bj", 0);
            items.add(map1);
            Map<String, Object> map2 = new ArrayMap<String, Object>();
            map2.put("name", "获奖记录");
            map2.put("imgid", R.drawable.win_record);
            map2.put("golds", "");
            map2.put("gold_bj", 0);
            items.add(map2);
            Map<String, Object> map3 = new ArrayMap<String, Object>();
            map3.put("name", "收入记录");
            map3.put("imgid", R.drawable.income_record_btn);
            map3.put("golds", getLoginUser().getTotalPoints() + "金币");
            map3.put("gold_bj", R.drawable.records_first_corner);
            items.add(map3);
            Map<String, Object> map4 = new ArrayMap<String, Object>();
            map4.put("name", "消费记录");
            map4.put("imgid", R.drawable.recordsofconsumption_btn);
            map4.put("golds", getLoginUser().getHadUsePoints() + "金币");
            map4.put("gold_bj", R.drawable.records_first_corner);
            items.add(map4);
        }
        return items;
    }


    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, in setupViews.
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the login user again at click time and picks the index mapping that matches the
        // branch buildItems took.
        if (getLoginUser().getAppraiseType() == 1) {
            Intent intent;
            switch (i) {
                //提现记录
                case 0:
                    intent = new Intent(this, MentionRecordActivity.class);
                    startActivity(intent);

                    break;
                //金币兑换
                case 1:
                    intent = new Intent(this, GoldConvertActivity.class);
                    startActivity(intent);

                    break;
                //获奖记录
                case 2:
                    // The award-record tile opens no screen and only shows a short toast.
                    Toast.makeText(this, "没有中奖记录", Toast.LENGTH_SHORT).show();


                    break;
                //收入记录
                case 3:
                    intent = new Intent(this, MyPublicRecordActivity.class);
                    intent.putExtra("titleName", "收入记录");
                    // MyPublicRecordActivity gets a title, the current user's id and type 1 for
                    // income; the consumption tile below passes -1.
                    intent.putExtra("type", 1);
                    intent.putExtra("userId", getLoginUser().getUserId());
                    startActivity(intent);
                    break;
                //消费记录
                case 4:
                    intent = new Intent(this, MyPublicRecordActivity.class);
                    intent.putExtra("titleName", "消费记录");
                    intent.putExtra("type", -1);
                    intent.putExtra("userId", getLoginUser().getUserId());
                    startActivity(intent);
                    break;
                // Positions outside the tiles listed above are ignored.
                default:
                    break;

            }
        } else {
            Intent intent;
            // The destinations match the branch above, each one index lower because there is no
            // leading MentionRecordActivity tile.
            switch (i) {
                //金币兑换
                case 0:
                    intent = new Intent(this, GoldConvertActivity.class);
                    startActivity(intent);

                    break;
                //获奖记录
                case 1:
                    Toast.makeText(this, "没有中奖记录", Toast.LENGTH_SHORT).show();


                    break;
                //收入记录
                case 2:
                    intent = new Intent(this, MyPublicRecordActivity.class);
                    intent.putExtra("titleName", "收入记录");
                    intent.putExtra("type", 1);
                    intent.putExtra("userId", getLoginUser().getUserId());
                    startActivity(intent);
                    break;
                //消费记录
                case 3:
                    intent = new Intent(this, MyPublicRecordActivity.class);
                    intent.putExtra("titleName", "消费记录");
                    intent.putExtra("type", -1);
                    intent.putExtra("userId", getLoginUser().getUserId());
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        }

    }
}
