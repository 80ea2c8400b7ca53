package com.galbedex.sm.ui.views.information;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainRelaxFragment;

import java.util.List;

/** Test helpers of the content jobs: a device-id login, the user's gold, the texts on a screen. */
final class SocialUsers {
    private static int seq;

    private SocialUsers() {
    }

    /** A new user, logged in by a unique device id the way the launcher does, kept in the session. */
    static UserSystem login(String tag) throws Exception {
        return TestApp.login("t-social-" + tag + "-" + System.nanoTime() + "-" + (seq++));
    }

    /** The session user's gold as the server has it now. */
    static long gold() throws Exception {
        return TestApp.gold();
    }

    /** Every shown text under the view. */
    static List<String> texts(View v) {
        return TestApp.texts(v);
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The shown view whose text is exactly the given one, or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row (the item view) that shows the text. */
    static void clickRow(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Runs the main looper for about the given time. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        TestApp.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Holds the discover tab the way the main screen's pager does: the fragment shown to the user. */
    public static class DiscoverHost extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.parent);
            setContentView(root);
            MainRelaxFragment fragment = new MainRelaxFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.parent, fragment).commitNow();
            fragment.setUserVisibleHint(true);
        }
    }
}
