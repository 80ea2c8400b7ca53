/*
 * Shows a paid test's result: a header with the person's name, sex, lunar and solar birth date,
 * zodiac and life text, then one row per SmPayTestValue section. The constructor inflates and
 * registers the header and adds the result's sections, so the result must be non-null when the
 * adapter is created. A section's body is shown only when the user record's status marks it paid.
 * Otherwise a locked placeholder is shown, and taps on its icon go to the listener set through
 * setPrivacyClickListener.
 */
package com.galbedex.sm.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestUserValue;
import com.galbedex.base.dao.entity.SmPayTestValue;
import com.galbedex.base.util.LunarTransform;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.Calendar;

public class PayTestResultAdapter extends BaseRVAdapter<SmPayTestValue> {


    private SmPayTestResult result;
    private BaseActivity hostActivity;
    /**
     * Section title backgrounds cycle through these six colours by position.
     */
    private String[] colorPalette = new String[]{"#32af9f", "#ff00719b", "#ff7372", "#77abff", "#ff9273", "#d38a3d"};
    /**
     * Read at bind time, so it must be set before rows are bound for the lock icons to respond.
     */
    private View.OnClickListener privacyClickListener;

    public void setPrivacyClickListener(View.OnClickListener privacyClickListener) {
        this.privacyClickListener = privacyClickListener;
    }

    public PayTestResultAdapter(BaseActivity hostActivity, SmPayTestResult result) {
        this.result = result;
        this.hostActivity = hostActivity;
        // The content view is passed as parent only for layout parameters; attach is false, and
        // addHeader then registers the view.
        View headView = hostActivity.getLayoutInflater().inflate(R.layout.activity_pay_test_result_header, (ViewGroup) hostActivity.getContentView(), false);
        SparseArrayViewHolder headViewHolder = new SparseArrayViewHolder(headView);
        addHeader(headView, headViewHolder);
        // Sections are added after the header is registered.
        addDataList(result.getData());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int fixPos) {

        View view = hostActivity.getLayoutInflater().inflate(R.layout.activity_pay_test_result_item, parent, false);

        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int realPos) {

        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        SmPayTestValue smPayTestValue = getData().get(position);
        if (smPayTestValue != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.pay_test_result_title, smPayTestValue.getTitle());
            // Wraps the position onto the six colours; e.g. positions 1 and 7 both give index 1,
            // "#ff00719b".
            int pos = position % colorPalette.length;
            viewHolder.getView(R.id.pay_test_result_title).setBackgroundColor(Color.parseColor(colorPalette[pos]));

            TextView tipsTv = (TextView) viewHolder.getView(R.id.pay_test_result_tips);
            // Tips are rendered as HTML when present; an empty or null value hides the tips view.
            if (!TextUtils.isEmpty(smPayTestValue.getTips())) {
                viewHolder.getView(R.id.pay_test_result_tips).setVisibility(View.VISIBLE);

                StringUtils.loadHtml(tipsTv, smPayTestValue.getTips());
            } else {
                viewHolder.getView(R.id.pay_test_result_tips).setVisibility(View.GONE);
            }
            // Paid state comes from the result's user record, so it is the same for every row.
            Integer status = result.getUser().getStatus();
            TextView contentTv = (TextView) viewHolder.getView(R.id.pay_test_result_privacy_content);
            ImageView privacy = (ImageView) viewHolder.getView(R.id.pay_test_result_privacy);
            // HTML content is loaded even for unpaid rows; it stays hidden until the status shows
            // paid.
            if (!TextUtils.isEmpty(smPayTestValue.getContent())) {
                StringUtils.loadHtml(contentTv, smPayTestValue.getContent());
            }
            // Null or 0 counts as unpaid: the privacy image and lock icon show and the content is
            // hidden.
            if (status == null || status == 0) {//未支付
                privacy.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.GONE);
                viewHolder.getView(R.id.pay_test_result_privacy_icon).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.pay_test_result_privacy_icon).setOnClickListener(privacyClickListener);
            } else {


                // Any other status is treated as paid and reveals the content.
                viewHolder.getView(R.id.pay_test_result_privacy_icon).setVisibility(View.GONE);
                privacy.setVisibility(View.GONE);
                contentTv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        if (result != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            SmPayTestUserValue user = result.getUser();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, user.getYear());
            calendar.set(Calendar.MONTH, user.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, user.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, user.getHour());
            calendar.set(Calendar.MINUTE, user.getMinute());

            // Month is passed 1-based here. The lunar line and the solar line below are both built
            // from this transform's year, month and day, with the hour and minute supplied per
            // call.
            LunarTransform transform = new LunarTransform(user.getYear(), user.getMonth(), user.getDay(), true);
            String lunar = transform.getChinaYearStrs() + "年 " + transform.getChinaMonthStrs() + "月 " + transform.getChinaDayStrings() + " " + transform.getChinaTime(user.getHour());
            String sub = transform.getNowYears() + "年" + transform.getNowMonths() + "月" + transform.getNowDays() + "日" + transform.getNowTime(user.getHour(), user.getMinute()) + "  " + transform.getWeek();
            // Sex 1 is shown as 男 and any other value as 女.
            viewHolder.setText(R.id.pay_test_result_name, user.getUsername() + "  性别：" + (user.getSex() == 1 ? "男" : "女"))
                    .setText(R.id.pay_test_result_lunar, lunar).setText(R.id.pay_test_result_birthday, sub)
                    .setText(R.id.pay_test_result_animal, user.getAnimals())
                    .setText(R.id.pay_test_result_life, user.getThislife());
        } else {
            // The header is hidden when there is no result.
            holder.itemView.setVisibility(View.GONE);
        }
    }
}
