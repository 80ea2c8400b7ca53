package com.galbedex.sm.ui.views.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmTestType;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.MainTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's 测算 tab: 精选 (paid tests), 免费 (free tests) and 擂台 (arenas), each from the server. */
@RunWith(RobolectricTestRunner.class)
public class TestTabTest {

    /** Opens the main screen on its first tab and switches the tests hub to the titled page; answers the hub's view. */
    private static View openHub(Activity[] main, String title) throws Exception {
        TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestUsers.login();
        return showHub(main, title);
    }

    /** Opens the main screen again for the user logged in, as openHub does; answers the hub's view. */
    private static View showHub(Activity[] main, String title) throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main[0] = screen;
        ((BottomNavigationBar) screen.findViewById(R.id.main_button_rg)).selectTab(0);
        View hub = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTestFragment) {
                hub = f.getView();
            }
        }
        assertTrue(hub != null);
        TextView tab = find(hub, title);
        assertTrue(title, tab != null);
        tab.performClick();
        return hub;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that holds the view. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view under v that a tap acts on. */
    private static View clickable(View v) {
        for (int i = 0; !v.hasOnClickListeners() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return v;
    }

    /** The hub page the pager has selected (Robolectric does not run its scroll). */
    private static View hubPage(View hub) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.fragment_main_test_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        return pager;
    }

    /** The addresses of the pictures that the server sent (not placeholders) in the image views under v with the id (0: any). */
    private static java.util.List<String> pictures(View v, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.ImageView && (id == 0 || v.getId() == id)
                && ((android.widget.ImageView) v).getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable) {
            out.add((String) v.getTag(R.id.imageloader_url));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(pictures(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    private static Intent started(Activity main) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        return next[0];
    }

    /**
     * 精选: the server's paid tests, each top-five cell titled; the banner, the cells and the 更多测算
     * row show their pictures; the first one opens its input screen.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void selectionPageOpensAPaidTest() throws Exception {
        Activity[] main = new Activity[1];
        View hub = openHub(main, " 精 选 ");
        assertTrue(TestUsers.tick(() -> hub.findViewById(R.id.pay_test01) != null
                && hub.findViewById(R.id.pay_test01).hasOnClickListeners()));
        assertEquals("八字精批", ((TextView) hub.findViewById(R.id.pay_test01_title)).getText().toString());
        assertEquals("流年运程", ((TextView) hub.findViewById(R.id.pay_test05_title)).getText().toString());
        // The banner, the five cells and the 更多测算 row (事业财运, untitled) each show their own picture.
        assertTrue(TestUsers.tick(() -> pictures(hubPage(hub), R.id.main_test_more_item_iv).size() == 1));
        assertEquals(1, pictures(hub.findViewById(R.id.vlayout_ad_banner), 0).size());
        assertEquals(7, new java.util.HashSet<>(pictures(hubPage(hub), 0)).size());
        hub.findViewById(R.id.pay_test01).performClick();
        Intent next = started(main[0]);
        assertEquals(PayTestInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("八字精批", ((SmPayTest) next.getSerializableExtra("data")).getTitle());
    }

    /** 精选 opened again first shows what the first visit cached: the top five in their cells, the rest under 更多测算. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void selectionPageOpenedAgainShowsTheCachedTopFive() throws Exception {
        Activity[] main = new Activity[1];
        View first = openHub(main, " 精 选 ");
        assertTrue(TestUsers.tick(() -> first.findViewById(R.id.pay_test05_title) != null));
        // The server answers only after the page has shown what the first visit cached.
        View hub = TestState.whileServerWaits(() -> {
            View page = showHub(main, " 精 选 ");
            assertTrue(TestUsers.tick(() -> hubPage(page).findViewById(R.id.main_test_more_item_iv) != null));
            return page;
        });
        assertTrue("top five", hub.findViewById(R.id.pay_test01_title) != null);
        assertEquals("八字精批", ((TextView) hub.findViewById(R.id.pay_test01_title)).getText().toString());
        assertEquals("流年运程", ((TextView) hub.findViewById(R.id.pay_test05_title)).getText().toString());
    }

    /** 免费: the server's free tests; 摇签 opens the shake screen, a birth test the input form, the banner its test. */
    @Test
    public void freePageOpensEachTestItsScreen() throws Exception {
        Activity[] main = new Activity[1];
        View hub = openHub(main, " 免 费 ");
        assertTrue(TestUsers.tick(() -> find(hubPage(hub), "生日性格") != null));
        tap(find(hubPage(hub), "摇签"));
        Intent shake = started(main[0]);
        assertEquals(ShakeSignActivityTwo.class.getName(), shake.getComponent().getClassName());
        assertEquals(1, shake.getIntExtra("smSelfTestingId", -1));
        tap(find(hubPage(hub), "生日性格"));
        Intent input = started(main[0]);
        assertEquals(CommentFreeTestInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(40, ((SmTestType) input.getSerializableExtra("data")).getSmSelfTestingId());

        // The banner shows its picture and opens the tarot test it names, with its share row and 重新测试.
        assertTrue(TestUsers.tick(() -> pictures(hubPage(hub).findViewById(R.id.main_free_top_image_ad_banner), 0).size() == 1));
        clickable(hubPage(hub).findViewById(R.id.main_free_top_image_ad_banner)).performClick();
        Activity tarot = Robolectric.buildActivity(FunTestDetailActivity.class, started(main[0])).setup().get();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(tarot.getWindow().getDecorView(), "塔罗三张牌：看清当下")));
        ((RecyclerView) tarot.findViewById(R.id.tarot_rv)).scrollToPosition(2);
        assertTrue(TestUsers.tick(() -> TestUsers.shows(tarot.getWindow().getDecorView(), "重新测试")));
    }

    /** 擂台: the running and the ended arenas; each opens its detail. */
    @Test
    public void ringPageOpensAnArena() throws Exception {
        Activity[] main = new Activity[1];
        View hub = openHub(main, " 擂 台 ");
        assertTrue(TestUsers.tick(() -> find(hubPage(hub), "传统文化知识擂台") != null && find(hubPage(hub), "节气知识擂台") != null));
        assertTrue(TestUsers.shows(hubPage(hub), "正在进行"));
        assertTrue(TestUsers.shows(hubPage(hub), "往期回顾"));
        tap(find(hubPage(hub), "传统文化知识擂台"));
        Intent ring = started(main[0]);
        assertEquals(RingDetailActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(3401, ring.getIntExtra("qid", -1));
        tap(find(hubPage(hub), "节气知识擂台"));
        assertEquals(3402, started(main[0]).getIntExtra("qid", -1));
    }
}
