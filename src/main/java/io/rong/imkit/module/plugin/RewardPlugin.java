/*
 * Adds a reward action to the chat panel. On click it reads the conversation's target id and, only
 * if that id is all digits, opens a RewardDialog for the current user with the toolbar title. When
 * the dialog reports success, it builds a custom reward message with the amount and sends it to
 * that target. Failures are ignored, and nothing is started for result.
 */
package io.rong.imkit.module.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.widget.dialog.RewardDialog;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.RongIMConversationActivity;
import io.rong.imkit.conversationprovider.message.SmRewardMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.simple.SimpleSendMediaMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RewardPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_icon_dashang_normal);
    }

    @Override
    public String obtainTitle(Context context) {
        return "打赏";
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension rongExtension) {
        FragmentActivity activity = currentFragment.getActivity();
        String title = "";
        // The title comes from the toolbar only when the host activity is
        // RongIMConversationActivity; otherwise it stays empty.
        if(activity instanceof RongIMConversationActivity){
            title = ((RongIMConversationActivity) activity).getToolBarTitle();
        }
        String uid = rongExtension.getTargetId();
        // Guards the Integer.valueOf below: target ids with any non-digit character get no dialog
        // at all.
        if (TextUtils.isDigitsOnly(uid)) {

            UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
            RewardDialog dialog = new RewardDialog(currentFragment.getContext(), R.style.dialog);
            // Success is handled through the listener below, which sends a chat message, instead
            // of through the dialog's own success popup.
            dialog.setShowSuccessDialog(false);
            dialog.setBtnListener(userSystem, Integer.valueOf(uid), title, new RewardDialog.OnRewardListener() {
                @Override
                public void onSuccess(String rewardMessage, int money) {
                    // Both texts are built the same way, with the amount spliced between #
                    // separators; for money 50 the second #-separated segment is 50 followed by
                    // the coin word.
                    String localNotice = "大师辛苦了,犒劳一下#" + money + "金币#知命金币打赏#金币打赏已到帐，请至账户查看";
                    String msgNoticeStr = "大师辛苦了,犒劳一下#" + money + "金币#知命金币打赏#金币打赏已到帐，请至账户查看";
                    SmRewardMessage rewardMessageObject = new SmRewardMessage(localNotice, msgNoticeStr);
                    // The message is always addressed as PRIVATE to the target id, whatever the
                    // conversation type, and gets the object name "reward" before sending.
                    final Message message = Message.obtain(rongExtension.getTargetId(), Conversation.ConversationType.PRIVATE, rewardMessageObject);
                    message.setObjectName("reward");
                    RongIM.getInstance().sendMessage(message, "打赏消息", "", new SimpleSendMediaMessageCallback());
                }

                @Override
                public void onFailed(Throwable t) {

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
