/*
 * Renders reward messages in a conversation as a tinted text card. newView builds a bare TextView,
 * and bindView fills it for each message. bindView picks the sender's or the receiver's text, and
 * the alignment, by comparing the sender id with the current user id.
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
import io.rong.imkit.conversationprovider.message.SmRewardMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 会话中打赏消息的显示：一张卡片，"#"分隔的各段各占一行；自己发出的靠右，收到的靠左
 */
@ProviderTag(messageContent = SmRewardMessage.class)
public class RewardContainerItemProvider extends IContainerItemProvider.MessageProvider<SmRewardMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView textView = new TextView(context);
        // The padding is 10 dp converted to pixels; for example, density 2.5 gives 25 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.parseColor("#FFF3E0"));
        textView.setTextColor(Color.parseColor("#BF360C"));
        return textView;
    }

    @Override
    public void bindView(View view, int position, SmRewardMessage content, Message message) {
        // TextUtils.equals also counts two null ids as equal, which selects the sender-side text.
        boolean mine = TextUtils.equals(message.getSenderUserId(), RongIM.getInstance().getCurrentUserId());
        String text = mine ? content.getContentToMe() : content.getContentToOther();
        TextView textView = (TextView) view;
        textView.setGravity(mine ? Gravity.END : Gravity.START);
        // Each "#" becomes a line break, so "A#5#B" shows as three lines. A null text shows as
        // empty instead of failing.
        textView.setText(text == null ? "" : text.replace("#", "\n"));
    }

    @Override
    public Spannable getContentSummary(SmRewardMessage content) {
        // The conversation-list preview is a fixed label, whatever the message contains.
        return new SpannableString("[打赏]");
    }
}
