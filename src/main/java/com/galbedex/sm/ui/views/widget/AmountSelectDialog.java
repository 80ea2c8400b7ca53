/*
 * Shows a bottom-anchored dialog listing reward amounts, with the user's points at the top. On its
 * first show it builds the view, fills the list from amounts stored in the local database, then
 * requests fresh amounts for the user and reward type and, when the reply holds any, replaces the
 * stored rows and the list. The inner adapter holds the selected index: it is first chosen from
 * the list size, then moved to the last item whose status is 1. The listener is told of the
 * size-based pick and of every tap, and a tap also closes the dialog after 200 ms.
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.AmountDescription;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

/**
 * The view is built lazily by show(), so getters and setters work before and after the first show.
 */
public class AmountSelectDialog extends Dialog {

    private Context context;
    private RecyclerView recyclerView;
    private MoneyAdapter adapter;
    private UserSystem userSystem;
    /**
     * Passed with the user id to the reward_list request to choose which amount list the server
     * returns.
     */
    private int rewardType;
    private TextView myGoldText;
    /**
     * May be null; it is kept here and copied into the adapter, which fires it on taps.
     */
    private OnMoneySelectListener listener;

    public interface OnMoneySelectListener {
        void onMoneySelected(AmountDescription des, int position);
    }

    public AmountSelectDialog(@NonNull Context context, UserSystem userSystem, int rewardType) {
        super(context, R.style.dialog);
        this.context = context;
        this.userSystem = userSystem;

        this.rewardType = rewardType;
    }

    /**
     * Runs once, from the first show(), because it assigns recyclerView, which show() checks.
     */
    public void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ques_ask_money_select, null, false);
        myGoldText = (TextView) view.findViewById(R.id.dialog_ques_ask_my_gold);
        ImageView cancel = (ImageView) view.findViewById(R.id.dialog_ques_ask_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmountSelectDialog.this.dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_ques_ask_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MoneyAdapter(context);
        adapter.unShowFooterView();
        // Hands over a listener set before the first show; later ones are forwarded by
        // setOnMoneySelectListener.
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // Loading is skipped without a user, since the network request reads the user id and would
        // fail on null.
        if (null != userSystem) {
            myGoldText.setText(userSystem.getUserPoints() + "金币");
            refreshList();
        }

        // The content view is set before the window is changed, so the window exists and these
        // attributes hold.
        setContentView(view);

        // A transparent background, full width and bottom gravity turn the dialog into a sheet
        // along the bottom edge.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Animation_Popwindow_anim_bottom);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // 尝试读取本地
        List<AmountDescription> localData = queryLocalAmounts();
        // A null result means the database query threw; in that case only the network request
        // fills the list.
        if (null != localData) {
            adapter.cleanData();
            int selectedPos = 0;
            if (localData.size() < 2) {
                selectedPos = 0;
            } else {
                // Picks the item just past the middle, kept inside the list: size 2 gives min(2,
                // 1) = 1, size 4 gives min(3, 3) = 3, size 5 gives min(3, 4) = 3.
                selectedPos = Math.min(localData.size() / 2 + 1, localData.size() - 1);
            }
            adapter.setSelectedPosition(selectedPos);
            // The listener is told of this position before addDataList, which can move the
            // selection to a status-1 item.
            if (null != listener) {
                listener.onMoneySelected(localData.get(selectedPos), selectedPos);
            }
            adapter.addDataList(localData);

            // Cached amounts show at once, then the server copy replaces them when it arrives.
            requestRewardList(true);
        } else {
            requestRewardList(true);
        }
    }

    /**
     * 请求金额列表，保存到本地，并按需刷新列表
     */
    private void requestRewardList(final boolean refresh) {
        // The callback receives the reply as an Object and casts it to the JSON string parsed
        // below.
        NetManagers.getModeImpl().reward_list(userSystem.getUserId(), rewardType, new ResultUICallback() {
            @Override
            public void onNext(Object result) {
                parseRewardList((String) result);
            }

            public void parseRewardList(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Type type = new TypeToken<List<AmountDescription>>() {
                        }.getType();
                        List<AmountDescription> records = GsonSingleton.getInstance().fromJson(result, type);
                        // An empty or unparsable reply leaves both the stored rows and the shown
                        // list untouched.
                        if (null != records && records.size() > 0 && adapter != null) {
                            GenericOrmDao<AmountDescription> amountDescriptionDao = new GenericOrmDao<AmountDescription>(SmApplication.getHelper().getAmountDescriptionDao());
                            // The stored table is cleared and refilled, so the local copy always
                            // matches the latest non-empty reply.
                            amountDescriptionDao.deleteAll();
                            amountDescriptionDao.createAll(records);
                            if (refresh) {
                                adapter.cleanData();
                                // Same rule as refreshList without its size check; one item gives
                                // min(1, 0) = 0.
                                int selectedPos = Math.min(records.size() / 2 + 1, records.size() - 1);
                                adapter.setSelectedPosition(selectedPos);
                                if (null != listener) {
                                    listener.onMoneySelected(records.get(selectedPos), selectedPos);
                                }
                                adapter.addDataList(records);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns null when the query throws SQLException, so callers can tell a failed read from a
     * result.
     */
    private List<AmountDescription> queryLocalAmounts() {
        List<AmountDescription> records = null;
        try {
            GenericOrmDao<AmountDescription> amountDescriptionDao = new GenericOrmDao<AmountDescription>(SmApplication.getHelper().getAmountDescriptionDao());
            records = amountDescriptionDao.queryAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return records;
    }

    @Override
    public void show() {
        // A null recyclerView means initView has not run, so later shows reuse the built view.
        if (null == recyclerView) {
            initView();
        }
        super.show();
    }

    public void setOnMoneySelectListener(OnMoneySelectListener listener) {
        this.listener = listener;
        if (null != adapter) {
            adapter.setListener(listener);
        }
    }

    /**
     * Returns 0 before the view is built; after that it can return -1 when no list was loaded.
     */
    public int getSelectedPosition() {
        if (null != adapter) {
            return adapter.getSelectedPosition();
        }
        return 0;
    }

    /**
     * Reads the adapter's data at the selected index, so the list must hold an item there.
     */
    public AmountDescription getSelectedAmount() {
        if (null != adapter) {
            return adapter.getData().get(adapter.getSelectedPosition());
        }
        return null;
    }

    /**
     * Draws one row per amount, highlights the selected row and handles taps that change the
     * selection.
     */
    private class MoneyAdapter extends BaseRVAdapter<AmountDescription> {

        private int selectedColor, unselectedColor;
        /**
         * -1 means no row is selected, which highlights no row.
         */
        private int selectedPosition = -1;
        private OnMoneySelectListener listener;

        public MoneyAdapter(Context context) {
            unShowFooterView();
            // Context.getColor exists only from API 23, so older versions read the colour through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedColor = context.getColor(R.color.text_2d);
                unselectedColor = context.getColor(R.color.color_96);
            } else {
                selectedColor = context.getResources().getColor(R.color.text_2d);
                unselectedColor = context.getResources().getColor(R.color.color_96);
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialog_ques_ask_money_select, parent, false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, int viewType) {
            final SparseArrayViewHolder sparseHolder = (SparseArrayViewHolder) holder;
            final AmountDescription amount = getData().get(position);
            if (null != amount) {
                sparseHolder.setText(R.id.item_ques_money_gold, String.valueOf(amount.getAmount()) + "金币");
                TextView askPayTip = (TextView) sparseHolder.getView(R.id.ask_pay_tip);   //vip标识
                TextView askPayTipNormal = (TextView) sparseHolder.getView(R.id.ask_pay_tip_nornaml);
                TextView askPayTip2 = (TextView) sparseHolder.getView(R.id.ask_pay_tip2);
                TextView subtitle = (TextView) sparseHolder.getView(R.id.item_ques_subtitle);
                subtitle.setText(amount.getDescription());
                // Exactly one of the two tips shows, depending on whether isvip is 1.
                askPayTip.setVisibility(1 == amount.getIsvip() ? View.VISIBLE : View.GONE);
                askPayTipNormal.setVisibility(1 == amount.getIsvip() ? View.GONE : View.VISIBLE);
                askPayTip2.setVisibility(amount.getHidden() == 1 ? View.VISIBLE : View.GONE);
                View bg = sparseHolder.getView(R.id.item_ques_bg);
                // Every row is redrawn on each bind, so an unselected row clears the highlight
                // left by a reused view.
                if (selectedPosition == position) {
                    bg.setBackgroundResource(R.drawable.dialog_ques_ask_bg);
                    subtitle.setTextColor(selectedColor);
                } else {
                    bg.setBackgroundColor(0);
                    subtitle.setTextColor(unselectedColor);
                }
                sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection and redraw happen at once, the listener is told at once,
                        // and the dismiss runs 200 ms later so the highlight can be seen.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        sparseHolder.itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AmountSelectDialog.this.dismiss();
                            }
                        }, 200);
                        if (null != listener) {
                            listener.onMoneySelected(amount, position);
                        }
                    }
                });
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int pos) {
            this.selectedPosition = pos;
        }

        public void setListener(OnMoneySelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void addDataList(List<AmountDescription> data) {
            // 状态为1的条目作为默认选中项
            for (int i = 0, size = data.size(); i < size; i++) {
                if (data.get(i).getStatus() == 1) {
                    selectedPosition = i;
                }
            }
            super.addDataList(data);
        }
    }
}
