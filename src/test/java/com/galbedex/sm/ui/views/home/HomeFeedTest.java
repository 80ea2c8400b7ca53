package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.test.FunTestDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consult feed tab: the server's questions with their bounties, under its ads and ask types. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /** Seeded questions: a 20-gold open one, older, and a free adopted one, newer. */
    private static final String OPEN = "属猪，1995年6月生，想知道明年换工作合适吗？现在的工作稳定但发展空间小。";
    private static final String ADOPTED = "和女朋友经常因为小事吵架，想知道我们还合适吗？";

    @Test
    public void feedShowsTheServersQuestions() throws Exception {
        Fragment feed = openFeed();
        List<String> texts = texts(feed);
        assertTrue(texts.toString(), texts.contains("20金币"));
        // Each question's type badge names its ask type.
        assertTrue(texts.toString(), texts.contains("事业") && texts.contains("感情"));
        assertTrue(texts.toString(), texts.indexOf(ADOPTED) < texts.indexOf(OPEN));
        // Above the questions: the server's banner and its four ask types.
        View list = feed.getView().findViewById(R.id.home_rv);
        assertTrue(list.findViewById(R.id.item_main_ad_banner) != null);
        RecyclerView types = (RecyclerView) list.findViewById(R.id.home_item_type_rv);
        assertEquals(4, types.getAdapter().getItemCount());
        // The ask types show their pictures, not the placeholder.
        ImageView chip = (ImageView) types.getChildAt(0).findViewById(R.id.item_type_sub_item_iv);
        assertTrue(TestApp.waitFor(() -> chip.getDrawable() != null && shadowOf(chip.getDrawable()).getCreatedFromResId() != R.drawable.icon_default));
        // The banner shows its picture and opens the content it names.
        assertTrue(TestApp.waitFor(() -> shows(list.findViewById(R.id.item_main_ad_banner))));
        clickable(list.findViewById(R.id.item_main_ad_banner)).performClick();
        Intent opened = shadowOf(feed.getActivity()).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(FunTestDetailActivity.class, opened).setup().get();
        List<String> shown = new ArrayList<>();
        assertTrue(TestApp.waitFor(() -> {
            shown.clear();
            collect(test.getWindow().getDecorView(), shown);
            return shown.contains("塔罗三张牌：看清当下");
        }));
    }

    @Test
    public void sortAndAdoptFiltersReorderAndNarrowTheFeed() throws Exception {
        final Fragment feed = openFeed();
        pick(feed, R.id.sub_sort_linear, 1);
        assertEquals("金额从高到低", ((TextView) feed.getView().findViewById(R.id.sub_sort_txt)).getText().toString());
        assertTrue(pump(() -> {
            List<String> t = texts(feed);
            return t.contains(ADOPTED) && t.indexOf(OPEN) >= 0 && t.indexOf(OPEN) < t.indexOf(ADOPTED);
        }));

        // 最新发布 puts the newer question first again; 回复最多 the older one with two replies.
        pick(feed, R.id.sub_sort_linear, 3);
        assertTrue(pump(() -> texts(feed).indexOf(ADOPTED) >= 0 && texts(feed).indexOf(ADOPTED) < texts(feed).indexOf(OPEN)));
        pick(feed, R.id.sub_sort_linear, 4);
        assertTrue(pump(() -> texts(feed).indexOf(OPEN) >= 0 && texts(feed).indexOf(OPEN) < texts(feed).indexOf(ADOPTED)));

        pick(feed, R.id.sub_adopt_linear, 1);
        assertTrue(pump(() -> !texts(feed).contains(OPEN)));
        assertTrue(texts(feed).contains(ADOPTED));

        pick(feed, R.id.sub_adopt_linear, 2);
        assertTrue(pump(() -> texts(feed).contains(OPEN)));
        assertFalse(texts(feed).contains(ADOPTED));
    }

    /** Whether an image view under v shows a picture that the server sent (not a placeholder). */
    private static boolean shows(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable;
    }

    private static Fragment openFeed() throws Exception {
        TestApp.start();
        HomeUsers.login("feed");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        final Fragment feed = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertTrue(feed instanceof HomeFragment);
        assertTrue(TestApp.waitFor(() -> texts(feed).contains(OPEN)));
        return feed;
    }

    /** Opens a filter popup of the feed and picks an entry. */
    private static void pick(Fragment feed, int opener, int position) throws Exception {
        int[] ticks = {0};
        pump(() -> ticks[0]++ >= 100); // the last refresh closes first: a refresh still under way takes none
        feed.getView().findViewById(opener).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.ques_term_list);
        list.performItemClick(null, position, position);
    }

    /**
     * Runs the main looper task by task while the clock moves on, until the condition holds: the
     * pull-to-refresh scroll that a filter starts reposts itself until its time is up, so a plain
     * idle at a standing clock would never end.
     */
    private static boolean pump(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000; i++) {
            if (condition.call()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            Thread.sleep(5);
        }
        return false;
    }

    private static List<String> texts(Fragment feed) {
        List<String> texts = new ArrayList<>();
        if (feed.getView() != null) {
            RecyclerView rv = (RecyclerView) feed.getView().findViewById(R.id.home_rv);
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 6000);
            collect(rv, texts);
        }
        return texts;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        View found = null;
        if (v instanceof ViewGroup) for (int i = 0; found == null && i < ((ViewGroup) v).getChildCount(); i++) found = clickable(((ViewGroup) v).getChildAt(i));
        return found;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
