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

/** Search: a word finds the masters whose names hold it; a word that matches nothing says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsMastersByName() throws Exception {
        TestApp.start();
        HomeUsers.login("search");
        // As the router opens it: with an extras bundle and no search type.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtras(new Bundle());
        final SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.terms_search_edit)).setText("玄清");
        screen.findViewById(R.id.terms_search_img).performClick();
        assertTrue(TestApp.waitFor(() -> results(screen).contains("玄清大师")));
        assertFalse(results(screen).contains("静安居士"));

        ((EditText) screen.findViewById(R.id.terms_search_edit)).setText("无此人名");
        screen.findViewById(R.id.terms_search_img).performClick();
        assertTrue(TestApp.waitFor(() -> !results(screen).contains("玄清大师")));
        List<String> all = new ArrayList<>();
        TestApp.waitFor(() -> {
            all.clear();
            HomeFeedTest.collect(screen.getWindow().getDecorView(), all);
            return all.contains("没有找到相关信息");
        });
        assertTrue(all.toString(), all.contains("没有找到相关信息"));
    }

    private static List<String> results(SearchActivity screen) {
        View content = screen.findViewById(R.id.search_result_content);
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        HomeFeedTest.collect(content, out);
        return out;
    }
}
