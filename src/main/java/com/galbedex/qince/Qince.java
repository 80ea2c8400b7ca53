/*
 * Static entry points that open the master chat, order list, order detail and setting activities,
 * and that decide whether a chat goes to an instant-messaging conversation or to
 * MasterChatActivity. The checkCanChatOrOrder overloads share one path. Each reads the logged-in
 * user from UserSessionManager and stops on a self-chat or when the user's appraise type is 1. It
 * then shows a blocking progress dialog, asks ManagerRegistry.isChatting, and branches on the
 * stored code in _onFinished. loadOrderTabList caches fetched tab types in UserSessionManager, and
 * injectRouteInfo maps BaseConfig route keys to activity classes for Router.
 */
package com.galbedex.qince;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.SmUserDynamicsReplyJson;
import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.qince.views.MasterChatActivity;
import com.galbedex.qince.views.MasterMyOrderListActivity;
import com.galbedex.qince.views.MyOrderDetailActivity;
import com.galbedex.qince.views.OneTimeTestingSettingActivity;

import io.rong.imkit.RongIMManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Holds no state; every member is static and reads the current user from UserSessionManager at
 * call time.
 */
public class Qince {

    /**
     * Passes uid and name as extras with no login or self checks; the chat-or-order paths below
     * call it whenever isChatting yields a code other than 1.
     */
    public static void openMasterChatActivity(Context context, Integer uid, String username) {
        Intent intent = new Intent(context, MasterChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", username);
        context.startActivity(intent);
    }


    /**
     * Opens MasterChatActivity with the whole master object only after four guards pass; each
     * failed guard shows a toast or the login screen and returns without starting anything.
     */
    public static void openMasterChatActivity(Context context, UserSystem master) {
        UserSystem currentUser = UserSessionManager.getInstance().getUserSystem();
        // No session means no logged-in user, so the login screen is shown instead.
        if (currentUser == null) {
            com.galbedex.base.views.ActivityRoute.goToLoginActivity(context);
            return;
        } else if (master.getUserId() == currentUser.getUserId()) {
            Toast.makeText(context, "您不能约聊自己", Toast.LENGTH_SHORT).show();
            return;
        } else if (currentUser.getAppraiseType() == 1) {
            // Appraise type 1 marks the current user as a master, and a master may not start this
            // chat.
            Toast.makeText(context, "您是大师，不能约聊大师", Toast.LENGTH_SHORT).show();
            return;
        }

        List<SmMasterType> smMasterTypeList = master.getSmMasterTypeList();
        // A master with a null or empty type list has no service to choose, so the screen is not
        // opened.
        if (smMasterTypeList == null || smMasterTypeList.isEmpty()) {
            Toast.makeText(context, master.getUserName() + " 大师暂无亲测服务", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, MasterChatActivity.class);
        intent.putExtra("master", master);
        context.startActivity(intent);
    }

    /**
     * Also passes the chosen type under selectedtype, and skips every guard of the overload above.
     */
    public static void openMasterChatActivity(Context context, UserSystem master, SmMasterType type) {
        Intent intent = new Intent(context, MasterChatActivity.class);
        intent.putExtra("master", master);
        intent.putExtra("selectedtype", type);
        context.startActivity(intent);
    }


    /**
     * tabs must be an ArrayList at runtime, since it is cast for putParcelableArrayListExtra, and
     * must not be null whenever selectedTabId is not -1.
     */
    public static void openMasterMyOrderListActivity(Context context, List<MasterQuestionType> tabs, int selectedTabId) {
        Intent intent = new Intent(context, MasterMyOrderListActivity.class);
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) tabs);

        // The type id of the selected tab, or -1 when it is not among the tabs
        int position = -1;
        // Example: tabs with type ids 3, 5 and 7 and selectedTabId 5 give position 5;
        // selectedTabId 9 or -1 leaves -1. The loop stops at the first match, so duplicate ids
        // give the same result.
        if (selectedTabId != -1) {
            Iterator<MasterQuestionType> iterator = tabs.iterator();
            while (iterator.hasNext()) {
                MasterQuestionType masterQuestionType = iterator.next();
                if (masterQuestionType.getTypeId() == selectedTabId) {
                    position = masterQuestionType.getTypeId();
                    break;
                }
            }
        }

        intent.putExtra("position", position);
        context.startActivity(intent);
    }


    public static void openMyOrderDetailActivity(Context context, Integer orderId) {
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra("mid", orderId);
        context.startActivity(intent);
    }


    /**
     * Started from the fragment so the result comes back to that fragment's onActivityResult;
     * toBack travels under the btn extra.
     */
    public static void openMyOrderDetailActivity(Fragment context, Integer orderId, boolean toBack, int requestCode) {
        Intent intent = new Intent(context.getContext(), MyOrderDetailActivity.class);
        intent.putExtra("mid", orderId);

        intent.putExtra("btn", toBack);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above, but without the btn extra.
     */
    public static void openMyOrderDetailActivity(Fragment context, Integer orderId, int requestCode) {
        Intent intent = new Intent(context.getContext(), MyOrderDetailActivity.class);
        intent.putExtra("mid", orderId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the self and master checks, then calls isChatting and chooses the screen from its
     * code.
     */
    public static void checkCanChatOrOrder(final Activity context, final SmAskReplyJson userInfo) {
        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        // With no logged-in user nothing happens: no toast and no login screen, unlike
        // openMasterChatActivity.
        if (user == null) {

        } else if (userInfo.getAppuserId()==user.getUserId()) {
            Toast.makeText(context,"您不能约聊自己",Toast.LENGTH_SHORT).show();
        } else if (user.getAppraiseType() == 1) {
            Toast.makeText(context,"您是大师，不能约聊大师",Toast.LENGTH_SHORT).show();
        } else {

            // The dialog cannot be cancelled, so it blocks the screen until _onFinished dismisses
            // it.
            final SmProgressDialog dialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").setCancelable(false).show();


            // context must be a BaseActivity for the callback constructor, and the peer id is
            // narrowed to int for isChatting.
            ManagerRegistry.getInstance().isChatting(user.getUserId(), (int) userInfo.getAppuserId(), new ApiCallback<ReturnJson>((BaseActivity) context) {

                    // code keeps 0 unless a response sets it, so reaching _onFinished without one
                    // falls through to MasterChatActivity.
                    int code = 0;
                    String content = "";

                    @Override
                    public void _onResponse(Call call, ReturnJson response) throws IOException {

                            handleResponse(call, (ReturnJson) response);
                        }

                        public void handleResponse(Call call, ReturnJson response) throws IOException {
                            code = response.getCode();
                            content = response.getContent();
                        }

                        @Override
                        public void _onFinished() {
                            super._onFinished();
                            // Code 1 opens an instant-messaging private conversation with the peer
                            // id as a string. Any other code goes to MasterChatActivity through
                            // the uid and name overload, which runs no further checks.
                            if (code == 1) {
                                RongIMManager.getInstance().startPrivateConversation(context, String.valueOf(userInfo.getAppuserId()), userInfo.getUserName());
                            } else {
                                Qince.openMasterChatActivity(context,userInfo.getAppuserId(),userInfo.getUserName() );
                            }
                            dialog.dismiss();
                        }
            }.unShowDefaultMessage());
        }
    }

    /**
     * Same flow as the SmAskReplyJson overload, for callers that hold only an id and a display
     * name.
     */
    public static void checkCanChatOrOrder(final Activity context, final int uid, final String userName) {
        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        if (user == null) {

        } else if (uid == user.getUserId()) {
            Toast.makeText(context,"您不能约聊自己",Toast.LENGTH_SHORT).show();
        } else if (user.getAppraiseType() == 1) {
            Toast.makeText(context,"您是大师，不能约聊大师",Toast.LENGTH_SHORT).show();
        } else {

            final SmProgressDialog dialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").setCancelable(false).show();


            // As above, context must be a BaseActivity or the cast fails before the request is
            // sent.
            ManagerRegistry.getInstance().isChatting(user.getUserId(),uid, new ApiCallback<ReturnJson>((BaseActivity) context) {

                        int code = 0;
                        String content = "";

                        @Override
                        public void _onResponse(Call call, ReturnJson response) throws IOException {

                            handleResponse(call, (ReturnJson) response);
                        }


                        public void handleResponse(Call call, ReturnJson response) throws IOException {
                            code = response.getCode();
                            content = response.getContent();
                        }


                        @Override
                        public void _onFinished() {
                            super._onFinished();
                            if (code == 1) {
                                RongIMManager.getInstance().startPrivateConversation(context, String.valueOf(uid), userName);
                            } else {
                                Qince.openMasterChatActivity(context,uid,userName );
                            }
                            dialog.dismiss();
                        }
                    }.unShowDefaultMessage()
            );
        }
    }

    public static void checkCanChatOrOrder(final Activity context, final SmUserDynamicsReplyJson userInfo) {
        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        // A null userInfo is ignored in the same silent way as a missing session.
        if (user == null|| userInfo==null) {

        } else {
            Integer fid = userInfo.getFid();
            // Example: a null fid becomes -1, which passes the self-check unless the user's id is
            // also -1, and -1 is then sent to isChatting.
            if (fid == null) {
                fid = -1;
            }
            if (fid == user.getUserId()) {
                Toast.makeText(context,"您不能约聊自己",Toast.LENGTH_SHORT).show();
            } else if (user.getAppraiseType() == 1) {
                Toast.makeText(context,"您是大师，不能约聊大师",Toast.LENGTH_SHORT).show();
            } else {

                final SmProgressDialog dialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").setCancelable(false).show();

                // fid is reassigned above, so it is not effectively final and cannot be captured
                // by the callback; userId is its final copy.
                final int userId = fid;
                ManagerRegistry.getInstance().isChatting(user.getUserId(),fid, new ApiCallback<ReturnJson>((BaseActivity) context) {

                            int code = 0;
                            String content = "";

                            @Override
                            public void _onResponse(Call call, ReturnJson response) throws IOException {

                                handleResponse(call, (ReturnJson) response);
                            }

                            public void handleResponse(Call call, ReturnJson response) throws IOException {
                                code = response.getCode();
                                content = response.getContent();
                            }

                            @Override
                            public void _onFinished() {
                                super._onFinished();
                                if (code == 1) {
                                    // The display name for both branches comes from getFusername.
                                    RongIMManager.getInstance().startPrivateConversation(context, String.valueOf(userId), userInfo.getFusername());
                                } else {
                                    Qince.openMasterChatActivity(context,userId,userInfo.getFusername() );
                                }
                                dialog.dismiss();
                            }
                        }.unShowDefaultMessage()
                );
            }
        }
    }

    /**
     * Same flow, with the peer id from getAppuserId and the display name from getFirstname; only
     * code is kept from the response.
     */
    public static void checkCanChatOrOrder(final Activity context, final TotalRank userInfo) {

        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        if (user == null) {

        } else if (userInfo.getAppuserId() == user.getUserId()) {
            Toast.makeText(context,"您不能约聊自己",Toast.LENGTH_SHORT).show();
        } else if (user.getAppraiseType() == 1) {
            Toast.makeText(context,"您是大师，不能约聊大师",Toast.LENGTH_SHORT).show();
        } else {

            final SmProgressDialog dialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").setCancelable(false).show();

            ManagerRegistry.getInstance().isChatting(user.getUserId(),userInfo.getAppuserId(), new ApiCallback<ReturnJson>((BaseActivity) context) {

                        int code = 0;

                        @Override
                        public void _onResponse(Call call, ReturnJson response) throws IOException {

                            handleResponse(call, (ReturnJson) response);
                        }

                        public void handleResponse(Call call, ReturnJson response) throws IOException {
                            code = response.getCode();
                        }

                        @Override
                        public void _onFinished() {
                            super._onFinished();
                            if (code == 1) {
                                RongIMManager.getInstance().startPrivateConversation(context, String.valueOf(userInfo.getAppuserId()), userInfo.getFirstname());
                            } else {
                                Qince.openMasterChatActivity(context,userInfo.getAppuserId(),userInfo.getFirstname() );
                            }
                            dialog.dismiss();
                        }
                    }.unShowDefaultMessage()
            );
        }
    }
    /**
     * Does nothing without a logged-in user; otherwise fetches the tab types for the user's
     * appraise type and caches them in the session.
     */
    public static void loadOrderTabList() {
        UserSystem user = UserSessionManager.getInstance().getUserSystem();
        if (user == null) {
            return;
        }
        ManagerRegistry.getInstance().getMasterQuestionType(user.getAppraiseType(), new ListResponseCallback<MasterQuestionType>(new TypeToken<List<MasterQuestionType>>(){}.getType()) {
            @Override
            public void _onResponse(Call call, List<MasterQuestionType> response) throws IOException {
                // The response list must be an ArrayList at runtime for this cast to succeed.
                UserSessionManager.getInstance().setMasterQuestionTypes((ArrayList<MasterQuestionType>) response);
            }

            @Override
            public void _onFinished() {
                // Only defers to the base class.
                super._onFinished();
            }
        }.unShowDefaultMessage());
    }

    /**
     * Requires a logged-in session, because the user is dereferenced with no null check. On
     * success the same list is cached and then handed to the callback. On failure the callback
     * receives null, so callers must read null as a failed load.
     */
    public static void loadOrderTabList(final OrderTabsCallback callback) {
        UserSystem user = UserSessionManager.getInstance().getUserSystem();
        ManagerRegistry.getInstance().getMasterQuestionType(user.getAppraiseType(), new ListResponseCallback<MasterQuestionType>(new TypeToken<List<MasterQuestionType>>(){}.getType()) {
            @Override
            public void _onResponse(Call call, List<MasterQuestionType> response) throws IOException {
                UserSessionManager.getInstance().setMasterQuestionTypes((ArrayList<MasterQuestionType>) response);
                if (callback!=null){
                    callback.onOrderTabsLoaded(response);
                }
            }

            @Override
            public void _onFailure(Call call, Throwable t) {
                super._onFailure(call, t);
                if (callback!=null){
                    callback.onOrderTabsLoaded(null);
                }
            }

        }.unShowDefaultMessage());
    }
    
    public static void openOneTimeTestingSettingActivity(Context context) {
        context.startActivity(new Intent(context, OneTimeTestingSettingActivity.class));
    }
    /**
     * Receives the loaded tab types, or null when the request failed.
     */
    public interface OrderTabsCallback{
        void onOrderTabsLoaded(List<MasterQuestionType> response);
    }

    /**
     * Registers four route keys with Router; it must run before any of them is opened by route, or
     * that key has no activity to resolve to.
     */
    public static void injectRouteInfo() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> map) {
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_QINCE_MASTER_CHAT, MasterChatActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_QINCE_ORDERS, MasterMyOrderListActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_QINCE_DETAIL, MyOrderDetailActivity.class);
                map.put(BaseConfig.ActivityRouterConfig.ACTIVITY_QINCE_SETTING, OneTimeTestingSettingActivity.class);
            }
        });
    }
}
