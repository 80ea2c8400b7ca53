/* Stand-in for the RongCloud IMKit (not served by any registry here): the view providers of the
   kit, one kind for message bubbles and one for conversation-list rows. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<Message> {
        public abstract void bindView(View view, int position, K content, Message message);

        public abstract Spannable getContentSummary(K content);
    }

    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        void bindView(View view, int position, T data);

        Spannable getSummary(T data);

        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }
}
