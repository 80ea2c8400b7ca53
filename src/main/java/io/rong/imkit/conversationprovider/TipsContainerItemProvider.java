/*
 * Renders tip messages as small, centred grey text. newView builds the view, bindView sets the
 * text that getText chooses, and getContentSummary gives the conversation-list preview.
 */
package io.rong.imkit.conversationprovider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversationprovider.message.SmTipsMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 会话中提示消息的显示：居中的灰色小字，自己发出的显示给自己的文字，收到的显示给对方的文字
 */
@ProviderTag(messageContent = SmTipsMessage.class, showWarning = false)
public class TipsContainerItemProvider extends IContainerItemProvider.MessageProvider<SmTipsMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView textView = new TextView(context);
        // The base unit is 8 dp in pixels, and the horizontal padding is three times that. For
        // example, density 2 gives 16 px vertically and 48 px on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 3, padding, padding * 3, padding);
        textView.setGravity(Gravity.CENTER);
        // With a single argument, setTextSize takes scaled pixels (sp).
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#888888"));
        return textView;
    }

    @Override
    public void bindView(View view, int position, SmTipsMessage content, Message message) {
        ((TextView) view).setText(getText(content, message.getSenderUserId()));
    }

    @Override
    public Spannable getContentSummary(SmTipsMessage content) {
        // The preview uses the sender-side text, whoever sent the message.
        return new SpannableString("[提示] " + content.getContentToMe());
    }

    /**
     * Package-visible helper shared with bindView. It returns the sender-side text when senderId
     * equals the current user id, otherwise the receiver-side text; two null ids also count as
     * equal.
     */
    static String getText(SmTipsMessage content, String senderId) {
        return TextUtils.equals(senderId, RongIM.getInstance().getCurrentUserId()) ? content.getContentToMe() : content.getContentToOther();
    }
}
