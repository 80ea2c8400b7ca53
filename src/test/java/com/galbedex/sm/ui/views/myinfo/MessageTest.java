/*
 * Tests of the platform message screen and the screens its rows open. Each test first creates
 * messages on the server through follows, a tip or a paid order, then opens
 * MyPlatFormMessageActivity as the receiving user. It clicks a row or a button and checks the
 * intent recorded next, the row's marks and, through serverMessages, the server's copy of the
 * messages. resolve maps an intent to its activity through the package manager, and clickText
 * clicks a text by walking the view tree.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.SmMessage;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.qince.views.MyOrderDetailActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIMManager;
import io.rong.imkit.activity.SubConversationListActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Platform messages: read and delete, the message centre, a tip's and an order's message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * New fans' messages show unread; opening one marks it read and opens the page of the user's
     * fans, "全部已读" marks the rest, the delete button removes one, each also on the server.
     */
    @Test
    public void messageIsReadThenDeleted() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        UserSystem fan = MeUsers.account();
        // Two separate accounts follow me, so the screen holds two 新的粉丝 messages.
        TestApp.follow(fan, me);
        TestApp.follow(MeUsers.account(), me);

        final MyPlatFormMessageActivity screen = Robolectric.buildActivity(MyPlatFormMessageActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue("messages: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains("新的粉丝")));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        View row = list.getChildAt(0);
        // The unread mark of the first row shows before it is opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_tixing_iv).getVisibility());

        row.performClick();
        // The mark hides on the click itself, before the server has answered.
        assertEquals(View.GONE, row.findViewById(R.id.message_tixing_iv).getVisibility());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.galbedex.base.views.WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Reads the page the web view would load over the network; the \A delimiter turns the
        // whole stream into a single token.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page.getStringExtra("url")).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<p>" + fan.getUserName() + "</p>"));
        }
        // On the server, status 1 is read and 0 unread: only the opened message changed, the other
        // is still unread.
        assertTrue(TestApp.waitFor(() -> serverMessages(me).get(0).getStatus() == 1));
        assertEquals(0, serverMessages(me).get(1).getStatus());

        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.message_tixing_iv).getVisibility());
        // clickText walks the whole screen, since 全部已读 is found by its text and not by an id.
        clickText(root, "全部已读");
        assertTrue(TestApp.waitFor(() -> serverMessages(me).get(1).getStatus() == 1));
        // The second row's mark hides only after the server has the change, so this waits for it.
        assertTrue(TestApp.waitFor(() -> list.getChildAt(1).findViewById(R.id.message_tixing_iv).getVisibility() == View.GONE));

        list.getChildAt(0).findViewById(R.id.message_cancel_tv).performClick();
        // Deleting takes one 新的粉丝 row off the screen: the count goes from 2 to 1.
        assertTrue(TestApp.waitFor(() -> java.util.Collections.frequency(MeUsers.texts(root), "新的粉丝") == 1));
        assertEquals(1, serverMessages(me).size());
    }

    /**
     * 我的消息 on the me tab opens the message centre (platform messages); with openlist=1 (the
     * incoming-chat dialog's 查看) the chats open over it; leaving the chats reads the session user
     * again from the server (it keeps the gold a later sign-in gave).
     */
    @Test
    public void messageCentreOpensFromTheMeTabAndOpensTheChats() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        TestApp.follow(MeUsers.account(), me);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        // meTab waits for the me tab's view, and the menu rows are read from its list.
        final RecyclerView menu = (RecyclerView) MyInfoFragmentTest.meTab(main).findViewById(R.id.my_info_rv);
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(menu).contains("我的消息")));
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks each menu row whose texts include 我的消息.
            if (MeUsers.texts(menu.getChildAt(i)).contains("我的消息")) menu.getChildAt(i).performClick();
        }
        Intent centre = shadowOf(main).getNextStartedActivity();
        // resolve goes through the manifest, so the check holds whether the intent names a class
        // or only an action.
        assertEquals(MyPlatFormMessageActivity.class.getName(), resolve(centre));
        final MyPlatFormMessageActivity messages = Robolectric.buildActivity(MyPlatFormMessageActivity.class, centre).setup().get();
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(messages.getWindow().getDecorView()).contains("新的粉丝")));
        // Opened without openlist, the message centre starts no chat list.
        assertNull(shadowOf(messages).getNextStartedActivity());

        // The me tab's own refreshes must all be back (their time stays put) before the clock moves
        // on, or the app's 2 s throttle (MyInfoFragment.requestUserRefresh) drops the one that
        // leaving the chats asks for.
        final java.lang.reflect.Field last = MyInfoFragment.class.getDeclaredField("lastRefreshTime");
        // lastRefreshTime is private, so reflection reads it.
        last.setAccessible(true);
        // For each me tab, waits until lastRefreshTime is non-zero and has read the same more than
        // 50 polls in a row. seen[0] is the last value and seen[1] the run; a change or a zero
        // resets the run. Reads 0, T, T and onwards finish at the 51st repeat of T.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            final long[] seen = {0, 0};
            if (f instanceof MyInfoFragment) assertTrue(TestApp.waitFor(() -> {
                long time = last.getLong(f);
                seen[1] = time != 0 && time == seen[0] ? seen[1] + 1 : 0;
                seen[0] = time;
                return seen[1] > 50;
            }));
        }
        // The gold the server should hold after the sign-in reward is added to the points at
        // login.
        final long gold = me.getUserPoints() + TestApp.checkin(me);
        // the throttle reads the real clock (the app's System.currentTimeMillis), so real time passes too
        Thread.sleep(2100);
        // Runs the main looper's work for 3 s of virtual time before the chats are opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RongIMManager.getInstance().startMyMessageActivity(main, true, false);
        // The centre is built from the intent that main recorded; that centre in turn starts the
        // chat list right away.
        MyPlatFormMessageActivity withChats = Robolectric.buildActivity(MyPlatFormMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent chats = shadowOf(withChats).getNextStartedActivity();
        assertEquals(SubConversationListActivity.class.getName(), resolve(chats));
        // The chat list goes through its lifecycle to destroy; the refresh that leaving the chats
        // asks for starts from this.
        Robolectric.buildActivity(SubConversationListActivity.class, chats).setup().pause().stop().destroy();
        // The session user is read from the server again, so its points come to the gold reckoned
        // above.
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem().getUserPoints() == gold));
    }

    /**
     * A tip reaches the master (logged in by phone) as a money message with the reward icon;
     * tapping it opens the income records.
     */
    @Test
    public void tipMessageOpensTheIncomeRecords() throws Exception {
        TestApp.start();
        UserSystem fan = MeUsers.login();
        // Completing the profile gives the new account gold before it tips.
        MeUsers.completeProfile(fan);
        final String[] tipped = new String[1];
        NetManagers.getPostModelImpl().dsUser(fan, Integer.valueOf(101), 10, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                tipped[0] = s;
            }
        });
        // The tip counts as done once the server answers "1".
        assertTrue(TestApp.waitFor(() -> "1".equals(tipped[0])));

        // The session switches to the master, who receives the tip's message.
        MeUsers.loginMaster();
        final MyPlatFormMessageActivity screen = Robolectric.buildActivity(MyPlatFormMessageActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue("messages: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains("收到打赏")));
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.message_iv);
        // The row's icon must come from the reward drawable.
        assertEquals(R.drawable.icon_dashang_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPublicRecordActivity.class.getName(), next.getComponent().getClassName());
        // The income records open with type 1.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    /** A paid order reaches the master as 新的订单, which opens the order's details. */
    @Test
    public void orderMessageOpensTheOrder() throws Exception {
        TestApp.start();
        // A new account pays the trial order, which gives the master a 新的订单 message.
        TestApp.payTrial(MeUsers.login());
        MeUsers.loginMaster();
        final MyPlatFormMessageActivity screen = Robolectric.buildActivity(MyPlatFormMessageActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue("messages: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains("新的订单")));
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        final View order = Robolectric.buildActivity(MyOrderDetailActivity.class, next).setup().get().getWindow().getDecorView();
        // The order screen must show the mid extra that the message's intent carried.
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(order).contains(String.valueOf(next.getSerializableExtra("mid")))));
    }

    /** The screen that the system starts for an intent, as the manifest declares it. */
    private static String resolve(Intent intent) {
        // Resolves with flags 0; a null answer fails the assert with the intent printed.
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(String.valueOf(intent), info);
        return info.activityInfo.name;
    }

    /**
     * Clicks each TextView whose text equals the given text exactly, descending into every group,
     * so more than one match is clicked.
     */
    private static void clickText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickText(((android.view.ViewGroup) v).getChildAt(i), text);
        }
    }

    /**
     * Waits on the server's message list for a user; an error yields an empty list, so the wait
     * still ends.
     */
    private static List<SmMessage> serverMessages(UserSystem user) throws Exception {
        final Object[] answer = new Object[1];
        NetManagers.getModeImpl().getMessage(user.getUserId(), 0, new SimpleSubscriber<List<SmMessage>>() {
            @Override
            public void onNext(List<SmMessage> list) {
                answer[0] = list;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = new java.util.ArrayList<SmMessage>();
            }
        });
        assertTrue(TestApp.waitFor(() -> answer[0] != null));
        // The slot holds either the server's list or the empty list from onError.
        return (List<SmMessage>) answer[0];
    }
}
