/*
 * Tests of the me tab of MainFragmentActivity, opened by selecting bottom-bar tab 4. They check
 * that the tab shows the server's copy of the user, that a tip made on a master's page updates the
 * tab's gold without changing the master shown on that page, and that with no one logged in the
 * login screen opens. meTab waits for MyInfoFragment to have a view; MessageTest uses it too.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {

    /** The tab shows the logged-in user as the server now holds them: name and the gold a sign-in gave. */
    @Test
    public void meTabShowsTheUserFromTheServer() throws Exception {
        TestApp.start();
        UserSystem user = MeUsers.login();
        // The expected gold is the login points plus what the sign-in gave.
        final long expectedGold = user.getUserPoints() + TestApp.checkin(user);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        final View me = meTab(main);
        final TextView gold = (TextView) me.findViewById(R.id.myinfo_gold_count);
        // Polled, since the tab may show older values until the server's copy arrives.
        assertTrue("gold shown: " + gold.getText(), TestApp.waitFor(() -> gold.getText().toString().equals(String.valueOf(expectedGold))));
        assertEquals(user.getUserName(), ((TextView) me.findViewById(R.id.tv_nick_name)).getText().toString());
        assertTrue("shown: " + MeUsers.texts(me), TestApp.waitFor(() -> MeUsers.texts(me).contains("我的提问")));
        assertTrue(MeUsers.texts(me).containsAll(java.util.Arrays.asList("动态", "收藏", "足迹", "积分", "金币", "优惠券", "账户", "待付款", "已付款", "待评价")));
    }

    /**
     * A tip on a master's page: the me tab behind it shows the gold the server now has, and the
     * master's page still shows the master, not the one who tipped.
     */
    @Test
    public void tipRefreshesTheMeTabAndKeepsTheMastersPage() throws Exception {
        TestApp.start();
        UserSystem user = MeUsers.login();
        MeUsers.completeProfile(user);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        final TextView gold = (TextView) meTab(main).findViewById(R.id.myinfo_gold_count);
        // A fresh account with a completed profile shows 20 gold.
        assertTrue("gold shown: " + gold.getText(), TestApp.waitFor(() -> "20".equals(gold.getText().toString())));

        Intent page = new Intent(main, UserInfoActivity.class).putExtra(UserInfoActivity.EXTRA_OTHER_USER_ID, 101);
        // The master's page is opened over the main screen, which stays alive behind it.
        UserInfoActivity master = Robolectric.buildActivity(UserInfoActivity.class, page).setup().get();
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(master.getWindow().getDecorView()).contains("玄清大师")));
        final TextView name = (TextView) master.findViewById(R.id.item_master_username_tv);
        master.findViewById(R.id.master_reward_btn).performClick();
        android.app.Dialog reward = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.ques_exceptional_money_1).performClick();
        reward.findViewById(R.id.ques_exceptional_submit).performClick();
        // A tip with the first amount takes the gold from 20 to 10 on the tab behind the page.
        assertTrue("gold shown: " + gold.getText(), TestApp.waitFor(() -> "10".equals(gold.getText().toString())));
        // Waits 1.5 s of real time, so any later reload of the page has had time to change the
        // name before it is checked.
        final long end = System.currentTimeMillis() + 1500;
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("玄清大师", name.getText().toString());
        // the page, loaded again after the tip, counts it
        assertEquals("被打赏：1次", ((TextView) master.findViewById(R.id.item_master_reword_count_tv)).getText().toString());
    }

    /** Without a logged-in user the tab is not opened: the login screen is. */
    @Test
    public void meTabNeedsLogin() throws Exception {
        TestApp.start();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Drains the intent recorded during setup, so the next one read comes from the tab
        // selection.
        shadowOf(main).getNextStartedActivity();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        TestApp.waitFor(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        // Only the class name's "Login" part is checked.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("Login"));
    }

    /**
     * Waits until a MyInfoFragment has a view and returns that view; with several, the last in the
     * fragment manager's list wins.
     */
    static View meTab(MainFragmentActivity main) throws Exception {
        final Fragment[] found = new Fragment[1];
        assertTrue(TestApp.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyInfoFragment && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        }));
        return found[0].getView();
    }
}
