/*
 * Wraps the RongIM SDK for the app: it initializes the SDK, connects the logged-in user, relays
 * messages and opens chat screens. RongInit calls RongIM.init and then registers the user-info
 * provider, the send and receive listeners, the extension panel, the click behaviour and the
 * connection-status listener. rongConnect fetches a token from the app's server through
 * GetTokenCallback and passes it to connect. If the token request fails, it retries every five
 * seconds, and connectSub holds the pending retry. Each sent message is mirrored to the app's
 * server with a numeric type code, and received messages raise a prompt dialog plus app
 * broadcasts. The screen-opening methods first check RongContext and re-run RongInit when it is
 * missing, instead of opening anything.
 */
package io.rong.imkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.net.interceptor.UploadTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.comment.util.AppEnvUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.activity.RongIMConversationActivity;
import io.rong.imkit.conversationprovider.PrivateConversationProvider;
import io.rong.imkit.conversationprovider.RewardContainerItemProvider;
import io.rong.imkit.conversationprovider.TipsContainerItemProvider;
import io.rong.imkit.conversationprovider.message.SmRewardMessage;
import io.rong.imkit.conversationprovider.message.SmTipsMessage;
import io.rong.imkit.module.MyExtensionModule;
import io.rong.imkit.net.IMKitNetManager;
import io.rong.imkit.simple.SimpleSendMediaMessageCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance, but most fields are static, so the current user, the last connect error,
 * the token callback and the retry handle are shared process-wide whichever reference is used.
 */
public class RongIMManager {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static RongIMManager manager;

    /**
     * 与融云服务器的连接状态
     */
    private static RongIMClient.ErrorCode rongIMerrorCode;
    /**
     * Set by rongConnect from the session. GetTokenCallback, getTokenAndConnect and the user-info
     * provider all read it, so they rely on rongConnect having found a logged-in user first.
     */
    private static UserSystem me;
    /**
     * Holds the most recent notification dialog so that it can be dismissed before a new one is
     * shown. This keeps at most one prompt on screen at a time.
     */
    private SmDefaultDialog notifyDialog;
    /**
     * Reused across token retries and set back to null after a successful connection, so the next
     * getTokenAndConnect builds a fresh one.
     */
    private static GetTokenCallback getTokenCallback;
    /**
     * Disposable of the pending five-second token retry scheduled in GetTokenCallback.onError.
     * connect disposes it, so a direct connect cancels a scheduled retry.
     */
    private static Disposable connectSub;

    private RongIMManager() {

    }

    /**
     * Double-checked lazy creation. The lock taken is UserSessionManager.class, not this class.
     */
    public static RongIMManager getInstance() {
        if (manager == null) {
            synchronized (UserSessionManager.class) {
                if (manager == null) {
                    manager = new RongIMManager();
                }
            }
        }
        return manager;
    }

    /**
     * Null before any connect attempt and after any success, because
     * SimpleConnectCallback.onSuccess clears it. After a failure it holds the last ErrorCode
     * passed to SimpleConnectCallback.onError.
     */
    public RongIMClient.ErrorCode getRongIMerrorCode() {
        return rongIMerrorCode;
    }

    /**
     * Writes the static field, so the value is seen through every reference to the manager.
     */
    public void setRongIMerrorCode(RongIMClient.ErrorCode rongIMerrorCode) {
        this.rongIMerrorCode = rongIMerrorCode;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void RongInit(final Context context) {
        // The background step does no work and just returns true. All setup happens in onNext once
        // the task delivers that value, so RongInit returns before the SDK is initialized.
        new BackgroundTask<Boolean>() {
            @Override
            public Boolean doSomethingBackground() {
                return true;
            }

            @Override
            public void onNext(Boolean o) {
                // RongIM.init runs before any provider, listener, extension module or message type
                // is registered below.
                RongIM.init(context);
                setUserInfoToRongIM();
                setOnReceiveMessageListener();
                setSendMessageListener();
                setMyExtensionModule();
                setConversationBehaviorListener();
                setConnectionStatusListener();
            }
        }.execute();
    }
    /**
     * 调用该方法 可以建立于融云的连接
     */
    public void rongConnect(Context context) {
        // Passes a null callback. connect later replaces it with a plain SimpleConnectCallback for
        // the SDK, while the token step itself notifies nobody.
        rongConnect(context,null);
    }
    /**
     * 调用该方法 可以建立于融云的连接
     */
    public void rongConnect(Context context,SimpleConnectCallback callback) {
        // Refreshes the shared user on every call. With no logged-in user the method returns after
        // logging, without fetching a token and without calling the callback.
        me = UserSessionManager.getInstance().getUserSystem();
        if (me == null) {
            Logger.t("rongIM").d("当前没有登录用户信息，无法融云初始化");
            return;
        }
        getTokenAndConnect(callback);
    }

    /**
     * 融云退出登录
     */
    public void logout() {
        try {
            RongIM.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 替换默认的扩展面板
     */
    private void setMyExtensionModule() {
        // Looks for the first DefaultExtensionModule and swaps it for MyExtensionModule. If the
        // list is null or holds no default module, nothing is swapped, but the custom message
        // types below are still registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }

        // Registers the reward and tips message types, each with its item provider. The send and
        // receive listeners in this class handle these same two content classes.
        RongIM.registerMessageType(SmRewardMessage.class);
        RongIM.registerMessageTemplate(new RewardContainerItemProvider());
        RongIM.registerMessageType(SmTipsMessage.class);
        RongIM.registerMessageTemplate(new TipsContainerItemProvider());
    }

    /**
     * 消息界面的点击事件监听
     */
    private void setConversationBehaviorListener() {
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // The action string is the package name plus a fixed suffix. Only all-digit user
                // ids start the activity, with the id passed as an int extra "otherUserId". The
                // method returns true whether or not an activity was started.
                Intent intent = new Intent(context.getPackageName() + ".action.UserInfoActivity");
                String userId = userInfo.getUserId();
                if (TextUtils.isDigitsOnly(userId)) {
                    // Integer.valueOf throws NumberFormatException for a digit string above the
                    // int range, e.g. "3000000000", and also for an empty id, since
                    // TextUtils.isDigitsOnly("") is true.
                    intent.putExtra("otherUserId", Integer.valueOf(userId).intValue());
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // This callback and the three below return false, leaving those events to the
                // SDK's own handling.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    /**
     * 设置用户信息
     */
    private void setUserInfoToRongIM() {
        // The provider always returns null at once. For an all-digit id it asks the app's server
        // for that user and later pushes the result into the SDK with refreshUserInfoCache, so
        // names and portraits appear once the reply arrives. Non-numeric ids are never resolved
        // here.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                if (TextUtils.isDigitsOnly(s)) {
                    // The second argument is the logged-in user's id taken from the shared me
                    // field.
                    NetManagers.getModeImpl().getOtherUserById(Integer.parseInt(s), me.getUserId(), new ResultUICallback<UserSystem>() {
                        @Override
                        public void onNext(UserSystem userSystem) {
                            // An empty portrait address is replaced by a fixed default image
                            // address, the same fallback used after connecting.
                            String userHeadUrl = HttpStringUtil.getImageRealUrl(userSystem.getUserHeadUrl());
                            if (TextUtils.isEmpty(userHeadUrl)) {
                                userHeadUrl = "http://test.example/sm/upload/icon_default.png";
                            }
                            Logger.t("rongIM").d("用户ID：" + userSystem.getUserId() + "\n用户名:" + userSystem.getUserName() + "\n用户头像：" + userHeadUrl);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(userSystem.getUserId()), userSystem.getUserName(), Uri.parse(userHeadUrl)));

                        }
                    });
                }
                return null;
            }
        }, true);
    }

    private void getTokenAndConnect(SimpleConnectCallback callback) {
        if (getTokenCallback == null) {
            getTokenCallback = new GetTokenCallback();
        }
        getTokenCallback.setCallBack(callback);
        // The token request reports to the shared GetTokenCallback, so the result arrives in its
        // onNext or onError.
        NetManagers.getModeImpl().getRongIMToken(me.getUserId(), getTokenCallback.unShowDefaultMessage());
    }

    /**
     * 融云获取Token
     */
    private class GetTokenCallback extends ResultUICallback<ReturnJson> {
        /**
         * Caller's callback for the current attempt. getTokenAndConnect overwrites it on every
         * call, and the automatic retries overwrite it with null.
         */
        private SimpleConnectCallback callBack;
        @Override
        public void onNext(ReturnJson returnJson) {
            // Token and uid are saved under the "rongIM" environment key before the emptiness
            // check, so an empty token is saved as well.
            Map<String, String> map = new ArrayMap<>();
            map.put("token", returnJson.getContent());
            map.put("uid", String.valueOf(me.getUserId()));
            AppEnvUtil.saveEnv(SmApplication.getInstance(), "rongIM", map);


            // An empty token goes through onError, so it reports a failure and schedules a retry
            // just like a failed request.
            if (TextUtils.isEmpty(returnJson.getContent())) {
                onError(new ReturnJsonCodeException("token is null"));
            } else {
                // This inner callback only overrides onSuccess. A token error or connection error
                // from the SDK is therefore only logged and recorded by SimpleConnectCallback; it
                // does not reach callBack and schedules no retry.
                RongIMManager.this.connect(returnJson.getContent(), new SimpleConnectCallback(){
                    @Override
                    public void onSuccess(String s) {
                        // super.onSuccess clears the shared error code, so getRongIMerrorCode
                        // returns null from here on.
                        super.onSuccess(s);
                        //融云连接成功
                        final String userHeadUrl = HttpStringUtil.getImageRealUrl(me.getUserHeadUrl());
                        Uri uri = Uri.parse(TextUtils.isEmpty(userHeadUrl) ? "http://test.example/sm/upload/icon_default.png" : userHeadUrl);
                        UserInfo userInfo = new UserInfo(String.valueOf(me.getUserId()), me.getUserName(), uri);
                        // Sets the logged-in user as the SDK's current user, then registers
                        // PrivateConversationProvider. This runs again on every successful
                        // connect.
                        RongIM.getInstance().setCurrentUserInfo(userInfo);
                        RongIM.getInstance().registerConversationTemplate(new PrivateConversationProvider());
                        if (callBack != null) {
                            callBack.onSuccess("连接成功");
                        }
                        // Dropping the shared callback makes the next getTokenAndConnect build a
                        // new one, so a later rongConnect does not reuse this instance.
                        getTokenCallback = null;
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e) {
            // Whatever the cause, the caller sees RC_DISCONN_EXCEPTION. A retry is then scheduled
            // five seconds later, and it repeats after each further failure until a token request
            // succeeds or connect disposes the pending retry.
            super.onError(e);
            Logger.t("RongLog").d("融云连接失败：" + e.getMessage());
            if (callBack != null) {
                callBack.onError(RongIMClient.ErrorCode.RC_DISCONN_EXCEPTION);
            }
            BackgroundTask2<Integer> task2 = new BackgroundTask2<Integer>(5, TimeUnit.SECONDS) {
                @Override
                public Integer doSomethingBackground() {
                    return 0;
                }

                @Override
                public void onNext(Integer integer) {
                    // The retry passes null, which clears callBack. A caller whose first attempt
                    // failed is therefore not told about a later success.
                    RongIMManager.this.getTokenAndConnect(null);
                }
            };
            connectSub = task2.getDisposable();
            task2.execute();
        }

        void setCallBack(SimpleConnectCallback callBack) {
            this.callBack = callBack;
        }
    }

    /**
     * True only for the CONNECTED status. Any other status, such as connecting or disconnected,
     * gives false.
     */
    public boolean isConnected() {
        return RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /**
     * 融云连接操作
     *
     * @param token    融云连接的Token
     * @param callback 连接成功后的回调 可为空
     */
    public void connect(@NonNull String token, @Nullable final SimpleConnectCallback callback) {
        // A null callback is replaced so the SDK always gets one that records errors in the shared
        // error code.
        SimpleConnectCallback connectCallback = callback;
        if (connectCallback == null) {
            connectCallback = new SimpleConnectCallback();
        }
        // Cancels a pending token retry so it cannot start a second connect after this one.
        if (connectSub != null) {
            connectSub.dispose();
            connectSub = null;
        }
        RongIM.connect(token, connectCallback);
    }

    /**
     * 设置融云的连接状态监听
     */
    private void setConnectionStatusListener() {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                // Only the status's int value is forwarded through BaseConfig. The manager keeps
                // no connection state of its own from this listener.
                BaseConfig.sendRongIMConnectionStatusChanged(connectionStatus.getValue());
            }
        });
    }

    /**
     * 设置发送消息时触发的监听回调
     */
    private void setSendMessageListener() {
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                String senderUserId = message.getSenderUserId();
                String targetId = message.getTargetId();
                Logger.t("RongLog").d("消息发送前---->  SenderUserId:" + senderUserId + ",\nTargetId:" + targetId);
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                String senderUserId = message.getSenderUserId();
                String targetId = message.getTargetId();
                Logger.t("RongLog").d("消息发送后---->  SenderUserId:" + senderUserId + ",\nTargetId:" + targetId);
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof TextMessage) {
                    String content = ((TextMessage) messageContent).getContent();
                    IMKitNetManager.getInstance().sendMessageToServer(0, content, null, null, senderUserId, targetId, 0, null);
                } else if (messageContent instanceof ImageMessage) {
                    postImageMessageToServer((ImageMessage) messageContent, senderUserId, targetId);
                } else if (messageContent instanceof VoiceMessage) {
                    postVoiceMessageToServer((VoiceMessage) messageContent, senderUserId, targetId);
                } else if (messageContent instanceof SmRewardMessage) {
                    // Both texts are joined with "#message#", so contentToMe "A" and
                    // contentToOther "B" are sent as "A#message#B". Tips messages below use the
                    // same layout.
                    String content = ((SmRewardMessage) messageContent).getContentToMe() + "#message#" + ((SmRewardMessage) messageContent).getContentToOther();
                    IMKitNetManager.getInstance().sendMessageToServer(3, content, null, null, senderUserId, targetId, 0, null);
                } else if (messageContent instanceof SmTipsMessage) {
                    String content = ((SmTipsMessage) messageContent).getContentToMe() + "#message#" + ((SmTipsMessage) messageContent).getContentToOther();
                    IMKitNetManager.getInstance().sendMessageToServer(4, content, null, null, senderUserId, targetId, 0, null);
                }
                return false;
            }
        });
    }

    /**
     * 上传语音消息
     *
     * @param messageContent
     * @param fid
     * @param tid
     */
    private void postVoiceMessageToServer(final VoiceMessage messageContent, final String fid, final String tid) {
        // Resolves a file path from the voice URI and uploads it with the audio suffix. On
        // success, type 2 is posted with the duration and the resolved URL. On failure, type 2 is
        // posted with an empty string as the fourth argument and the fixed failure text "上传失败" as
        // the last argument.
        new BackgroundTask<String>() {
            @Override
            public String doSomethingBackground() {
                String fileFromUri = BitmapUtil.getFilePathFromUri(SmApplication.getInstance(), messageContent.getUri());
                UploadTask task = new UploadTask(UploadTask.audioSuffix, fileFromUri, new UploadTask.UploadCallback() {
                    @Override
                    public void onsucces(String url) {
                        String imageUrl = HttpStringUtil.getImageRealUrl(url);
                        IMKitNetManager.getInstance().sendMessageToServer(2, "", null, null, fid, tid, messageContent.getDuration(), imageUrl);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        IMKitNetManager.getInstance().sendMessageToServer(2, "", null, "", fid, tid, messageContent.getDuration(), "上传失败");
                    }
                });
                // Thread.run, unlike start, runs the upload on the current background thread, so
                // doSomethingBackground returns only after the task's run method finishes.
                new Thread(task).run();
                return null;
            }

            @Override
            public void onNext(String o) {

            }
        }.execute();
    }

    /**
     * 上传图片消息
     *
     * @param messageContent
     * @param fid
     * @param tid
     */
    private void postImageMessageToServer(final ImageMessage messageContent, final String fid, final String tid) {

        new BackgroundTask<String>() {
            @Override
            public String doSomethingBackground() {
                // Uses the image's local URI. If no file path can be resolved, nothing is uploaded
                // or mirrored. If the upload fails, the error is only logged and nothing is
                // mirrored either.
                Uri uri = messageContent.getLocalUri();
                String filePath = BitmapUtil.getFilePathFromUri(SmApplication.getInstance(), uri);
                if (!TextUtils.isEmpty(filePath)) {
                    UploadManager.UploadItem uploadItem = new UploadManager.UploadItem(filePath, ".jpg") {
                        @Override
                        protected void uploadSuccess(String url) {
                            String ssurl = HttpStringUtil.getImageRealUrl(url);
                            String hdurl = HttpStringUtil.getHDImageRealUrl(url);
                            // Type 1 carries two URLs built from the same upload: the standard one
                            // from getImageRealUrl and the HD one from getHDImageRealUrl.
                            IMKitNetManager.getInstance().sendMessageToServer(1, "", ssurl, hdurl, fid, tid, 0, null);
                        }

                        @Override
                        protected void uploadError(Throwable e) {
                            Logger.t("rongIM").d(e.getMessage());
                        }
                    };
                    uploadItem.execute();
                }
                // The path, which may be null or empty, is returned only so onNext can log it.
                return filePath;
            }

            @Override
            public void onNext(String url) {
                Logger.t("rongIM").d("上传的图片：" + url);
            }
        }.execute();

    }

    /**
     * 为融云设置消息监听
     */
    private void setOnReceiveMessageListener() {
        // Sorts incoming messages into three branches. Messages from the fixed customer-service
        // sender id that arrive outside a CUSTOMER_SERVICE conversation are moved into one.
        // Messages from that same id already inside such a conversation only get default user
        // info. All other messages raise a prompt. Every message then triggers the broadcasts
        // below.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                Logger.t("RongLog").d("收到消息：" + message);
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("KEFU149025316232107")
                        && Conversation.ConversationType.CUSTOMER_SERVICE != message.getConversationType()) {
                    // Clears unread state and removes the conversation the message arrived in,
                    // with null callbacks, so neither outcome is observed.
                    RongIMClient.getInstance().clearMessagesUnreadStatus(message.getConversationType(), message.getTargetId(), null);
                    RongIMClient.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
                    // Mutates the received message's type and user info before copying its content
                    // into a CUSTOMER_SERVICE conversation under the same target and sender.
                    message.setConversationType(Conversation.ConversationType.CUSTOMER_SERVICE);
                    UserInfo userInfo = new UserInfo(message.getSenderUserId(), "知命客服", Uri.EMPTY);
                    message.getContent().setUserInfo(userInfo);
                    // The insert is asynchronous and its outcome is only logged. The dialog below
                    // is shown without waiting for it.
                    RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE,
                            message.getTargetId(), message.getSenderUserId(), new Message.ReceivedStatus(8),
                            message.getContent(), new RongIMClient.ResultCallback<Message>() {
                                @Override
                                public void onSuccess(Message o) {
                                    Logger.d("融云：后台发送客服消息，保存为ConversationType.CUSTOMER_SERVICE成功");
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Logger.d("融云：后台发送客服消息，保存为ConversationType.CUSTOMER_SERVICE失败");
                                }
                            });
                    // A prompt appears only when a top activity exists and it is not
                    // RongIMConversationActivity. The dialog is built through runOnUiThread on
                    // that activity.
                    final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    if (activity != null && !(activity instanceof RongIMConversationActivity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses any previous prompt so only the newest one stays on
                                // screen.
                                if (notifyDialog != null) {
                                    notifyDialog.dismiss();
                                }
                                notifyDialog = new SmDefaultDialog.Builder(activity).setTitle("客服消息").setMessage("您收到一条客服推送消息.").setNegativeButton("朕不想看", null)
                                        .setPositiveButton("查看", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int position) {
                                                dialog.dismiss();
                                                // Opens the message screen with openlist=1 and
                                                // without FLAG_ACTIVITY_NEW_TASK, using the activity
                                                // that showed the dialog.
                                                startMyMessageActivity(activity, true, false);
                                            }
                                        }).show();
                            }
                        });
                    }
                } else if (TextUtils.equals(message.getSenderUserId(), "KEFU149025316232107")) {
                    // Fills in the fixed customer-service display name with an empty portrait only
                    // when the content carries no user info, so existing info is kept.
                    if (message.getContent().getUserInfo() == null) {
                        UserInfo userInfo = new UserInfo(message.getSenderUserId(), "知命客服", Uri.EMPTY);
                        message.getContent().setUserInfo(userInfo);
                    }
                } else {
                    // Every other sender gets the same prompt flow as the first branch, with a
                    // generic title and text.
                    final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    if (activity != null && !(activity instanceof RongIMConversationActivity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (notifyDialog != null) {
                                    notifyDialog.dismiss();
                                }
                                notifyDialog = new SmDefaultDialog.Builder(activity).setTitle("消息").setMessage("您收到一条消息.").setNegativeButton("朕不想看", null)
                                        .setPositiveButton("查看", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int position) {
                                                dialog.dismiss();
                                                startMyMessageActivity(activity, true, false);
                                            }
                                        }).show();
                            }
                        });
                    }
                }
                // The unread broadcast is sent for every received message in all three branches.
                // Reward messages also trigger the user-value broadcast. Returning false ends the
                // listener.
                BaseConfig.sendUnreadMessageBroadcast(SmApplication.application);
                if (message.getContent() instanceof SmRewardMessage) {
                    BaseConfig.sendUserValueChangeBroadcast(SmApplication.application);
                }
                return false;
            }
        });
    }

    /**
     * 跳转到聊天记录列表
     *
     * @param context
     */
    public void startRongIMConversationList(Context context) {
        // A null RongContext is treated as the SDK not being initialized. RongInit is started
        // asynchronously, a notice tells the user to retry, and no list is opened on this call.
        if (RongContext.getInstance() == null) {
            getInstance().RongInit(context);
            new SmDefaultDialog.Builder(context).setMessage("对话组件已断开，正在重连（请检查您的网络是否可用）,请稍后重试...").showPositiveButton(false)
                    .setNegativeButton("知道了", null).show();
            return;
        }
        RongIM.getInstance().startSubConversationList(context, Conversation.ConversationType.PRIVATE);
    }

    public void startMyMessageActivity(Context context, boolean isOpenList, boolean newTask) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "11")

                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.CHATROOM.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "11")
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "11")
                .appendQueryParameter("openlist", isOpenList ? "1" : "0")
                .build();

        // The implicit action is the package name plus ".action.MyMessageNewActivity". Android
        // requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which is what
        // newTask is for.
        Intent intent = new Intent(context.getPackageName() + ".action.MyMessageNewActivity", uri);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * 开始聊天
     *
     * @param context
     * @param targetId
     * @param title
     */
    public void startPrivateConversation(Context context, String targetId, String title) {
        // Same guard as startRongIMConversationList: when the SDK is not initialized, it
        // re-initializes, shows a notice and returns without opening a chat.
        if (RongContext.getInstance() == null) {
            getInstance().RongInit(context);
            new SmDefaultDialog.Builder(context).setMessage("对话组件已断开，正在重连（请检查您的网络是否可用）,请稍后重试...").showPositiveButton(false)
                    .setNegativeButton("知道了", null).show();
            return;
        }
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * 开始聊天
     *
     * @param context
     * @param targetId
     * @param market_id
     * @param title
     */
    public void startPrivateConversation(Context context, String targetId, String market_id, String title, String assess) {
        // When RongContext is null, the argument checks below are skipped, so a null context or
        // empty targetId throws only once the SDK exists.
        if (RongContext.getInstance() == null) {
            getInstance().RongInit(context);
            new SmDefaultDialog.Builder(context).setMessage("对话组件已断开，正在重连（请检查您的网络是否可用）,请稍后重试...").showPositiveButton(false)
                    .setNegativeButton("知道了", null).show();
        } else {
            // A null, empty or literal "null" assess becomes "1". For example, "null" becomes "1"
            // while "0" stays "0".
            assess = TextUtils.isEmpty(assess) ? "1" : assess;
            assess = assess.equals("null") ? "1" : assess;
            if (context == null || TextUtils.isEmpty(targetId)) {
                throw new IllegalArgumentException();
            }
            // The conversation-type path segment is the PRIVATE type name in lower case.
            String cid = Conversation.ConversationType.PRIVATE.getName().toLowerCase();

            // The authority here is the process name, whereas startMyMessageActivity uses the
            // package name. The URI is delivered as the data of an explicit intent to
            // RongIMConversationActivity.
            Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("conversation").appendPath(cid)
                    .appendQueryParameter("targetId", targetId)
                    .appendQueryParameter("title", title)
                    .appendQueryParameter("isAssess", assess)
                    .appendQueryParameter("mid", market_id).build();
            Intent intent = new Intent(context, RongIMConversationActivity.class);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * 开始与客服对话
     *
     * @param context
     */
    public void startCustomerServiceChat(Context context) {
        // Same re-initialize-and-notify guard as the other screen-opening methods.
        if (RongContext.getInstance() == null) {
            getInstance().RongInit(context);
            new SmDefaultDialog.Builder(context).setMessage("对话组件已断开，正在重连（请检查您的网络是否可用）,请稍后重试...").showPositiveButton(false)
                    .setNegativeButton("知道了", null).show();
        } else {
            // 当前用户信息
            CSCustomServiceInfo.Builder builder = new CSCustomServiceInfo.Builder();


            String title = "小知";
            UserSystem user = UserSessionManager.getInstance().getUserSystem();
            CSCustomServiceInfo info;
            // With no session user, only a fixed nickname is sent. Otherwise gender (from the
            // numeric sex as a string), names, login name, phone and resolved portrait URL are
            // filled in.
            if (user == null) {
                info = builder.nickName("知命小服").build();
            } else {
                info = builder.gender(String.valueOf(user.getSex()))
                        .nickName(user.getUserName())
                        .loginName(user.getLoginName())
                        .mobileNo(user.getTelephone())
                        .name(user.getUserName())
                        .portraitUrl(HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()))
                        .build();
            }
            // Any exception from opening the customer-service chat is turned into a short toast
            // instead of being propagated.
            try {
                RongIM.getInstance().startCustomerServiceChat(context, "KEFU149025316232107", title, info);
            } catch (Exception e) {
                Toast.makeText(context, "打开客服错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 向大师会话框中发生开始聊天指导消息
     *
     * @param targetId
     * @param master
     */
    public void sendStartChatMessageToChatRoom(String targetId, String master, String me, int appraiseStatus) {
        // An appraiseStatus of 0 sends nothing; any other value sends the tips message.
        if (appraiseStatus == 0) return;
        String contentToOther;
        String contentToMe;
        UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
        // The wording depends on the session user's appraiseType. A value of 1 uses the first pair
        // of texts; any other value, or no session user, uses the second. Each message carries
        // separate texts for the other party and for this side.
        if (userSystem != null && userSystem.getAppraiseType() == 1) {
            contentToOther = master + " 预约了您，现在可以开始聊天了\n注意：知命不允许用户和大师之间互留联系方式哦";
            contentToMe = "已为您预约到 " + me + " 大师，现在可以开始聊天了。\n注意：知命不允许用户和大师之间互留联系方式哦";
        } else {
            contentToOther = "已为您预约到 " + master + " 大师，现在可以开始聊天了。\n注意：知命不允许用户和大师之间互留联系方式哦";
            contentToMe = me + " 预约了您，现在可以开始聊天了\n注意：知命不允许用户和大师之间互留联系方式哦";
        }

        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                new SmTipsMessage(contentToOther, contentToMe));
        // Sending passes through the send listener, so onSent also mirrors this message to the
        // app's server as type 4 tips content.
        RongIM.getInstance().sendMessage(message, "预约消息", null, new SimpleSendMediaMessageCallback());
    }

    /**
     * 向大师会话框中发生结束聊天指导消息
     *
     * @param targetId
     * @param me
     * @param fromName
     */
    public void sendStopChatMessageToChatRoom(String targetId, String master, String me, String fromName) {
        String contentToOther;
        String contentToMe;
        // fromName is inserted through %1s into both texts, and me is prefixed to the text for
        // this side.
        contentToOther = String.format(Locale.CHINESE, "您已经评价大师，%1s 订单结束。感谢您使用知命亲测服务", fromName);
        contentToMe = me + String.format(Locale.CHINESE, " 已经评价大师，%1s 订单结束。大师辛苦了", fromName);

        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                new SmTipsMessage(contentToOther, contentToMe));
        RongIM.getInstance().sendMessage(message, "预约消息", null, new SimpleSendMediaMessageCallback());
    }

    public void sendUserUpdateServiceNotice(String targetId, String me, String masterName) {
        String contentToMe = "您已将[试算服务]升级为[亲测服务]。祝您有个愉快的测算";
        String contentToOther = me + " 已经将[试算服务]升级为[亲测服务]。老师请在[我]-[订单]中查看新订单。本试测已结束";
        // contentToMe is passed as the first SmTipsMessage argument and contentToOther as the
        // second, whereas the two methods above pass contentToOther first.
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                new SmTipsMessage(contentToMe, contentToOther));
        RongIM.getInstance().sendMessage(message, "亲测服务升级", null, new SimpleSendMediaMessageCallback());
    }

    /**
     * 融云连接的回调
     */
    public static class SimpleConnectCallback extends RongIMClient.ConnectCallback {

        /**
         * A rejected token is only logged here and does not change the shared error code.
         */
        @Override
        public void onTokenIncorrect() {
            Logger.t("RongLog").d("token错误");
        }

        /**
         * Clears the shared error code. Subclasses that override onSuccess must call super to keep
         * getRongIMerrorCode accurate, as the token callback does.
         */
        @Override
        public void onSuccess(String s) {
            Logger.t("RongLog").d("融云连接成功");
            rongIMerrorCode = null;
        }

        /**
         * Records the code for getRongIMerrorCode before logging it.
         */
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            rongIMerrorCode = errorCode;
            Logger.t("RongLog").d("融云连接失败：" + errorCode.getMessage());
        }
    }


}
