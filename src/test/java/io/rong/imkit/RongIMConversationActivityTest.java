package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.OtherSettingsActivity;
import com.galbedex.sm.ui.views.info.InitDataActivity;
import com.galbedex.sm.ui.views.myinfo.MyPlatFormMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.rong.imkit.activity.RongIMConversationActivity;
import io.rong.imkit.activity.SubConversationListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with a master through the IM stand-in, and the list of conversations. */
@RunWith(RobolectricTestRunner.class)
public class RongIMConversationActivityTest {

    /**
     * Each call uses a random device id, so the one-tap login is asked for a device no earlier
     * test used; the return value is the session user read back after the connect succeeded.
     */
    private static UserSystem loginAndConnect() throws Exception {
        TestApp.start();
        final String[] answer = new String[1];
        NetManagers.getPostModelImpl().loginOne("rong-" + UUID.randomUUID(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                answer[0] = s;
            }
        });
        // onNext stores the raw response body, and the wait polls until it is set.
        TestApp.waitFor(() -> answer[0] != null);
        UserSessionManager.getInstance().saveUserSystem(GsonSingleton.getInstance().fromJson(answer[0], UserSystem.class));
        final boolean[] connected = new boolean[1];
        RongIMManager.getInstance().rongConnect(RuntimeEnvironment.getApplication(), new RongIMManager.SimpleConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // Calling the parent first keeps whatever the manager's default callback does on
                // success; the flag only records that it happened.
                super.onSuccess(s);
                connected[0] = true;
            }
        });
        assertTrue(waitFor(() -> connected[0]));
        return UserSessionManager.getInstance().getUserSystem();
    }

    /**
     * Each poll first advances the main looper's clock by 50 ms, so callbacks and delayed posts on
     * the main thread run between checks.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return TestApp.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static Activity openChat(String master, String title, String isAssess) {
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private").appendQueryParameter("targetId", master)
                .appendQueryParameter("title", title).appendQueryParameter("isAssess", isAssess).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RongIMConversationActivity.class).setData(uri);
        return Robolectric.buildActivity(RongIMConversationActivity.class, intent).setup().get();
    }

    /**
     * Depth-first, returning the first match in child order. A null text matches any view of the
     * type and short-circuits before the TextView cast, which is how a ListView is found; with a
     * text given, the type must be a TextView kind. Matching the hint as well finds the empty
     * input box by 请输入消息.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. EditTexts are left out, so text typed
     * but not yet sent never counts as shown.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Types a message in an open chat and sends it. */
    private static void say(View chat, String text) throws Exception {
        assertTrue(waitFor(() -> find(chat, EditText.class, "请输入消息") != null));
        find(chat, EditText.class, "请输入消息").setText(text);
        find(chat, TextView.class, "发送").performClick();
        // Because texts skips EditTexts, this only passes once the message appears in a TextView
        // of the chat, not just in the input box.
        assertTrue(waitFor(() -> texts(chat).contains(text)));
    }

    /** 退出登录 on the profile screen, confirmed: the app's logout clean-up runs (the chat disconnects); the app is left. */
    private static void logOut() throws Exception {
        // isPerfectInfo "0" is passed with the intent; commit_btn on this screen is the button the
        // test confirms as logout.
        Activity profile = Robolectric.buildActivity(InitDataActivity.class, new Intent().putExtra("isPerfectInfo", "0")).setup().get();
        profile.findViewById(com.galbedex.sm.R.id.commit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.galbedex.sm.R.id.sm_dialog_positive).performClick();
        // Runs the services the logout started, so the disconnect has happened before the
        // assertion below.
        StartApp.runStartedServices();
        assertFalse(RongIMManager.getInstance().isConnected());
        // Empties the queue of started intents, so a later getNextStartedActivity returns only
        // what follows.
        while (shadowOf(profile).getNextStartedActivity() != null) {
            // the login screen it opened, not used
        }
    }

    @Test
    public void messagesSentToTheMasterAreKeptAndListed() throws Exception {
        loginAndConnect();
        // isAssess "1" is the variant in which the chat shows an input box, which say needs.
        Activity chat = openChat("103", "青云道长", "1");
        final View root = chat.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, EditText.class, "请输入消息") != null));
        assertTrue(texts(root).contains("青云道长"));
        say(root, "请帮我看看家里的风水");

        // Opened again, the chat still shows the message; the conversation list names the master.
        final View again = openChat("103", "青云道长", "1").getWindow().getDecorView();
        // The second chat activity is a new instance, so the message it shows was kept outside the
        // first screen.
        assertTrue(waitFor(() -> texts(again).contains("请帮我看看家里的风水")));
        Intent list = new Intent(RuntimeEnvironment.getApplication(), SubConversationListActivity.class)
                .setData(Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/subconversationlist?type=private"));
        final View rows = Robolectric.buildActivity(SubConversationListActivity.class, list).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(rows).contains("青云道长") && texts(rows).contains("请帮我看看家里的风水")));
    }

    /**
     * A user with a paid trial writes to 玄清大师, who logs in by phone and answers; the user's next
     * start gets the answer: the incoming-message dialog's 查看 opens the message centre and the
     * chats, and the chat with the master holds the answer.
     */
    @Test
    public void mastersAnswerArrivesWhenTheUserStartsAgain() throws Exception {
        StartApp.launch();
        UserSystem me = UserSessionManager.getInstance().getUserSystem();
        TestApp.payTrial(me);
        say(openChat("101", "玄清大师", "1").getWindow().getDecorView(), "大师您好，想问问今年的事业");
        // The user logs out before the master logs in, so the IM session is released for the next
        // account.
        logOut();

        TestApp.loginMaster();
        StartApp.launchAgain();
        // Started services are run on every poll until the IM user is "101", the id the user's
        // chat was addressed to.
        assertTrue(waitFor(() -> {
            StartApp.runStartedServices();
            return "101".equals(RongIM.getInstance().getCurrentUserId());
        }));
        // The master addresses the chat by the user's id, the reverse of the user's conversation
        // with target 101.
        final View master = openChat(String.valueOf(me.getUserId()), me.getUserName(), "1").getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(master).contains("大师您好，想问问今年的事业")));
        say(master, "明年春天事业有转机");
        logOut();

        Activity main = StartApp.launchAgain();
        assertTrue(waitFor(() -> {
            StartApp.runStartedServices();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您收到一条消息.");
        }));
        // Drains what the start opened, so the intent read after 查看 is the one the dialog started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        ShadowDialog.getLatestDialog().findViewById(com.galbedex.sm.R.id.sm_dialog_positive).performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        // openlist=1 on the intent is what the message centre receives when opened from the
        // dialog.
        assertEquals("1", centre.getData().getQueryParameter("openlist"));
        Activity messages = Robolectric.buildActivity(MyPlatFormMessageActivity.class, centre).setup().get();
        // The message centre starts the chat list at once; its started intent is used to build
        // that list.
        Activity chats = Robolectric.buildActivity(SubConversationListActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        final View rows = chats.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(rows).contains("玄清大师") && texts(rows).contains("明年春天事业有转机")));
        android.widget.ListView list = find(rows, android.widget.ListView.class, null);
        // Position 0 is the newest row, the conversation with 玄清大师 checked just above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        final View chat = Robolectric.buildActivity(RongIMConversationActivity.class, open).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(chat).contains("明年春天事业有转机") && texts(chat).contains("大师您好，想问问今年的事业")));
    }

    @Test
    public void customerServiceChatConnectsThroughTheAppsTokenWhenNoneIsStored() throws Exception {
        TestApp.start();
        TestApp.login("rong-" + UUID.randomUUID());
        RongIMManager.getInstance().logout();
        // RongContext must exist while the connection is down, so the customer-service chat starts
        // with no IM session.
        assertTrue(waitFor(() -> RongContext.getInstance() != null && !RongIMManager.getInstance().isConnected()));
        Activity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(com.galbedex.sm.R.id.service_about).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent cs = shadowOf(settings).getNextStartedActivity();
        final View root = Robolectric.buildActivity(RongIMConversationActivity.class, cs).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, EditText.class, "请输入消息") != null));
        // The chat connected by itself once opened, after the logout above had left it
        // disconnected.
        assertTrue(RongIMManager.getInstance().isConnected());
    }

    @Test
    public void reviewedOrderChatHasNoInput() throws Exception {
        loginAndConnect();
        final View root = openChat("102", "静安居士", "0").getWindow().getDecorView();
        // The condition is always false, so this lets the looper run for the full wait time; its
        // result is not checked.
        waitFor(() -> false);
        EditText input = find(root, EditText.class, "请输入消息");
        assertTrue(input == null || !input.isShown());
        assertFalse(texts(root).contains("发送"));
        // The unqualified R here is io.rong.imkit.R, as the test shares that package, unlike the
        // com.galbedex.sm.R ids used elsewhere.
        assertEquals("静安居士", ((TextView) root.findViewById(R.id.tv_topbar_title)).getText().toString());
    }
}
