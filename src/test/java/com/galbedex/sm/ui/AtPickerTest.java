/*
 * Robolectric tests drive the @-picker screens (NewAskAtActivity, NewAtMasterActivity and
 * NewAtFansActivity) with taps on their list views. Each test logs in a user of its own name and
 * polls TestApp.waitFor until server data fills a list. It then checks the latest toast, or the
 * result code and the "list" extra of the result intent. masterPicker and fanGroup open a list,
 * assert that it has loaded and return it, so each test starts from a filled list.
 */
package com.galbedex.sm.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.adapter.AtFanAdapter;
import com.galbedex.sm.ui.adapter.AtMasterAdapter;
import com.galbedex.sm.ui.views.home.HomeUsers;
import com.galbedex.sm.ui.views.ques.QuesAskActivity;
import com.galbedex.sm.ui.views.ques.QuesUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The @-picker of a question: masters from the server are picked (a second tap unpicks) and handed back. */
@RunWith(RobolectricTestRunner.class)
public class AtPickerTest {

    @Test
    public void pickedMastersAreHandedBack() throws Exception {
        TestApp.start();
        HomeUsers.login("at");
        final NewAskAtActivity screen = Robolectric.buildActivity(NewAskAtActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.rv_at_list);
        // The adapter is null until the masters arrive, so the null check keeps the polled lambda
        // from throwing; assertTrue fails if waitFor gives up first.
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        // The header names the masters group, which is the group the picker opens on.
        assertEquals("认证专家", ((TextView) screen.findViewById(R.id.new_fans_txt)).getText().toString());

        // With nothing picked, confirm only toasts and the screen stays open.
        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertEquals("尚未选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // A tap in the filtered list picks the row shown.
        ((EditText) screen.findViewById(R.id.at_keys_edit)).setText("玄清");
        // The filter leaves one row at position 0. The listener gets a null view, so the pick
        // cannot rest on the tapped row's view.
        list.performItemClick(null, 0, 0);
        ((EditText) screen.findViewById(R.id.at_keys_edit)).setText("");
        // With the filter cleared, row 1 is tapped twice: the first tap picks it and the second
        // unpicks it. Only the filtered pick remains, so the result holds one user.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertTrue(screen.isFinishing());
        // The code is compared as the screen sets it when it finishes.
        assertEquals(14, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("list");
        assertEquals(1, picked.size());
        // The filter text 玄清 matched 玄清大师, the row picked at position 0.
        assertEquals("玄清大师", ((UserBase) picked.get(0)).getUserName());
    }

    /** 我的粉丝 lists the users who follow the user, each of whom can be picked and handed back. */
    @Test
    public void theFanGroupListsTheUsersFans() throws Exception {
        TestApp.start();
        UserSystem me = HomeUsers.login("fanned");
        // nanoTime makes the fan's account name new on each run, so it cannot clash with an
        // account made earlier.
        UserSystem fan = TestApp.account("t-at-fan-" + System.nanoTime());
        // The new account follows the logged-in user, which makes it the user's one fan.
        TestApp.follow(fan, me);
        NewAskAtActivity screen = Robolectric.buildActivity(NewAskAtActivity.class).setup().visible().get();
        ListView list = fanGroup(screen);
        // The list's adapter wraps the fan adapter. The wrapped count leaves out header and footer
        // rows, so 1 means exactly the one fan.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.at_confirm_btn).performClick();
        ArrayList<?> picked = (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("list");
        assertEquals(fan.getUserId(), ((UserBase) picked.get(0)).getUserId());
    }

    /** A user with no fans, who follows someone, opens the picker from the ask step and picks 我的粉丝: an empty list, a tap on it picks nothing. */
    @Test
    public void theFanGroupOfAUserWithNoFansIsEmpty() throws Exception {
        TestApp.start();
        UserSystem me = HomeUsers.login("nofans");
        // The user follows someone but has no fans, so an empty list here means the group lists
        // fans rather than followed users.
        TestApp.follow(me, TestApp.account("t-at-followed-" + System.nanoTime()));
        QuesUsers.loadAskTypes(me.getUserId());
        Intent intent = QuesUsers.askIntent();
        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        QuesUsers.fillPerson(ask);
        ask.findViewById(R.id.ask_at_tv).performClick();
        // The picker is built from the intent the ask screen started, so it gets whatever extras
        // the ask step passes.
        NewAskAtActivity screen = Robolectric.buildActivity(NewAskAtActivity.class, shadowOf(ask).getNextStartedActivity()).setup().visible().get();
        ListView list = fanGroup(screen);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        long now = SystemClock.uptimeMillis();
        // An empty list has no item position to click, so a raw down and up at (40, 40) stands in
        // for a finger tap on the list's area.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        // Ten idles of 100 ms each give one second of main-looper time, so any delayed tap
        // handling has run before confirm.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        screen.findViewById(R.id.at_confirm_btn).performClick();
        // The toast shows that the tap on the empty list picked no one.
        assertEquals("尚未选择", ShadowToast.getTextOfLatestToast());
    }

    /** In the master picker, a tap on the empty space below the last master picks nothing. */
    @Test
    public void aTapBelowTheLastMasterPicksNothing() throws Exception {
        TestApp.start();
        HomeUsers.login("below");
        NewAskAtActivity ask = Robolectric.buildActivity(NewAskAtActivity.class).setup().get();
        ListView list = masterPicker();
        // getCount includes the row below the last master, so the last position is that footer
        // row.
        int footer = list.getCount() - 1;
        list.performItemClick(null, footer, footer);
        // selectedUsers stays null because a tap on the footer adds no user.
        assertNull(ask.selectedUsers);
    }

    /** A master ticked in the master picker stays ticked when the fan picker opens beside it. */
    @Test
    public void aTickedMasterStaysTickedWhenTheFanPickerOpens() throws Exception {
        TestApp.start();
        HomeUsers.login("tick");
        Robolectric.buildActivity(NewAskAtActivity.class).setup();
        ListView list = masterPicker();
        // A real row view from the adapter is passed here, not null as elsewhere.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Robolectric.buildActivity(NewAtFansActivity.class).setup();
        // getView with a null convertView builds a fresh row, so the tick it shows comes from the
        // adapter's state and not from a reused view.
        assertTrue(((AtMasterAdapter.ViewHolder) list.getAdapter().getView(0, null, list).getTag()).checkBox.isChecked());
    }

    /** Opens the master picker and waits for its masters. */
    private static ListView masterPicker() throws Exception {
        NewAtMasterActivity screen = Robolectric.buildActivity(NewAtMasterActivity.class).setup().get();
        // loadMasters is called explicitly and the looper idled, then the test polls until the
        // rows exist.
        screen.loadMasters();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // More than one row means at least one master besides the footer row.
        assertTrue(TestApp.waitFor(() -> list.getCount() > 1));
        return list;
    }

    /** Switches the picker to its 我的粉丝 group and waits for the fans' list. */
    private static ListView fanGroup(NewAskAtActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.rv_at_list);
        // The masters must load before the group switch, so the fans list replaces a filled list.
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        screen.findViewById(R.id.select_linear).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.term_list)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("我的粉丝", ((TextView) screen.findViewById(R.id.new_fans_txt)).getText().toString());
        // The wrapped adapter turns into an AtFanAdapter only once the fans' list replaces the
        // masters.
        assertTrue(TestApp.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof AtFanAdapter));
        return list;
    }
}
