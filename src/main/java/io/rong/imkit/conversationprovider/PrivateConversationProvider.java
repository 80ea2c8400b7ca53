/*
 * Draws rows for private conversations in the conversation list, extending the library's private
 * provider. newView inflates the row and keeps a ViewHolder as the view's tag; bindView reads it
 * back and fills the title, time, content with a draft or mention prefix, send-state icon, read
 * receipt and do-not-disturb marker. getTitle falls back to the raw user id when no user is
 * cached, and bindView treats such an all-digit title as a user id: it fetches that user from the
 * backend and refreshes the IM user cache. After that refresh, getTitle and getPortraitUri can
 * answer from the cache.
 */
package io.rong.imkit.conversationprovider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.HttpStringUtil;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(
        conversationType = "private",
        portraitPosition = 1
)
public class PrivateConversationProvider extends io.rong.imkit.widget.provider.PrivateConversationProvider {
    private static final String TAG = "PrivateConversationProvider";

    public PrivateConversationProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        // Inflated with no parent, so the root's layout params from the XML are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, (ViewGroup) null);
        final PrivateConversationProvider.ViewHolder holder = new PrivateConversationProvider.ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) view.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) view.findViewById(R.id.rc_conversation_msg_block);
        holder.readStatus = (ImageView) view.findViewById(R.id.rc_conversation_status);
        // The holder is stored as the view's tag so bindView can read it back instead of looking
        // the views up again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        final PrivateConversationProvider.ViewHolder holder = (PrivateConversationProvider.ViewHolder) v.getTag();
        // A null item clears the title tag and the three text views and leaves the icons as they
        // were.
        if(data == null) {
            holder.title.setTag(null);
            holder.title.setText((CharSequence)null);
            holder.time.setText((CharSequence)null);
            holder.content.setText((CharSequence)null);
        } else {
            //会话列表中的昵称做整修
            final String conversationTitle = data.getUIConversationTitle();
            // The tag records which title this row was bound to, for the check made when the
            // network reply arrives.
            holder.title.setTag(conversationTitle);
            // Also needs a logged-in user, whose id goes with the request; a title of 99999999999
            // is all digits, but parseUserId returns null for it, so it is shown as it is.
            if (!TextUtils.isEmpty(data.getUIConversationTitle()) && android.text.TextUtils.isDigitsOnly(data.getUIConversationTitle())
                    && parseUserId(data.getUIConversationTitle()) != null
                    && UserSessionManager.getInstance().getUserSystem() != null) {
                // A digits-only title that fits an int is taken as a user id. The name and portrait
                // are fetched, and the title shows the id until the reply for this row arrives.
                holder.title.setText(conversationTitle);
                NetManagers.getModeImpl().getOtherUserById(Integer.valueOf(data.getUIConversationTitle()), UserSessionManager.getInstance().getUserSystem()
                                .getUserId(),
                        new SimpleSubscriber<UserSystem>() {
                            @Override
                            public void onNext(UserSystem userSystem) {

                                // The name is applied only if the row still carries the same title
                                // tag, so a late reply does not rename a row that was rebound to
                                // another conversation.
                                if (holder != null && conversationTitle.equals(holder.title.getTag())) {
                                    holder.title.setText(userSystem.getUserName());
                                }
                                // An empty resolved image address falls back to a fixed default
                                // icon address.
                                String picUrl = HttpStringUtil.getImageRealUrl(userSystem.getUserHeadUrl());
                                String url = TextUtils.isEmpty(picUrl) ? "http://test.example/upload/icon_default.png" : picUrl;
                                // Refreshing the user cache lets getTitle and getPortraitUri
                                // return this name and portrait from the cache on later calls.
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(userSystem.getUserId()),
                                        userSystem.getUserName(), Uri.parse(url)));
                            }
                        });
            } else {
                holder.title.setText(data.getUIConversationTitle());
            }
            String formatDate = RongDateUtils.getConversationListFormatDate(data.getUIConversationTime(), v.getContext());
            holder.time.setText(formatDate);
            // A mention takes priority over a draft: with both present, the row shows the
            // mentioned prefix followed by the conversation content, and the draft is not shown.
            if(!TextUtils.isEmpty(data.getDraft()) || data.getMentionedFlag()) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString template;
                if(data.getMentionedFlag()) {
                    template = new SpannableString(v.getContext().getString(R.string.rc_message_content_mentioned));
                    template.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_mentioned_color)), 0, template.length(), 33);
                    spannableStringBuilder.append(template);
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(data.getConversationContent());
                } else {
                    template = new SpannableString(v.getContext().getString(R.string.rc_message_content_draft));
                    template.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, template.length(), 33);
                    spannableStringBuilder.append(template);
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(data.getDraft());
                }

                AndroidEmoji.ensure(spannableStringBuilder);
                holder.content.setText(spannableStringBuilder);
                holder.readStatus.setVisibility(8);
            } else {
                boolean hasReadReceipt;
                try {
                    // Read receipts count as on only when the rc_read_receipt boolean resource is
                    // defined and true; a missing resource is logged and treated as off.
                    hasReadReceipt = v.getResources().getBoolean(R.bool.rc_read_receipt);
                } catch (Resources.NotFoundException e) {
                    RLog.e("PrivateConversationProvider", "rc_read_receipt not configure in rc_config.xml");
                    e.printStackTrace();
                    hasReadReceipt = false;
                }

                if(hasReadReceipt) {
                    // The read icon's visibility is set to 0 only when the status is READ and the
                    // sender is the current user, and to 8 in every other case.
                    if(data.getSentStatus() == Message.SentStatus.READ && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())) {
                        holder.readStatus.setVisibility(0);
                    } else {
                        holder.readStatus.setVisibility(8);
                    }
                }

                holder.content.setText(data.getConversationContent());
            }

            ProviderTag tag = null;
            // The tag is looked up by the message content's class; without a context or without
            // content it stays null and no status icon is drawn.
            if(RongContext.getInstance() != null && data.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
            }

            // A status icon needs every one of these: status FAILED or SENDING, a tag whose
            // showWarning is true, and the current user as the sender.
            if(data.getSentStatus() != null && (data.getSentStatus() == Message.SentStatus.FAILED || data.getSentStatus() == Message.SentStatus.SENDING) && tag != null && tag.showWarning() && data.getConversationSenderId() != null && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())) {
                Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.rc_conversation_list_msg_send_failure);
                // The failure bitmap is decoded only to read its width, which then sets both the
                // width and the height of whichever icon is drawn.
                int size = bitmap.getWidth();
                Drawable drawable = null;
                // When a draft is present, no icon is chosen and the content's compound drawables
                // are cleared.
                if(data.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(data.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if(data.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(data.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if(drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    holder.content.setCompoundDrawablePadding(10);
                    holder.content.setCompoundDrawables(drawable, (Drawable)null, (Drawable)null, (Drawable)null);
                } else {
                    holder.content.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                }
            } else {
                // Cleared on the other paths so that a reused row does not keep an icon from an
                // earlier bind.
                holder.content.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
            }

            ConversationKey key = ConversationKey.obtain(data.getConversationTargetId(), data.getConversationType());
            // A status missing from the cache is treated as not do-not-disturb.
            Conversation.ConversationNotificationStatus conversationNotificationStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(key);
            if(conversationNotificationStatus != null && conversationNotificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                holder.notificationBlockImage.setVisibility(0);
            } else {
                holder.notificationBlockImage.setVisibility(8);
            }

        }
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        // No summary is produced here; bindView builds the content text itself.
        return null;

    }

    @Override
    public String getTitle(String userid) {
        // Falls back to the raw user id when the cache has no entry; such an all-digit title is
        // what bindView then resolves through the backend.
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userid);
        return user != null?user.getName():userid;
    }

    @Override
    public Uri getPortraitUri(String userId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        // Null while the user is not cached.
        return user == null ? null : user.getPortraitUri();
    }

    /**
     * Returns null instead of throwing when the text is not an int, for example a value above
     * 2147483647.
     */
    private static Integer parseUserId(String title) {
        try {
            return Integer.valueOf(title);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Filled in newView from the row layout and kept as the view's tag for bindView.
     */
    class ViewHolder {
        TextView content;
        TextView time;
        TextView title;
        ImageView notificationBlockImage;
        ImageView readStatus;
    }
}
