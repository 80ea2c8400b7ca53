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
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.OtherSettingsActivity;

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

    private static UserSystem loginAndConnect() throws Exception {
        TestApp.start();
        final String[] answer = new String[1];
        NetManagers.getPostModelImpl().loginOne("rong-" + UUID.randomUUID(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                answer[0] = s;
            }
        });
        TestApp.waitFor(() -> answer[0] != null);
        UserSessionManager.getInstance().saveUserSystem(GsonSingleton.getInstance().fromJson(answer[0], UserSystem.class));
        final boolean[] connected = new boolean[1];
        RongIMManager.getInstance().rongConnect(RuntimeEnvironment.getApplication(), new RongIMManager.SimpleConnectCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                connected[0] = true;
            }
        });
        assertTrue(waitFor(() -> connected[0]));
        return UserSessionManager.getInstance().getUserSystem();
    }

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

    @Test
    public void messagesSentToTheMasterAreKeptAndListed() throws Exception {
        loginAndConnect();
        Activity chat = openChat("103", "青云道长", "1");
        final View root = chat.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, EditText.class, "请输入消息") != null));
        assertTrue(texts(root).contains("青云道长"));
        find(root, EditText.class, "请输入消息").setText("请帮我看看家里的风水");
        find(root, TextView.class, "发送").performClick();
        assertTrue(waitFor(() -> texts(root).contains("请帮我看看家里的风水")));

        // Opened again, the chat still shows the message; the conversation list names the master.
        final View again = openChat("103", "青云道长", "1").getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(again).contains("请帮我看看家里的风水")));
        Intent list = new Intent(RuntimeEnvironment.getApplication(), SubConversationListActivity.class)
                .setData(Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/subconversationlist?type=private"));
        final View rows = Robolectric.buildActivity(SubConversationListActivity.class, list).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(rows).contains("青云道长") && texts(rows).contains("请帮我看看家里的风水")));
    }

    @Test
    public void customerServiceChatConnectsThroughTheAppsTokenWhenNoneIsStored() throws Exception {
        TestApp.start();
        TestApp.login("rong-" + UUID.randomUUID());
        RongIMManager.getInstance().logout();
        assertTrue(waitFor(() -> RongContext.getInstance() != null && !RongIMManager.getInstance().isConnected()));
        Activity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(com.galbedex.sm.R.id.service_about).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent cs = shadowOf(settings).getNextStartedActivity();
        final View root = Robolectric.buildActivity(RongIMConversationActivity.class, cs).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, EditText.class, "请输入消息") != null));
        assertTrue(RongIMManager.getInstance().isConnected());
    }

    @Test
    public void reviewedOrderChatHasNoInput() throws Exception {
        loginAndConnect();
        final View root = openChat("102", "静安居士", "0").getWindow().getDecorView();
        waitFor(() -> false);
        EditText input = find(root, EditText.class, "请输入消息");
        assertTrue(input == null || !input.isShown());
        assertFalse(texts(root).contains("发送"));
        assertEquals("静安居士", ((TextView) root.findViewById(R.id.tv_topbar_title)).getText().toString());
    }
}
