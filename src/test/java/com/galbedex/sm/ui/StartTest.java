package com.galbedex.sm.ui;

import android.app.Activity;

import android.os.Looper;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIMManager;
import okhttp3.Call;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, silent device-id login against the server, main screen with the user's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLogsInByDeviceIdAndOpensTheMainScreen() throws Exception {
        Activity main = StartApp.launch();

        assertEquals(MainFragmentActivity.class, main.getClass());
        assertNotNull(UserSessionManager.getInstance().getUserSystem());
        String name = UserSessionManager.getInstance().getUserSystem().getUserName();
        List<String> texts = StartApp.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("测试", "发现", "咨询", "排行", "我的")));
        // the start tab is the consult feed, filled from the server's questions
        assertTrue(texts.toString(), com.galbedex.sm.TestApp.waitFor(
                () -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains("阿杰")));

        // the me tab shows the user that the launcher logged in
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) main.findViewById(com.galbedex.sm.R.id.main_button_rg)).selectTab(4);
        com.galbedex.sm.TestApp.waitFor(() -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains(name));
        texts = StartApp.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts + " lacks " + name, texts.contains(name));
        // the first start's empty cache is no error: the feeds come from the server without an error toast
        assertFalse(ShadowToast.showedToast("呀~发生错误了..."));
    }

    /** Every start-up step runs: a plain user with a paid order is connected to the chat on the next start. */
    @Test
    public void nextStartConnectsAPlainUsersOrderChat() throws Exception {
        StartApp.launch();
        UserSystem me = UserSessionManager.getInstance().getUserSystem();
        assertFalse(RongIMManager.getInstance().isConnected());

        // the profile reward (20 gold) pays master 101's trial (9 gold)
        me.setUserName("测试" + me.getUserId());
        me.setSex(1);
        me.setBirthday("1990年1月1日");
        me.setCity("北京");
        final Object[] answer = new Object[1];
        NetManagers.getPostModelImpl().postUserSaveToServer(me, new SimpleSubscriber<ReturnJson>() {
            @Override
            public void onNext(ReturnJson r) {
                answer[0] = r;
            }
        });
        assertTrue(TestApp.waitFor(() -> answer[0] != null));
        MasterQuestion q = new MasterQuestion();
        q.setUserid(me.getUserId());
        q.setmUserid(101);
        q.setStid(3);
        q.setContent("试测体验");
        answer[0] = null;
        ManagerRegistry.getInstance().uploadQuestion(q, new ApiCallback<ReturnJson>() {
            @Override
            public void _onResponse(Call call, ReturnJson r) {
                ManagerRegistry.getInstance().updateOrder(me.getUserId(), r.getContent(), 1, 9, new ApiCallback<ReturnJson>() {
                    @Override
                    public void _onResponse(Call call, ReturnJson paid) {
                        answer[0] = paid;
                    }
                });
            }
        });
        assertTrue(TestApp.waitFor(() -> answer[0] != null));

        TestApp.freshSession();
        StartApp.launchAgain();
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            return RongIMManager.getInstance().isConnected();
        }));
    }
}
