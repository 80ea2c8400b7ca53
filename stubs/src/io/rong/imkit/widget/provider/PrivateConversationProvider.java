/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's row of a private
   conversation in the list, the name over the latest message. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/**
 * Draws a private-conversation row as two plain text views, the title over the latest message
 * summary, with no portrait, time or unread count, unlike IMKit's row.
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new TextView(context));
        layout.addView(new TextView(context));
        return layout;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewGroup layout = (ViewGroup) view;
        ((TextView) layout.getChildAt(0)).setText(data.getUIConversationTitle());
        ((TextView) layout.getChildAt(1)).setText(data.getConversationContent());
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        return data.getConversationContent();
    }

    @Override
    public String getTitle(String userId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        return user != null ? user.getName() : userId;
    }

    @Override
    public Uri getPortraitUri(String userId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        return user == null ? null : user.getPortraitUri();
    }
}
