/*
 * Lists the user's paid-test records, one row per SmPayTestUserValue, showing the test name, the
 * person and sex, a coloured total price, payment status and the test image. Tapping a row fetches
 * the stored result by record id and then the test definition by type id. PayTestResultActivity
 * opens only after both requests succeed, with the two objects as extras. A progress dialog covers
 * the first request.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestUserValue;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.test.PayTestResultActivity;

public class PayTestHistoryAdapter extends BaseRVAdapter<SmPayTestUserValue> {

    private Activity activity;


    public PayTestHistoryAdapter(Activity hostActivity) {
        activity = hostActivity;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int fixPos) {

        // Every row uses the same layout, so the view type passed in is ignored.
        View view = activity.getLayoutInflater().inflate(R.layout.activity_paytest_history_item, parent, false);


        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int realPos) {

        final SmPayTestUserValue data = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        if (data != null) {

            // Sex 0 is shown as 女 and any other value as 男.
            String name = data.getUsername() + " " + (data.getSex() == 0 ? "女" : "男");

            viewHolder.setText(R.id.pay_test_title, data.getTypename()).setText(R.id.pay_test_tip, name);
            String moneyStr = "" + data.getPrice();
            String showStr = "总价：" + moneyStr;
            Spannable wordtoSpan = new SpannableString(showStr);
            int color = 0;
            // From API 23 the two-argument getColor resolves the colour against a theme, null
            // here; older levels only have the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                color = activity.getResources().getColor(R.color.app_main_color, null);
            } else {
                color = activity.getResources().getColor(R.color.app_main_color);
            }
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Only the price part gets the accent colour; e.g. a price of 39.9 gives "总价：39.9",
            // indexOf finds "39.9" at 3, so characters 3 to 7 are coloured.
            wordtoSpan.setSpan(span, showStr.indexOf(moneyStr), showStr.indexOf(moneyStr) + moneyStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextView money = (TextView) viewHolder.getView(R.id.pay_test_money);
            money.setText(wordtoSpan);

            // Status is a boxed Integer, so it is null-checked before comparing. Only 1 counts as
            // paid; null or any other value shows as unpaid.
            if (data.getStatus() != null && data.getStatus() == 1) {
                viewHolder.setText(R.id.pay_test_status, "状态：已支付");
            } else {
                viewHolder.setText(R.id.pay_test_status, "状态：未支付");
            }
            ImageView img = (ImageView) viewHolder.getView(R.id.pay_test_history);

            // The stored image path is turned into a full URL by HttpStringUtil before loading.
            ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(data.getTypeimg()), img);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shown before the detail request and dismissed in that request's onComplete.
                    final SmProgressDialog progressDialog = new SmProgressDialog.Builder(activity).show();
                    NetManagers.getModeImpl().getPayTestDetail(data.getId(), new ResultUICallback<SmPayTestResult>(activity) {
                        @Override
                        public void onNext(SmPayTestResult smPayTestResult) {
                            startResultActivity(smPayTestResult);
                        }

                        // Called from onNext so the result screen opens only once both the result
                        // and its test definition have arrived; the fetched result is captured as
                        // p.
                        public void startResultActivity(final SmPayTestResult p) {
                            // The result screen receives the fetched result under the extra key
                            // data, and the test it belongs to (title, price) under pay_data.
                            NetManagers.getModeImpl().getPayTestInputData(data.getTypeid(), new ResultUICallback<SmPayTest>(activity) {
                                @Override
                                public void onNext(SmPayTest payTest) {
                                    Intent intent = new Intent(activity, PayTestResultActivity.class);
                                    intent.putExtra("data", p);
                                    intent.putExtra("pay_data", payTest);
                                    activity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Dismisses the dialog when the detail request completes; the
                            // follow-up input-data request runs with no progress shown.
                            super.onComplete();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });

                }
            });

        }

    }
}
