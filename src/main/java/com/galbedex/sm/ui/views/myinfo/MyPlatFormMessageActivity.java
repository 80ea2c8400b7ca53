/*
 * Shows the logged-in user's platform messages as a paged list, and lets the user open, mark as
 * read or delete each one. initViewsAndEvents sets up the toolbar and sends users who are not
 * logged in to the login screen. Otherwise it builds the list and can open the chat list on top of
 * it. loadDataFromCacheAndNet first fills the list from the cached first page. When that call
 * completes, it fetches the same page from the network through loadData, which replaces the rows
 * for page one and appends them for any later page. The single MessageAdapter field is shared by
 * all these paths: it maps each message kind to a row type and layout, binds the rows, and routes
 * clicks to detail screens.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmMessage;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.SimpleBaseListActivity;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.UiUtils;
import com.galbedex.sm.ui.views.information.InformationActivity;
import com.galbedex.sm.ui.views.information.SocialDetailActivity;
import com.galbedex.sm.ui.views.information.VideoDetailActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;
import com.galbedex.sm.ui.views.test.RingDetailActivity;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import io.rong.imkit.RongIMManager;
import okhttp3.Call;

/**
 * 平台消息
 */
public class MyPlatFormMessageActivity extends SimpleBaseListActivity {

    /**
     * Stays null until createVLayoutSubAdapters first runs and is then reused, which is why the
     * "all read" handler checks it for null before use.
     */
    private MessageAdapter adapter;

    @Override
    protected void initViewsAndEvents() {
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarTitle("平台消息");
        // The right toolbar action sends a request only when the list has rows. On success, the
        // list the server returns replaces every row, and the unread-message broadcast is sent.
        setToolBarRight("全部已读", 11, (new View.OnClickListener() {
            public void onClick(View v) {
                if (MyPlatFormMessageActivity.this.adapter != null && !MyPlatFormMessageActivity.this.adapter.getData().isEmpty()) {
                    NetManagers.getPostObject().updateAllMessages(MyPlatFormMessageActivity.this.getLoginUser().getUserId(), new ListResponseCallback<SmMessage>(this, new TypeToken<List<SmMessage>>() {
                    }.getType()) {
                        public void _onResponse(Call call, List<SmMessage> response) throws IOException {
                            // Clears the rows first so the server's list replaces them rather than
                            // being added after the old ones.
                            MyPlatFormMessageActivity.this.adapter.cleanData();
                            MyPlatFormMessageActivity.this.adapter.addDataList(response);
                            BaseConfig.sendUnreadMessageBroadcast(MyPlatFormMessageActivity.this);
                        }
                    });
                }

            }
        }));
        // The list setup in super.initViewsAndEvents runs only when a user is logged in, because
        // the load methods below call getLoginUser().getUserId() without a null check.
        if (getLoginUser() == null) {
            ActivityRoute.goToLoginActivity(this);
            finish();
        } else {
            super.initViewsAndEvents();
            // Started as the message centre with openlist=1 (RongIMManager.startMyMessageActivity):
            // the chats open over the platform messages.
            if (getIntent().getData() != null && "1".equals(getIntent().getData().getQueryParameter("openlist"))) {
                RongIMManager.getInstance().startRongIMConversationList(this);
            }
        }
    }

    @Override
    protected void loadDataFromCacheAndNet() {
        // Reads the cached first page. onNext hands the cached list to onCacheLoaded, and
        // onComplete then requests page one from the network, so cached rows show first and are
        // replaced once fresh data arrives.
        SmDataProvider.getInstance().getMessages(getLoginUser().getUserId(), getDefaultPageOne(), null, new ResultListUICallback() {
            @Override
            public void onNext(Object o) {
                onCacheLoaded((List<SmMessage>) o);
            }

            public void onCacheLoaded(List<SmMessage> list) {
                // Rebuilds the list and clears the adapter before adding, so the cached page is
                // never appended to rows that are already shown.
                initRecyclerViewWithVLayout();
                adapter.cleanData();
                adapter.addDataList(list);
                onLoadCacheSuccess();

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Runs after the cache callback finishes, which is the step that starts the
                // network refresh of page one.
                loadData(getDefaultPageOne());
            }
        });
    }

    @Override
    protected void loadData(final int page) {
        NetManagers.getModeImpl().getMessage(getLoginUser().getUserId(), page, new ResultListUICallback(this) {
            @Override
            public void onNext(Object o) {
                onPageLoaded((List<SmMessage>) o);
            }

            public void onPageLoaded(List<SmMessage> list) {
                // Only the first page resets the list. For example, loading page one twice leaves
                // one copy of its rows, while page two is added below whatever page one already
                // put there.
                if (page == getDefaultPageOne()) {
                    initRecyclerViewWithVLayout();
                    adapter.cleanData();
                }
                adapter.addDataList(list);
            }
        }.unShowDefaultMessage());
    }

    @Override
    protected void createVLayoutSubAdapters(List adapters) {
        // Guarded so that repeated calls add the same adapter with its data and user, instead of a
        // new empty one. The user is set only when the adapter is created.
        if (adapter == null) {
            adapter = new MessageAdapter(this);
            adapter.setUserSystem(getLoginUser());
        }
        adapters.add(adapter);
    }

    /**
     * Binds SmMessage rows in a VLayout list. Each message's kind decides its row type, its layout
     * and where a click on it leads.
     */
    class MessageAdapter extends BaseVLayoutAdapter<SmMessage> {

        /**
         * Row-type values are shared by getItemViewType, onBindItemViewHolder and
         * getItemLayoutIds, so a change here must keep all three in step.
         */
        private static final int TYPE_DEFAULT = 2;
        private static final int TYPE_INFORMATION = 5;
        private static final int TYPE_MONEY = 3;
        private static final int TYPE_SYSTEM = 4;
        private static final int TYPE_QUESTION = 6;

        private static final int TYPE_ORDER = 11;
        private static final int TYPE_ORDER_STATUS = 12;

        private static final int TYPE_VIDEO = 13;
        private static final int TYPE_RING = 14;
        private static final int TYPE_SOCIAL = 15;

        private UserSystem userSystem;

        private BaseActivity activity;

        public MessageAdapter(BaseActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // With no data the type is 0, which matches no branch in the binder and falls back to
            // the ask/answer layout in getItemLayoutIds.
            if (getData().isEmpty()) {
                type = 0;
            } else {
                SmMessage message = getData().get(position);
                // Maps the message kind to a row type. For example, kind 9 gives TYPE_MONEY (3),
                // kind 1 gives TYPE_INFORMATION (5), and kind 10 gives TYPE_SYSTEM (4). Any kind
                // not listed, such as 3, falls back to TYPE_DEFAULT (2).
                type = (message.getKind() == 9) ? TYPE_MONEY :
                        (message.getKind() == 1) ? TYPE_INFORMATION :
                                (message.getKind() == 2) ? TYPE_QUESTION :
                                        (message.getKind() == 10) ? TYPE_SYSTEM :
                                                (message.getKind() == 11) ? TYPE_ORDER :
                                                        (message.getKind() == 12) ? TYPE_ORDER_STATUS :
                                                                (message.getKind() == 13) ? TYPE_VIDEO :
                                                                        (message.getKind() == 14) ? TYPE_RING :
                                                                                (message.getKind() == 15) ? TYPE_SOCIAL : TYPE_DEFAULT;
            }
            return type;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (null != holder) {
                final int itemViewType = getItemViewType(position);
                final SparseArrayViewHolder sparseHolder = (SparseArrayViewHolder) holder;
                final SmMessage message = getData().get(position);
                // A new formatter is made for each bind, with the pattern set to two-digit
                // month/day and 24-hour hour:minute.
                SimpleDateFormat dateInstance = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                dateInstance.applyPattern("MM/dd HH:mm");
                String time = dateInstance.format(message.getCreatetime());
                // Status 0 shows the unread marker and any other status hides it. markAsRead sets
                // the status to 1.
                if (message.getStatus() == 0) {
                    sparseHolder.getView(R.id.message_tixing_iv).setVisibility(View.VISIBLE);
                } else {
                    sparseHolder.getView(R.id.message_tixing_iv).setVisibility(View.GONE);
                }
                String content;
                // A non-empty voice reply takes precedence, and the row shows the placeholder text
                // instead of the message content.
                if (!TextUtils.isEmpty(message.getReplyvoice())) {
                    content = "[语音回复]";
                } else {
                    content = message.getContent();
                }
                // The text is first converted to half-width characters, then turned into a
                // spannable with expression images by ExpressionUtil.
                String convertedContent = UiUtils.toHalfWidth(content);
                SpannableString spannable = ExpressionUtil.getExpressionString(activity, convertedContent);
                ((TextView) sparseHolder.getView(R.id.message_content_tv)).setText(spannable);
                // These six types share the same title, time and tip binding, and differ only in
                // the screen a click opens.
                if (TYPE_DEFAULT == itemViewType || TYPE_INFORMATION == itemViewType || TYPE_QUESTION == itemViewType || TYPE_VIDEO == itemViewType
                        || TYPE_RING == itemViewType || TYPE_SOCIAL == itemViewType) {
                    sparseHolder.setText(R.id.message_type_tv, message.getTitle())
                            .setText(R.id.message_time_tv, time)
                            .setText(R.id.message_tip_tv, message.getTips());

                    sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is marked as read before the detail screen starts, so
                            // the unread marker is already hidden when the user comes back.
                            markAsRead(sparseHolder, message);

                            Intent intent;
                            // The extra key depends on the target screen. Ring detail takes "qid",
                            // social detail takes "did", and the information, question and video
                            // screens take "smAskQuestionId", all filled with the message's mid.
                            if (TYPE_INFORMATION == itemViewType) {
                                intent = new Intent(activity, InformationActivity.class);
                                intent.putExtra("smAskQuestionId", message.getMid());
                            } else if (TYPE_QUESTION == itemViewType) {
                                intent = new Intent(activity, QuestionDetailActivity.class);
                                intent.putExtra("smAskQuestionId", message.getMid());
                            } else if (TYPE_VIDEO == itemViewType) {
                                intent = new Intent(activity, VideoDetailActivity.class);
                                intent.putExtra("smAskQuestionId", message.getMid());
                            } else if (TYPE_RING == itemViewType) {
                                intent = new Intent(activity, RingDetailActivity.class);
                                intent.putExtra("qid", message.getMid());
                            } else if (TYPE_SOCIAL == itemViewType) {
                                intent = new Intent(activity, SocialDetailActivity.class);
                                intent.putExtra("did", message.getMid());
                            } else {
                                // Default rows open question detail. When the title does not
                                // contain "发布", the voice reply is passed as "content" if it is
                                // non-empty, and the text content is passed otherwise.
                                intent = new Intent(activity, QuestionDetailActivity.class);
                                intent.putExtra("smAskQuestionId", message.getMid());
                                if (!message.getTitle().contains("发布")) {
                                    String replyvoice = message.getReplyvoice();
                                    String contentNew = !TextUtils.isEmpty(replyvoice) ? replyvoice : message.getContent();
                                    intent.putExtra("content", contentNew);
                                }
                            }
                            activity.startActivity(intent);
                        }
                    });

                } else if (TYPE_MONEY == itemViewType) {
                    // The icon depends on whether the shown text contains "赏". That text may be
                    // the voice placeholder, in which case the other icon is used.
                    ImageView viewById = (ImageView) sparseHolder.getView(R.id.message_iv);
                    if (!TextUtils.isEmpty(content) && content.contains("赏")) {
                        viewById.setImageResource(R.drawable.icon_dashang_normal);
                    } else {
                        viewById.setImageResource(R.drawable.icon_chongzhi_normal);
                    }
                    // Money rows bind only the title; they set no time or tip.
                    sparseHolder.setText(R.id.message_type_tv, message.getTitle());

                    sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAsRead(sparseHolder, message);

                            // A mid of -1 opens the income record screen with type 1 and the
                            // current user's id. Any other mid opens question detail for that id.
                            if (message.getMid() == -1) {
                                Intent intent = new Intent(MessageAdapter.this.activity, MyPublicRecordActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("titleName", "收入记录");
                                intent.putExtra("userId", MessageAdapter.this.userSystem.getUserId());
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                                intent.putExtra("smAskQuestionId", message.getMid());
                                activity.startActivity(intent);
                            }
                        }
                    });

                } else if (TYPE_SYSTEM == itemViewType) {
                    // System rows show the title and time. A click opens a web view of the
                    // message's content URL, using the title as its heading.
                    sparseHolder.setText(R.id.message_type_tv, message.getTitle())
                            .setText(R.id.message_time_tv, time);

                    sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAsRead(sparseHolder, message);

                            ActivityRoute.startWebViewActivity(activity, message.getTitle(), message.getContenturl(), null, -1);
                        }
                    });

                } else if (TYPE_ORDER == itemViewType || TYPE_ORDER_STATUS == itemViewType) {
                    // Both order kinds show title, time and tip, and a click opens the order
                    // detail screen for the message's mid through Qince.
                    sparseHolder.setText(R.id.message_type_tv, message.getTitle())
                            .setText(R.id.message_time_tv, time)
                            .setText(R.id.message_tip_tv, message.getTips());

                    sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAsRead(sparseHolder, message);

                            Qince.openMyOrderDetailActivity(activity, message.getMid());
                        }
                    });
                }

                // The delete control is bound on every row type, so every layout returned by
                // getItemLayoutIds needs message_cancel_tv, and also message_tixing_iv and
                // message_content_tv. The row is removed only inside the response callback, so a
                // failed request leaves it in the list.
                sparseHolder.getView(R.id.message_cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = message.getId();
                        NetManagers.getPostObject().getMessage(userSystem.getUserId(), id,
                                new ApiCallback<ReturnJson>(activity) {
                                    @Override
                                    public void _onResponse(Call call, ReturnJson response) throws IOException {
                                        onDeleteResponse(call, (ReturnJson) response);
                                    }

                                    public void onDeleteResponse(Call call, ReturnJson returnJson) throws IOException {
                                        // Looks up the current index, since earlier deletions
                                        // shift the rows below them.
                                        final int index = getData().indexOf(message);
                                        // Removes by object rather than by the bound position,
                                        // because that position may no longer be current once
                                        // earlier rows have been deleted.
                                        getData().remove(message);
                                        // The index is -1 when the message was no longer in the
                                        // list, for example after a second tap on delete whose
                                        // response arrives later. In that case no change is
                                        // notified.
                                        if (index >= 0) {
                                            notifyItemRemoved(index);
                                            // Rebinds from the removed row on, so later rows
                                            // pick up their shifted positions.
                                            notifyItemRangeChanged(index, getItemCount() - index);
                                        }
                                        // Logs the server's reply content under the
                                        // "delete_message" tag.
                                        Logger.t("delete_message").d(returnJson.getContent());
                                    }

                                    @Override
                                    public void _onFailure(Call call, Throwable t) {
                                        // Failure handling is left entirely to the ApiCallback
                                        // base class.
                                        super._onFailure(call, t);
                                    }
                                });
                    }
                });
            }
        }

        /**
         * Does nothing for messages whose status is already 1. Otherwise it sets the status to 1
         * and hides the marker before the server replies, so a second tap sends no second request;
         * the server reply is only logged.
         */
        private void markAsRead(final SparseArrayViewHolder sparseHolder, SmMessage message) {
            if (message.getStatus() != 1) {
                message.setStatus(1);
                sparseHolder.getView(R.id.message_tixing_iv).setVisibility(View.GONE);
                NetManagers.getPostObject().updateMessage(userSystem.getUserId(), message.getId(), new ApiCallback<ReturnJson>() {
                    public void _onResponse(Call call, ReturnJson response) throws IOException {
                        onMarkReadResponse(call, (ReturnJson) response);

                    }

                    public void onMarkReadResponse(Call call, ReturnJson response) throws IOException {
                        Logger.t("myMessage").d(response.getContent());
                    }
                }.unShowDefaultMessage());
            }
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Rows are laid out as a single linear column.
            return new LinearLayoutHelper();
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            // The ask/answer layout is the default. Besides types 2, 5 and 6 it also covers type 0
            // and the order, video, ring and social types, which have no branch of their own.
            int type = R.layout.item_message_ask_answer;
            if (TYPE_DEFAULT == viewType || TYPE_INFORMATION == viewType
                    || TYPE_QUESTION == viewType) {
                // these types use the ask/answer layout

            } else if (TYPE_MONEY == viewType) {
                type = R.layout.item_message_money;

            } else if (TYPE_SYSTEM == viewType) {
                type = R.layout.item_message_system;

            }

            return type;
        }

        /**
         * May be null. The delete, mark-read and money-row click handlers read the user id from
         * it.
         */
        public void setUserSystem(@Nullable UserSystem userSystem) {
            this.userSystem = userSystem;
        }
    }

}
