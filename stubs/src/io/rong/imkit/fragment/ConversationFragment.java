/* Stand-in for the RongCloud IMKit (not served by any registry here): the chat screen's fragment.
   It lists the messages kept for the conversation its rong:// address names, sends typed text, and
   shows the plugin panel of the registered extension modules. */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Draws a chat screen for the conversation named by setUri: a message list, a text box with a send
 * button, and the extension panel. All of it is built in code, not inflated from IMKit's layouts.
 * On resume and on each message change, refresh reloads every kept message of the conversation at
 * once and marks it read, where the IMKit fragment pages history from the SDK.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageAdapter adapter;
    private ListView listView;
    private LinearLayout inputBar;
    private RongExtension extension;
    private boolean inputVisible = true;
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** rong://<package>/conversation/<type>?targetId=... */
    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        bind();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getContext());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        inputBar = new LinearLayout(getContext());
        inputBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setHint("请输入消息");
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && targetId != null) {
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
                    input.setText("");
                }
            }
        });
        row.addView(send);
        inputBar.addView(row);
        extension = new RongExtension(getContext());
        inputBar.addView(extension);
        root.addView(inputBar);
        inputBar.setVisibility(inputVisible ? View.VISIBLE : View.GONE);
        bind();
        return root;
    }

    private void bind() {
        if (extension != null && targetId != null) {
            extension.setConversation(this, conversationType, targetId);
            refresh();
        }
    }

    /** Shows or hides the text input and plugin panel, also when called before the view exists. */
    public void setInputVisible(boolean visible) {
        inputVisible = visible;
        if (inputBar != null) {
            inputBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addMessageObserver(reload);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().removeMessageObserver(reload);
        super.onPause();
    }

    /** Reads the kept messages again and marks the conversation read. */
    public void refresh() {
        if (adapter == null || targetId == null) {
            return;
        }
        adapter.setItems(RongIMClient.getInstance().getMessages(conversationType, targetId));
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class MessageAdapter extends BaseAdapter<Message> {
        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            IContainerItemProvider.MessageProvider provider = RongContext.getInstance() == null ? null
                    : RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
            View view;
            if (provider != null) {
                // A new view is made for every row and convertView is ignored, unlike IMKit's
                // message adapter, which reuses recycled row views.
                view = provider.newView(getContext(), parent);
                provider.bindView(view, position, message.getContent(), message);
            } else {
                TextView textView = new TextView(getContext());
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
                boolean mine = TextUtils.equals(message.getSenderUserId(), RongIM.getInstance().getCurrentUserId());
                textView.setGravity(mine ? Gravity.END : Gravity.START);
                textView.setText(RongContext.getInstance() == null ? "" : RongContext.getInstance().getSummary(message.getContent()));
                view = textView;
            }
            return view;
        }
    }
}
