package com.galbedex.sm.ui;

import android.app.Activity;

import com.galbedex.base.UserSessionManager;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
    }
}
