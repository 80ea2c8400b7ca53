package com.galbedex.qince;

import android.view.View;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.sm.TestApp;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test users for the qince tests: one-tap login and the profile reward, as the app does them. */
final class QinceUsers {

    private QinceUsers() {
    }

    /** Logs a new device in through the app's one-tap login and keeps the session. */
    static UserSystem login() throws Exception {
        return TestApp.login("qince-" + UUID.randomUUID());
    }

    /** Completes the profile, which the server rewards with gold once. */
    static UserSystem completeProfile(UserSystem user) throws Exception {
        user.setUserName("测试用户" + user.getUserId());
        user.setSex(1);
        user.setBirthday("1990年1月1日");
        user.setCity("北京");
        TestApp.saveProfile(user);
        UserSessionManager.getInstance().saveUserSystem(user);
        return user;
    }

    /** The order ids of the logged-in user's unpaid orders, as the order list asks for them. */
    static List<String> unpaidOrders() throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        UserSystem me = UserSessionManager.getInstance().getUserSystem();
        ManagerRegistry.getInstance().queryMasterQuestions(me.getAppraiseType(), 0, 0, me.getUserId(),
                new ListResponseCallback<MasterQuestion>(new TypeToken<List<MasterQuestion>>() {
                }.getType()) {
                    @Override
                    protected void _onResponse(Call call, List<MasterQuestion> list) {
                        for (MasterQuestion q : list) {
                            ids.add(q.getOrderid());
                        }
                    }

                    @Override
                    public void _onFinished() {
                        super._onFinished();
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        return ids;
    }

    /** Places an order for the master's service through the booking call; answers its order id. */
    static String placeOrder(int master, int stid, String content) throws Exception {
        UserSystem me = UserSessionManager.getInstance().getUserSystem();
        MasterQuestion q = new MasterQuestion();
        q.setUserid(me.getUserId());
        q.setmUserid(master);
        q.setStid(stid);
        q.setContent(content);
        q.setUsername(me.getUserName());
        q.setSex(me.getSex());
        q.setStatus(0);
        final ReturnJson[] answer = new ReturnJson[1];
        ManagerRegistry.getInstance().uploadQuestion(q, new ApiCallback<ReturnJson>() {
            @Override
            public void _onResponse(Call call, ReturnJson r) {
                answer[0] = r;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0].getContent();
    }

    /** Pays an order with the user's gold, as the payment step does. */
    static String pay(String orderId, int price) throws Exception {
        final ReturnJson[] answer = new ReturnJson[1];
        ManagerRegistry.getInstance().updateOrder(UserSessionManager.getInstance().getUserSystem().getUserId(),
                orderId, 1, price, new ApiCallback<ReturnJson>() {
                    @Override
                    public void _onResponse(Call call, ReturnJson r) {
                        answer[0] = r;
                    }
                });
        waitFor(() -> answer[0] != null);
        return answer[0].getContent();
    }

    /** Like TestApp.waitFor, but lets the main looper's clock run on, for posted and delayed work. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return TestApp.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Clicks the visible view under root that shows the given text. */
    static void click(View root, String text) {
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /** The visible texts under a view. */
    static List<String> texts(View v) {
        return TestApp.texts(v);
    }
}
