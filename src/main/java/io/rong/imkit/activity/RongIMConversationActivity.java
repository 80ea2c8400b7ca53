/*
 * Opens one IM conversation from a rong-scheme intent Uri. onCreate reads the target id, title,
 * mid, isAssess and conversation type from that Uri, and initViewsAndEvents sets up the toolbar
 * and then decides how to show the chat. If the IM client exists and the intent is not from a
 * push, the conversation fragment is added at once. Otherwise the activity connects first, with
 * the saved token or the app's own token request, and adds the fragment on success. enterFragment
 * builds a conversation Uri from the same fields and hands it to one fragment instance, which also
 * backs the sync and retry actions.
 */
package io.rong.imkit.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppEnvUtil;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMConfig;
import io.rong.imkit.RongIMManager;
import io.rong.imlib.model.Conversation;

import java.util.Locale;
import java.util.Map;

public class RongIMConversationActivity extends BaseActivity {
    /**
     * Created once by enterFragment and null until then, which is why the sync action checks it.
     */
    MyConversationFragment fragment;
    private String targetId;
    private Conversation.ConversationType mConversationType;
    private String title;
    private ImageButton backBtn, searchBtn;
    private TextView loadingTipTv, titleTv;
    /**
     * Raw values of the isAssess and mid query parameters, copied unchanged into the fragment's
     * Uri.
     */
    private String openInputManagerLayer, mid;

    @Override
    public int getLayoutId() {
        return R.layout.rc_rongim_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate runs, so anything the base class's onCreate
        // reaches can already read them.
        Uri uri = getIntent().getData();
        targetId = uri.getQueryParameter("targetId");
        title = uri.getQueryParameter("title");
        mid = uri.getQueryParameter("mid");
        openInputManagerLayer = uri.getQueryParameter("isAssess");
        // The last path segment names the type: a path ending in conversation/private becomes
        // PRIVATE and valueOf returns that enum constant, while a name matching no constant makes
        // valueOf throw IllegalArgumentException.
        String type = uri.getLastPathSegment().toUpperCase(Locale.US);
        mConversationType = Conversation.ConversationType.valueOf(type);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewsAndEvents() {
        backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchBtn = (ImageButton) findViewById(R.id.toolbar_right_ib);
        searchBtn.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.tv_topbar_title);
        loadingTipTv = (TextView) findViewById(R.id.conversation_loading_tip);
        titleTv.setText(title);
        setToolBarRight("同步记录", 11, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    fragment.onSyncHistory();
                }
            }
        });
        isReconnect(getIntent());

        //回话列表列表中昵称为空时请求后台获取
        if (TextUtils.isEmpty(title) || "null".equals(title)) {
            // The lookup runs only with a logged-in user and an all-digit targetId, which is taken
            // as the other user's id; the reply's name replaces the toolbar title through
            // setTitle.
            if (getLoginUser() != null && android.text.TextUtils.isDigitsOnly(targetId)) {
                NetManagers.getModeImpl().getOtherUserById(Integer.parseInt(targetId), getLoginUser().getUserId(), new ResultUICallback<UserSystem>() {
                    @Override
                    public void onNext(UserSystem userSystem) {
                        setTitle(userSystem.getUserName());
                    }
                });
            }
        }
    }

    private void isReconnect(Intent intent) {
        Map<String, Object> values = AppEnvUtil.getSpValues(SmApplication.getInstance(), RongIMConfig.SHEREREFRECE_RONGIM,
                RongIMConfig.SHEREREFRECE_NAME_TOKEN,
                RongIMConfig.SHEREREFRECE_NAME_UID);
        // A token that was never saved stays null, which later sends reconnect down the app's own
        // connect path.
        String token = (String) values.get(RongIMConfig.SHEREREFRECE_NAME_TOKEN);
        if (intent == null || intent.getData() == null) {
            return;
        }
        // Only rong-scheme Uris are handled; any other scheme leaves the screen without a
        // conversation fragment.
        if (intent.getData().getScheme().equals("rong")) {
            // An intent carrying push=true always reconnects before entering, even when the client
            // already exists.
            if (intent.getData().getQueryParameter("push") != null && intent.getData().getQueryParameter("push").equals("true")) {
                reconnect(token);
            } else {
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    enterFragment(mConversationType, targetId);
                } else {
                    reconnect(token);
                }
            }
        }
    }

    private void reconnect(String token) {
        // Connects only when running in the process named after the package; in any other process
        // nothing happens.
        if (getApplicationInfo().packageName.equals(SmApplication.getCurProcessName(getApplicationContext()))) {
            // The fragment is added only from this success callback, so a connection that does not
            // succeed leaves the screen without it.
            RongIMManager.SimpleConnectCallback callback = new RongIMManager.SimpleConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    enterFragment(mConversationType, targetId);
                }
            };
            // 没有保存的token时，走应用自己的取token连接
            if (TextUtils.isEmpty(token)) {
                RongIMManager.getInstance().rongConnect(this, callback);
            } else {
                RongIMManager.getInstance().connect(token, callback);
            }
        }
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        // Later calls, such as the retry in notifyGetInfoBack, reuse the existing fragment and
        // only reset its Uri.
        if (fragment == null) {
            fragment = new MyConversationFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.conversation_layout, fragment, "conversation");
            fragmentTransaction.commit();
        }

        // Example: type PRIVATE and target 123 give the path conversation/private under the rong
        // scheme with the package name as host, plus targetId=123 and the title, mid and isAssess
        // values as query parameters.
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).appendQueryParameter("title", title).appendQueryParameter("mid", mid)
                .appendQueryParameter("isAssess", openInputManagerLayer).build();
        fragment.setUri(uri);
        fragment.setChatOver(openInputManagerLayer);
    }

    public String getToolBarTitle() {
        return title;
    }

    /**
     * Takes a String, so calls with a String resolve to this overload and change the toolbar text
     * view rather than the window title; null keeps the old text.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleTv.setText(title);
        }
    }

    /**
     * On failure the tip becomes a retry link whose click shows the loading text and reruns
     * enterFragment with the same type and target.
     */
    public void notifyGetInfoBack(boolean isOK) {
        if (isOK) {
            loadingTipTv.setVisibility(View.GONE);
        } else {
            loadingTipTv.setText("网络错误，点击重新加载");
            loadingTipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingTipTv.setText("数据加载中...");
                    enterFragment(mConversationType, targetId);
                }
            });
        }
    }

    /**
     * Shows a non-focusable popup below the reply button; a background drawable is set so that
     * outside touches can dismiss it.
     */
    public void showSyncHistoryNotice() {
        View view = LayoutInflater.from(this).inflate(R.layout.pup_notice_message_tip, null);
        PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0));
        View topbar = this.findViewById(R.id.btn_reply);
        mPop.showAsDropDown(topbar);
    }
}
