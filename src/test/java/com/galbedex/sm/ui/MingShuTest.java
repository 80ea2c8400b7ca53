/*
 * Robolectric test of the 命书 offer. It walks from the deposit screen through a server-side payment
 * to the form screen. Server calls go through NetManagers with an OkHttp Callback that writes the
 * answer into a one-slot array, which TestApp.waitFor polls. TestState pays the order and reads
 * back what the server stored. offer is called before and after, and the body "0" marks the offer
 * as unavailable both times.
 */
package com.galbedex.sm.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.HomeUsers;
import com.galbedex.sm.ui.views.myinfo.GoldCoinsDepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubserver.TestState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 命书 offer: closed to a new user; once a purchase is paid the deposit screen shows its icon,
 * the filled form is sent once (as typed), and then the offer is used up.
 */
@RunWith(RobolectricTestRunner.class)
public class MingShuTest {

    @Test
    public void filledFormIsSentAndUsesUpTheOffer() throws Exception {
        TestApp.start();
        UserSystem me = HomeUsers.login("mingshu");
        GoldCoinsDepositActivity deposit = Robolectric.buildActivity(GoldCoinsDepositActivity.class).setup().get();
        // For a new user the offer icon stays hidden.
        assertTrue(TestApp.waitFor(() -> deposit.findViewById(R.id.ms_imgview).getVisibility() == View.GONE));
        assertEquals("0", offer());

        // A purchase ordered as the pay screen orders it, then paid (only a test can complete one).
        final String[] order = new String[1];
        NetManagers.getPostObject().payByAlipay(RuntimeEnvironment.getApplication(), me.getUserId(), 30, 300, 30, null, 0, answer(order));
        // The order must exist on the server before TestState.pay can complete it.
        assertTrue(TestApp.waitFor(() -> order[0] != null));
        TestState.pay(me.getUserId());
        // A new deposit screen is built after payment so it loads the paid state; the first screen
        // keeps what it loaded before.
        GoldCoinsDepositActivity paid = Robolectric.buildActivity(GoldCoinsDepositActivity.class).setup().get();
        final ImageView icon = (ImageView) paid.findViewById(R.id.ms_imgview);
        // The icon must be both shown and given its picture before it is tapped.
        assertTrue(TestApp.waitFor(() -> icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null));
        icon.performClick();
        Intent next = shadowOf(paid).getNextStartedActivity();
        // The started intent is handed to the form screen so it gets whatever the icon passed.
        Activity screen = Robolectric.buildActivity(MingShuActivity.class, next).setup().get();
        ((TextView) screen.findViewById(R.id.username)).setText("李华");
        ((TextView) screen.findViewById(R.id.user_birthday)).setText("1990年5月6日");
        // The place is still empty, so submit toasts and the screen stays open.
        screen.findViewById(R.id.cmmit_btn).performClick();
        assertEquals("请选择出生地点", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.user_place)).setText("浙江 杭州");
        ((TextView) screen.findViewById(R.id.user_phone)).setText("+8613900139000");
        ((TextView) screen.findViewById(R.id.address)).setText("杭州市西湖区文三路1号");
        screen.findViewById(R.id.cmmit_btn).performClick();
        // The screen finishes only after the server accepts the form.
        assertTrue(TestApp.waitFor(screen::isFinishing));
        assertEquals("提交成功,请耐心等待工作人员联系!", ShadowToast.getTextOfLatestToast());
        // The server keeps the phone as typed, its country prefix included.
        assertEquals("+8613900139000", TestState.mingshu(me.getUserId(), "phone"));
        // After one submitted form the offer reads "0" again.
        assertEquals("0", offer());
    }

    /** Asks the server, through the app's call, whether the user may still ask for a 命书. */
    private static String offer() throws Exception {
        // A one-slot array lets the callback, which runs off the test thread, hand back the body.
        final String[] body = new String[1];
        NetManagers.getPostObject().findMingshu(UserSessionManager.getInstance().getUserSystem(),
                RuntimeEnvironment.getApplication(), answer(body));
        assertTrue(TestApp.waitFor(() -> body[0] != null));
        return body[0];
    }

    /**
     * Both outcomes fill the slot, so polling ends even when the call fails. The "failed:" text
     * then makes the next assertion fail instead of timing out.
     */
    private static Callback answer(final String[] body) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body[0] = "failed: " + e;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into a String.
                body[0] = response.body().string();
            }
        };
    }
}
