/* Stand-in for the RongCloud IMKit (not served by any registry here): the list of kept
   conversations of the types the hosting screen's rong:// address names; a tap opens one. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Lists the kept conversations of the types that the hosting activity's intent data names, or only
 * private ones when it names none. The whole list is reloaded on resume and on each message
 * change. A tap opens the conversation; a failed load is ignored. Unlike IMKit's list, it offers
 * no long-press menu.
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ConversationListAdapter adapter;
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = onResolveAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addMessageObserver(reload);
        load();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeMessageObserver(reload);
        super.onPause();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    /** The types named by the hosting intent: its "type" parameter, or every type it lists. */
    private Conversation.ConversationType[] getTypes() {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri != null && uri.isHierarchical() && (type.getName().equals(uri.getQueryParameter("type"))
                    || uri.getQueryParameter(type.getName()) != null)) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            types.add(Conversation.ConversationType.PRIVATE);
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    private void load() {
        if (adapter == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        getConversationList(getTypes(), new IHistoryDataResultCallback<List<Conversation>>() {
            @Override
            public void onResult(List<Conversation> data) {
                List<UIConversation> rows = new ArrayList<>();
                if (data != null) {
                    for (Conversation conversation : data) {
                        rows.add(UIConversation.obtain(conversation));
                    }
                }
                adapter.setItems(rows);
            }

            @Override
            public void onError() {
            }
        });
    }

    public void getConversationList(Conversation.ConversationType[] types, final IHistoryDataResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                callback.onResult(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError();
            }
        }, types);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation data = adapter.getItem(position);
        RongIM.getInstance().startConversation(getActivity(), data.getConversationType(),
                data.getConversationTargetId(), data.getUIConversationTitle());
    }
}
