/*
 * Final screen after a question is posted, showing one line of text with two tappable phrases.
 * initViewsAndEvents only keeps the view root; the text is built on first visibility. The first
 * phrase closes the activity, and the second broadcasts that asking finished and opens
 * UserQuesActivity with the current UserSystem.
 */
package com.galbedex.sm.ui.views.ques;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.views.base.BaseLazyFragment;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;

public class PostSuccessFragment extends BaseLazyFragment {

    private View rootView;

    public PostSuccessFragment() {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_que_ask_third;
    }

    @Override
    protected void initViewsAndEvents(View parentView) {
      // Kept so that onFirstUserVisible can look up the text view later.
      rootView=parentView;

    }

    @Override
    protected void onFirstUserVisible() {
        TextView tv = (TextView) rootView.findViewById(R.id.tv_intent);

        String action1=getResources().getString(R.string.intent_after_post_suc1);
        SpannableString spannableString = new SpannableString(action1);
        // The span runs from index 4 to the end of the first string, so its first four characters
        // stay plain.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getActivity().finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_32));
                ds.setTextSize(DensityUtil.toPx(getContext(),16));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 4, action1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        action1=getResources().getString(R.string.intent_after_post_suc2);
        spannableString = new SpannableString(action1);
        // In the second string only indices 1 to 4 are tappable, because the end index 5 is
        // exclusive.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // The broadcast is sent before UserQuesActivity starts; the current activity is
                // not finished.
                broadcastAskFinished();
                Intent intent = new Intent(getContext(),UserQuesActivity.class);
                intent.putExtra("UserSystem", UserSessionManager.getInstance().getUserSystem());

                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_32));
                ds.setTextSize(DensityUtil.toPx(getContext(),16));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it, the styled phrases
        // would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.append("。\n问题解决后，记得[采纳]最满意的回答哦~");
        mUser = UserSessionManager.getInstance().getUserSystem();
    }


    /*发送提问完成后的广播*/
    private void broadcastAskFinished() {
        BaseConfig.sendUserAfterAskQuestion(getContext());
    }

}
