/*
 * Drives a RecyclerView strip of numbered days that shows a sign-in streak. setData stores the
 * streak count and the signed-today flag from a SignInJson, or zeros for null, and redraws every
 * row. onBindViewHolder labels each day from those two values, and getItemCount sizes the strip
 * from the count.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SignInJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

/**
 * 连续签到进度条：从第 1 天排到第 N 天，已连续签到的天数标为“已签”，下一天（今天尚未签到时即今天）标为“待签”。
 * 连续天数是服务器给出的 signInCount（今天已签到时含今天）；yesterdaySignInCount 只在昨天漏签时为断掉的天数。
 */
public class SignInAdapter extends RecyclerView.Adapter<SparseArrayViewHolder> {

    /** 至少显示的天数 */
    private static final int MIN_DAYS = 30;

    private final Context context;
    private final UserSystem user;
    private int signInCount;
    private boolean signedToday;

    public SignInAdapter(Context context, UserSystem user) {
        this.context = context;
        this.user = user;
    }

    public void setData(SignInJson signInJson) {
        if (signInJson == null) {
            signInCount = 0;
            signedToday = false;
        } else {
            // signedToday is true only when getIsSignIn is exactly the string "0"; any other
            // value, null included, counts as not signed.
            signedToday = "0".equals(signInJson.getIsSignIn());
            signInCount = signInJson.getSignInCount();
        }
        notifyDataSetChanged();
    }

    /**
     * 当前连续签到天数
     */
    public int getSignInCount() {
        return signInCount;
    }

    @Override
    public SparseArrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sign_in_day, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SparseArrayViewHolder holder, int position) {
        int day = position + 1;
        holder.setText(R.id.sign_in_day_text, "第" + day + "天");
        TextView stateView = (TextView) holder.getView(R.id.sign_in_day_state);
        // Days up to the count are 已签 (enabled and selected). The next day is 待签 only while
        // signedToday is false, and every later day is a disabled 未签. Example: with count 3 and
        // not signed, days 1-3 are signed, day 4 is pending and day 5 on are unsigned; once
        // signed, day 4 is unsigned too.
        if (day <= signInCount) {
            stateView.setText("已签");
            stateView.setEnabled(true);
            stateView.setSelected(true);
        } else if (day == signInCount + 1 && !signedToday) {
            stateView.setText("待签");
            stateView.setEnabled(true);
            stateView.setSelected(false);
        } else {
            stateView.setText("未签");
            stateView.setEnabled(false);
            stateView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // There are always at least 30 rows, and seven past the streak once the count exceeds 23.
        // Count 5 gives 30 rows and count 40 gives 47.
        return Math.max(MIN_DAYS, signInCount + 7);
    }
}
