/*
 * Conversation list fragment that loads the conversations itself from the IM client for the
 * requested types and filters them before the list gets them. Private conversations whose sender
 * is the customer-service id are dropped, and customer-service conversations without a title get a
 * fixed one. Tapping a row runs the base handling and then sends the unread-message broadcast.
 */
package io.rong.imkit.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galbedex.base.BaseConfig;

import io.rong.imkit.RongIMConfig;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SmConversationListFragment extends ConversationListFragment {
    /**
     * Holds the adapter the base class builds; null until onResolveAdapter runs.
     */
    ConversationListAdapter listAdapter;

    @Override
    public ConversationListAdapter onResolveAdapter(Context mContext) {
        listAdapter = super.onResolveAdapter(mContext);
        return listAdapter;
    }

    @Override
    public void getConversationList(Conversation.ConversationType[] conversationType, final IHistoryDataResultCallback<List<Conversation>> callback) {
        // Results arrive asynchronously; the caller's callback, which may be null, is invoked from
        // onSuccess or onError.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null) {
                    List<Conversation> filteredList = new ArrayList<Conversation>();
                    for (Conversation conversation : conversations) {
                        // The match uses the conversation's sender id and also requires type
                        // PRIVATE, so conversations of type CUSTOMER_SERVICE are kept.
                        if (TextUtils.equals(conversation.getSenderUserId(), RongIMConfig.CustomerService_ID) && conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            continue;//跳过客服账号的私聊会话
                        }
                        // The title is written onto the Conversation object itself, so the change
                        // travels with it into the list.
                        if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE && TextUtils.isEmpty(conversation.getConversationTitle())) {
                            conversation.setConversationTitle("客服");//客服会话标题为空时使用固定标题
                        }
                        filteredList.add(conversation);
                    }
                    if (callback != null) {
                        callback.onResult(filteredList);
                    }
                } else {
                    if (callback != null) {
                        // A null list is passed on as null rather than as an empty list.
                        callback.onResult(conversations);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    // The error code is dropped; the caller only learns that loading failed.
                    callback.onError();
                }
            }
        }, conversationType);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);

        BaseConfig.sendUnreadMessageBroadcast(getActivity());
    }
}
