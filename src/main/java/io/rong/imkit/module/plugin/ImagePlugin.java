/*
 * Adds an image entry to the chat extension panel. onClick records the extension and the
 * conversation type, then opens a system chooser. onActivityResult uses both to send the picked
 * image, so a result is only sent after this instance has handled a click.
 */
package io.rong.imkit.module.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.simple.SimpleSendMediaMessageCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * 发送图片：从相册选一张图片，作为图片消息发给当前会话
 */
public class ImagePlugin implements IPluginModule {
    /**
     * Request code that ties the chooser's result back to this plugin; it must not clash with
     * other request codes the fragment uses.
     */
    private static final int REQUEST_PICK_IMAGE = 1201;
    private RongExtension mRongExtension;
    private Conversation.ConversationType conversationType;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mRongExtension = extension;
        // A fragment that is not a ConversationFragment falls back to a private conversation.
        conversationType = currentFragment instanceof ConversationFragment
                ? ((ConversationFragment) currentFragment).getConversationType() : Conversation.ConversationType.PRIVATE;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        currentFragment.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes, missing data and a missing extension are all
        // ignored without a message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null && mRongExtension != null) {
            Message message = Message.obtain(mRongExtension.getTargetId(), conversationType, ImageMessage.obtain(data.getData()));
            // The send result is only logged, through SimpleSendMediaMessageCallback.
            RongIM.getInstance().sendMessage(message, "[图片]", null, new SimpleSendMediaMessageCallback());
        }
    }
}
