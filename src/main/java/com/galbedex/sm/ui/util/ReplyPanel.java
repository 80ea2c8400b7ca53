/*
 * Wires a text-and-emoji reply bar found in a page's ques_reply_layout; clicks on the input, the
 * emoji button and the send button all arrive at onClick. Sending posts the input to the target
 * held in replyBean. On code 1 it clears the input, resets the bar and calls both SubmitListener
 * methods, and both the error and the completion paths close the progress dialog. setReplyTemp
 * changes the target, and clear shows the bar with a hint naming that target, so set the target
 * before calling clear.
 */
package com.galbedex.sm.ui.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;

import java.util.Locale;

/**
 * 只有文字和表情的回复栏 (测试详情、擂台详情页底部), 按 ReplyBarController 的做法:
 * 在页面布局中找 ques_reply_layout 里的输入框、表情按钮、表情面板和发送按钮,
 * 把回复发给当前的回复对象 (ReplyTempBean), 发送成功后通知 SubmitListener。
 */
public class ReplyPanel implements View.OnClickListener, ReplyTempHolder {

    /**
     * 发送成功的回调; 页面按自己的习惯实现其中一个方法, 两个都会被调用
     */
    public interface SubmitListener {
        /**
         * Both methods have empty defaults, so an implementer overrides only the one it uses.
         */
        default void onSubmitted() {
        }

        default void onSubmit() {
        }
    }

    private Activity activity;
    private View replyLayout;
    private EditText inputEdit;
    private ImageButton faceButton;
    private Button sendButton;
    private FaceExpressionView faceView;
    /**
     * setReplyTemp ignores null, so this field is never null and getReplyTemp always returns a
     * bean.
     */
    private ReplyTempBean replyBean = new ReplyTempBean();
    private SubmitListener submitListener;
    /**
     * Created on each send and set back to null by dismissProgress.
     */
    private SmProgressDialog progressDialog;

    public ReplyPanel(Activity activity, View contentView) {
        this.activity = activity;
        replyLayout = contentView.findViewById(R.id.ques_reply_layout);
        inputEdit = (EditText) replyLayout.findViewById(R.id.pop_reply_et);
        inputEdit.setOnClickListener(this);
        faceButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_face);
        faceButton.setOnClickListener(this);
        sendButton = (Button) replyLayout.findViewById(R.id.pop_reply_send_btn);
        sendButton.setOnClickListener(this);
        faceView = (FaceExpressionView) replyLayout.findViewById(R.id.pop_reply_face_view);
        faceView.setEditText(inputEdit);
        faceView.setVisibility(View.GONE);
    }

    /**
     * This setter and setOnSubmitListener store the same single listener; the later call wins.
     */
    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setOnSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the input closes the emoji panel and restores the button icon before it brings
        // up the keyboard.
        if (id == R.id.pop_reply_et) {
            faceView.setVisibility(View.GONE);
            faceButton.setImageResource(R.drawable.add_icon_face_selector);
            AppEnvUtil.showSoftInput(inputEdit);
        } else if (id == R.id.pop_reply_face) {
            // 表情面板开关; 打开时收起键盘
            if (faceView.getVisibility() == View.GONE) {
                AppEnvUtil.hideSoftInput(inputEdit);
                faceView.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.add_icon_face_press);
            } else {
                faceView.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.add_icon_face_selector);
            }
        } else if (id == R.id.pop_reply_send_btn) {
            submit();
        }
    }

    private void submit() {
        // With no logged-in user, the page goes to login and nothing is sent.
        if (UserSessionManager.getInstance().getUserSystem() == null) {
            ActivityRoute.goToLoginActivity(activity);
            return;
        }
        String content = inputEdit.getText().toString();
        // Text that is only whitespace is refused, but the untrimmed text is what gets sent, after
        // emojiFilter.
        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        AppEnvUtil.hideSoftInput(inputEdit);
        progressDialog = new SmProgressDialog.Builder(activity).setMessage("正在提交评论...").show();
        // The user id, parent id, stId and toappuser are read from replyBean when the send
        // happens, so the current target at that moment is used.
        NetManagers.getPostModelImpl().addStarsignTarotReply(StringUtils.emojiFilter(content), replyBean.getAppUserId(),
                replyBean.getParentsId(), "", replyBean.getStId(), replyBean.getToappuser(), new ResultUICallback<ReturnJson>(activity) {
                    @Override
                    public void onNext(ReturnJson returnJson) {
                        // code 1 为成功, 其余交给 onError 显示服务器的说明
                        if (returnJson.getCode() == 1) {
                            Toast.makeText(activity, returnJson.getContent(), Toast.LENGTH_SHORT).show();
                            inputEdit.setText("");
                            resetReplyState();
                            if (submitListener != null) {
                                submitListener.onSubmitted();
                                submitListener.onSubmit();
                            }
                        } else {
                            // Passing a failed code through onError closes the dialog the same way
                            // a network error does.
                            onError(new Throwable(returnJson.getContent()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError and onComplete both call dismissProgress, which sets the field
                        // to null, so whichever runs second does nothing.
                        super.onError(e);
                        dismissProgress();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dismissProgress();
                    }
                });
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 收起表情面板和键盘, 输入框失去焦点
     */
    public void resetReplyState() {
        faceView.setVisibility(View.GONE);
        faceButton.setImageResource(R.drawable.add_icon_face_selector);
        inputEdit.clearFocus();
        AppEnvUtil.hideSoftInput(inputEdit);
    }

    /**
     * 换一个回复对象; 换了对象时清掉已输入的文字
     */
    @Override
    public void setReplyTemp(ReplyTempBean replyTemp) {
        // Null is ignored. The same object only refreshes the hint and keeps the typed text, while
        // a different object clears the text and resets the emoji panel. A null user name shows as
        // "null" in the hint.
        if (replyTemp == null) {
            return;
        }
        if (this.replyBean != replyTemp) {
            this.replyBean = replyTemp;
            inputEdit.setText("");
            faceView.reset();
        }
        inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", replyBean.getUserName()));
    }

    @Override
    public ReplyTempBean getReplyTemp() {
        return replyBean;
    }

    /**
     * 显示回复栏, 提示当前回复对象并弹出键盘
     */
    @Override
    public void clear() {
        replyLayout.setVisibility(View.VISIBLE);
        inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", replyBean.getUserName()));
        inputEdit.requestFocus();
        // The keyboard is asked for 100 ms later, after the focus request above.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppEnvUtil.showSoftInput(inputEdit);
            }
        }, 100);
    }
}
