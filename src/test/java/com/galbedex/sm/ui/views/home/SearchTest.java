/*
 * Robolectric tests of SearchActivity against the stub server. The search helper builds the screen
 * from an intent with optional extras, types a word and taps the search icon. The results helper
 * lays out the result area and collects its visible texts with HomeFeedTest.collect. Results
 * arrive asynchronously, so each check waits on those texts, and a second search in the same
 * screen first waits for the previous hits to disappear.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search: a word finds the masters whose names hold it (with their accepted replies); a word that
 * matches nothing says so; 全部 lists only the categories with hits; 自测 finds the self-tests.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The test covers four searches: by name with no extras, a word with no match, the "0" type
     * for the 全部 headers, and the "4" type for the self-tests.
     */
    @Test
    public void searchFindsMastersByName() throws Exception {
        TestApp.start();
        HomeUsers.login("search");
        // As the test tab's search icon opens it: with no extras.
        final SearchActivity screen = search(null, "玄清");
        assertTrue(TestApp.waitFor(() -> results(screen).contains("玄清大师")));
        assertFalse(results(screen).contains("静安居士"));
        // A master's row shows the accepted-reply count, which is 0 here; the list is printed on
        // failure.
        assertTrue(results(screen).toString(), results(screen).contains("采纳 : 0"));

        ((EditText) screen.findViewById(R.id.terms_search_edit)).setText("无此人名");
        screen.findViewById(R.id.terms_search_img).performClick();
        // Waiting for 玄清大师 to disappear ensures the new search has replaced the old results before
        // looking for the empty message.
        assertTrue(TestApp.waitFor(() -> !results(screen).contains("玄清大师")));
        List<String> all = new ArrayList<>();
        // The empty message is searched in the whole window, not only the result area. The wait's
        // result is ignored, because the assertion after it prints everything collected.
        TestApp.waitFor(() -> {
            all.clear();
            HomeFeedTest.collect(screen.getWindow().getDecorView(), all);
            return all.contains("没有找到相关信息");
        });
        assertTrue(all.toString(), all.contains("没有找到相关信息"));

        Bundle overall = new Bundle();
        overall.putString("type", "0");
        SearchActivity everything = search(overall, "玄清");
        assertTrue(TestApp.waitFor(() -> results(everything).contains("“大师”相关结果")));
        assertTrue(results(everything).contains("“用户名”相关结果"));
        // With type "0" only categories that have hits get a header, so 悬赏 (bounty) must be absent
        // for this word.
        assertFalse(results(everything).toString(), results(everything).contains("“悬赏”相关结果"));

        Bundle selfTests = new Bundle();
        selfTests.putString("type", "4");
        SearchActivity tests = search(selfTests, "塔罗");
        assertTrue(TestApp.waitFor(() -> results(tests).contains("塔罗三张牌：看清当下")));
        assertTrue(results(tests).toString(), results(tests).contains("＊【塔罗】"));
    }

    /**
     * extras may be null, matching the test tab's icon, which opens the screen with no extras. The
     * method returns at once after the tap, so callers must wait for the results.
     */
    private static SearchActivity search(Bundle extras, String word) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (extras != null) {
            open.putExtras(extras);
        }
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.terms_search_edit)).setText(word);
        screen.findViewById(R.id.terms_search_img).performClick();
        return screen;
    }

    private static List<String> results(SearchActivity screen) {
        View content = screen.findViewById(R.id.search_result_content);
        // The result area is measured and laid out at a fixed size so every result view exists and
        // is visible to collect.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        HomeFeedTest.collect(content, out);
        return out;
    }
}
