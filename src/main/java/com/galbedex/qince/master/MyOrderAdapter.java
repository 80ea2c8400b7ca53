/*
 * Lists the current user's orders and binds action buttons whose labels and click handlers depend
 * on the user's role and on each order's status and assessment flag. Users with appraise type 1
 * see the asking user's name and can only chat or view history. Other users get bindActionButtons,
 * which offers pay and cancel for unpaid orders, and chat, history or order-details buttons for
 * later statuses. Paying goes through confirmPayment, then a balance check, then submitPayment.
 * Cancelling asks for confirmation and then removes the row when the server responds. Both flows
 * report back through the optional callbacks and a broadcast.
 */
package com.galbedex.qince.master;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.qince.Qince;
import com.galbedex.qince.R;
import com.galbedex.qince.service.ManagerRegistry;

import io.rong.imkit.RongIMManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fragment must also be an RxFragment and implement IBaseViewImpl, because the pay and cancel
 * flows cast it to both.
 */
public class MyOrderAdapter extends BaseRVAdapter<MasterQuestion> {
    /**
     * Set by submitPayment and dismissed in that request's _onFinished. A second payment started
     * before the first finishes replaces it.
     */
    private SmProgressDialog progressDialog;
    private UserSystem user;
    private Fragment fragment;
    private PayResultCallback payCallback;
    private RefreshCallback refreshCallback;

    public MyOrderAdapter(Fragment fragment, UserSystem user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View examView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder, parent, false);
        return new SparseArrayViewHolder(examView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        // Final so that the click listeners below can capture the order bound to this row.
        final MasterQuestion question = getData().get(position);
        Date date = question.getCreatetime();
        String str = "";
        // A missing creation time leaves the time field empty instead of failing to format.
        if (date != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
            sdf.applyPattern("yyyy-MM-dd HH:mm");
            str = sdf.format(date);
        }
        // Appraise type 1 shows the customer who booked; any other type shows the booked master's
        // name.
        if (user.getAppraiseType() == 1) {
            viewHolder.setText(R.id.item_order_name_tv, question.getAskusername());
            viewHolder.setText(R.id.item_order_name_tip, "预约用户：");
        } else {
            viewHolder.setText(R.id.item_order_name_tv, question.getMastername());
            viewHolder.setText(R.id.item_order_name_tip, "预约大师：");
        }
        viewHolder.setText(R.id.item_order_time, str)
                .setText(R.id.item_order_money, "￥" + question.getPrice())
                .setText(R.id.item_order_type_tv, question.getTypename())
                .setText(R.id.item_order_title_tv, question.getContent())
                .setText(R.id.item_order_num_tv, "订单号： " + question.getOrderid());
        ImageView typeIcon = (ImageView) viewHolder.getView(R.id.item_order_type_iv);
        ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(question.getTypeimg()), typeIcon, R.drawable.icon_default);
        Button greenBtn = (Button) viewHolder.getView(R.id.item_order_green_btn);
        Button grayBtn = (Button) viewHolder.getView(R.id.item_order_gray_btn);
        Button yellowBtn = (Button) viewHolder.getView(R.id.item_order_yellow_btn);
        // Users with appraise type 1 get only the green and yellow buttons. A status other than 0,
        // 1 or 2 leaves both as a recycled holder had them.
        if (user.getAppraiseType() == 1) {
            if (question.getStatus() == 0) {
                greenBtn.setText("等待顾客支付");
                // Clears any listener left from a recycled row, so this waiting label does nothing
                // when tapped.
                greenBtn.setOnClickListener(null);
                greenBtn.setVisibility(View.VISIBLE);
                yellowBtn.setVisibility(View.GONE);
            } else if (question.getStatus() == 1) {
                Integer isAssess = question.getIsassess();
                // A null isassess is treated like non-zero and leads to the answer button.
                if (isAssess != null && isAssess == 0) {
                    yellowBtn.setText("查看历史");
                    yellowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RongIMManager.getInstance().startPrivateConversation(fragment.getContext(), String.valueOf(question.getUserid()), String.valueOf(question.getId()), question.getUsername(), String.valueOf(question.getIsassess()));
                        }
                    });
                    yellowBtn.setVisibility(View.VISIBLE);
                    greenBtn.setVisibility(View.GONE);
                } else {
                    greenBtn.setText("立即解答");
                    greenBtn.setVisibility(View.VISIBLE);
                    greenBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String username = question.getUsername();
                            boolean isRongConnected = RongIMManager.getInstance().isConnected();
                            // Connects first if needed, then opens the conversation straight away
                            // without waiting for the connection.
                            if (!isRongConnected) {
                                RongIMManager.getInstance().rongConnect(fragment.getContext());
                            }
                            RongIMManager.getInstance().startPrivateConversation(fragment.getContext(), String.valueOf(question.getUserid()), String.valueOf(question.getId()), username, String.valueOf(question.getIsassess()));
                        }
                    });
                    yellowBtn.setVisibility(View.GONE);
                }
            } else if (question.getStatus() == 2) {
                final Integer assess = question.getIsassess();
                yellowBtn.setText("查看历史");
                yellowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIMManager.getInstance().startPrivateConversation(fragment.getContext(), String.valueOf(question.getUserid()), String.valueOf(question.getId()), question.getUsername(), String.valueOf(assess));
                    }
                });
                yellowBtn.setVisibility(View.VISIBLE);
                greenBtn.setVisibility(View.GONE);
            }
            // The gray button is hidden for appraise type 1 whatever the status.
            grayBtn.setVisibility(View.GONE);
        } else {
            bindActionButtons(question, greenBtn, grayBtn, yellowBtn);
        }
        // An empty color leaves the card with whatever background it already has.
        String bg = question.getBgcolor();
        if (!TextUtils.isEmpty(bg)) {
            int bgcolor = Color.parseColor(bg);
            CardView cardView = (CardView) viewHolder.getView(R.id.item_order_type_layout);
            cardView.setCardBackgroundColor(bgcolor);
        }
    }

    /**
     * Binds the buttons for users whose appraise type is not 1. Status 0 gets pay and cancel.
     * Status 1 and 2 first try bindHistoryButtons and fall back to chat or order-details buttons
     * when it binds nothing.
     */
    private void bindActionButtons(final MasterQuestion question, Button greenBtn, Button grayBtn, Button yellowBtn) {
        if (question.getStatus() == 0) {
            greenBtn.setVisibility(View.VISIBLE);
            yellowBtn.setVisibility(View.GONE);
            greenBtn.setText("立即支付");
            greenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPayment(question);
                }
            });

            grayBtn.setVisibility(View.VISIBLE);
            grayBtn.setText("取消订单");
            grayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SmDefaultDialog.Builder(fragment.getActivity())
                            .setTitle("删除确认")
                            .setMessage("您确认要取消亲测订单么？")
                            .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // A local dialog, separate from the progressDialog field,
                                    // dismissed only by this request's _onFinished.
                                    final SmProgressDialog progressDialog = new SmProgressDialog.Builder(fragment.getContext())
                                            .setMessage("请稍等...")
                                            .show();
                                    // Deletes the order on the server for the current user. The
                                    // row is removed locally only after a response arrives.
                                    ManagerRegistry.getInstance().deleteMasterQuestion(user.getUserId(), question.getId(), new ApiCallback<ReturnJson>((com.trello.rxlifecycle2.components.support.RxFragment) fragment) {
                                        @Override
                                        public void _onResponse(okhttp3.Call call, ReturnJson response) throws IOException {
                                            handleResponse(call, (ReturnJson) response);
                                        }

                                        public void handleResponse(okhttp3.Call call, ReturnJson res) throws IOException {
                                            Toast.makeText(fragment.getContext(), res.getContent(), Toast.LENGTH_SHORT).show();
                                            // The index is read before removal, since indexOf no
                                            // longer finds the order afterwards. A position
                                            // captured at bind time could be stale if other rows
                                            // were removed since then.
                                            int index = getData().indexOf(question);
                                            getData().remove(question);
                                            notifyItemRemoved(index);
                                            BaseConfig.sendUnreadMessageBroadcast(fragment.getContext());
                                        }

                                        @Override
                                        public void _onFinished() {
                                            // Runs after the request ends, so the progress dialog
                                            // closes on failure as well as on success.
                                            super._onFinished();
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }).show();
                }
            });
        } else if (question.getStatus() == 1) {
            grayBtn.setVisibility(View.GONE);
            greenBtn.setVisibility(View.VISIBLE);
            yellowBtn.setVisibility(View.VISIBLE);
            // If isassess is 0 the history pair is bound and the chat or details pair below is
            // skipped. Visibilities set above apply in both cases.
            if (!bindHistoryButtons(question, greenBtn, yellowBtn, grayBtn)) {
                greenBtn.setText("在线约聊");
                greenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer masterUserId = question.getmUserid();
                        // Without the master's user id there is no one to open a chat with, so
                        // only a toast is shown.
                        if (masterUserId == null) {
                            Toast.makeText(fragment.getContext(), "获取对方数据失败，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            String username = question.getMastername();
                            boolean isRongConnected = RongIMManager.getInstance().isConnected();

                            if (!isRongConnected) {
                                RongIMManager.getInstance().rongConnect(fragment.getContext());
                            }
                            RongIMManager.getInstance().startPrivateConversation(fragment.getContext(), String.valueOf(masterUserId), String.valueOf(question.getId()), username, String.valueOf(question.getIsassess()));
                        }
                    }
                });
                yellowBtn.setText("订单详情");
                yellowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the order details with request code 1011 so the fragment can
                        // receive the result.
                        Qince.openMyOrderDetailActivity(fragment, question.getId(), true, 1011);
                    }
                });
            }
        } else if (question.getStatus()==2&&!bindHistoryButtons(question, greenBtn, yellowBtn, grayBtn)) {
            grayBtn.setVisibility(View.GONE);
            greenBtn.setText("再次约聊");
            greenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SmApplication.ACTION_HEADER+".UserInfoActivity");
                    intent.putExtra("otherUserId",question.getmUserid());
                    fragment.startActivity(intent);
                }
            });
            yellowBtn.setText("订单详情");
            // Forced visible because a recycled holder may have hidden it.
            yellowBtn.setVisibility(View.VISIBLE);
            yellowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Qince.openMyOrderDetailActivity(fragment, question.getId(), true, 1011);
                    // The refresh callback fires right after the details screen is started, not
                    // when it returns.
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                }
            });
        }
    }

    // Binds the chat-again and history buttons when isassess is 0; returns whether it did
    private boolean bindHistoryButtons(final MasterQuestion question, Button greenBtn, Button yellowBtn, Button grayBtn) {
        boolean result = false;
        Integer isAssess = question.getIsassess();
        if (isAssess != null&&isAssess == 0) {
            grayBtn.setVisibility(View.GONE);
            greenBtn.setText("再次约聊");
            greenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SmApplication.ACTION_HEADER+".UserInfoActivity");
                    intent.putExtra("otherUserId",question.getmUserid());
                    fragment.getActivity().startActivity(intent);
                }
            });
            yellowBtn.setText("查看历史");
            yellowBtn.setVisibility(View.VISIBLE);
            yellowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int otherUserId;
                    String otherUserName;
                    // The other party is the asking user for appraise type 1 and the master
                    // otherwise. Only the master id can be missing, so only that path checks for
                    // null.
                    if (user.getAppraiseType() == 1) {
                        otherUserId = question.getUserid();
                        otherUserName = question.getUsername();
                    } else {
                        if (question.getmUserid() == null) {
                            Toast.makeText(fragment.getContext(), "获取对方数据失败，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        otherUserId = question.getmUserid();
                        otherUserName = question.getMastername();
                    }
                    RongIMManager.getInstance().startPrivateConversation(fragment.getContext(), String.valueOf(otherUserId), String.valueOf(question.getId()), otherUserName, String.valueOf(question.getIsassess()));
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Asks for confirmation, then refreshes the user's points balance. The balance reply decides
     * whether to report a failure, send the user to top up, or submit the payment.
     */
    private void confirmPayment(final MasterQuestion question) {
        new SmDefaultDialog.Builder(fragment.getContext())
                .setMessage("资金将托管在示例平台上。资讯服务结束之后，您可确认将资金付款给大师。\n" +
                        "是否确认支付大师咨询服务?")
                .setPositiveButton("支付", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        final SmProgressDialog loadingDialog = new SmProgressDialog.Builder(fragment.getContext()).show();
                        // The fragment must implement IBaseViewImpl or this cast throws when the
                        // user taps pay.
                        UserSessionManager.getInstance().refreshPoints((IBaseViewImpl) fragment, new UserSessionManager.RemainedPointsCallback() {
                            @Override
                            public void onRemained(long bp, long todayBp) {
                                loadingDialog.dismiss();
                                // A balance of -1 or an order with no price is reported as a
                                // failed payment, telling the user to pay later from the orders
                                // list.
                                if (bp == -1 || question.getPrice() == null) {
                                    Toast.makeText(getContext(), "支付失败，请到[我的订单]中支付订单", Toast.LENGTH_SHORT).show();
                                } else if (bp < question.getPrice()) {
                                    Toast.makeText(getContext(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                                    ManagerRegistry.getInstance().payFromFragment(fragment, question, 1101);
                                } else {
                                    submitPayment(question);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    private void submitPayment(final MasterQuestion question) {
        // Kept in the field so the anonymous callback's _onFinished can dismiss it.
        progressDialog = new SmProgressDialog.Builder(getContext()).setMessage("请稍等...").show();
        // Updates the order to state 1 on the server for this order id and price.
        ManagerRegistry.getInstance().updateOrder(user.getUserId(), question.getOrderid(), 1, question.getPrice(), new ApiCallback<ReturnJson>((com.trello.rxlifecycle2.components.support.RxFragment) fragment) {
            @Override
            public void _onResponse(okhttp3.Call call, ReturnJson response) throws IOException {
                handleResponse(call, (ReturnJson) response);
            }

            public void handleResponse(okhttp3.Call call, ReturnJson json) throws IOException {
                // The local copy is marked paid so that a later rebind shows the status-1 buttons.
                // It is not re-sent to the list, though.
                question.setStatus(1);
                // A "#" in the server message is shown as a line break in the toast.
                Toast.makeText(fragment.getContext(), json.getContent().replace("#", "\n"), Toast.LENGTH_SHORT).show();
                Integer id = question.getId();
                if (payCallback != null) {
                    payCallback.onPayResult();
                }
                BaseConfig.sendUnreadMessageBroadcast(fragment.getContext());
                // Opens the paid order's details with request code 1011, after the callback and
                // the unread-message broadcast.
                Qince.openMyOrderDetailActivity(fragment,id, 1011);
            }

            @Override
            public void _onFinished() {
                super._onFinished();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Rebinds every row, because both the labels and the button sets depend on the user's appraise
     * type.
     */
    public void setUser(UserSystem user) {
        this.user = user;
        notifyDataSetChanged();
    }

    public void setPayCallback(PayResultCallback callback) {
        this.payCallback = callback;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Called after the order details are opened from a status-2 row.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Called once the server has accepted a payment, before the details screen opens.
     */
    public interface PayResultCallback {
        void onPayResult();
    }
}
