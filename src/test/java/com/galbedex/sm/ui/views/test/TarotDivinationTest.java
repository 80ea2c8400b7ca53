/*
 * Walks StarsignTarotDivinationActivity from its first hint through dealing, choosing and
 * revealing a card. It also checks that a visitor who taps the deck is sent to a login screen. The
 * deck view rtiv_tarot is tapped twice: once to deal ten cards into al_tarot_drag, and once, after
 * a card is chosen, to turn it. The hint in tv_tarot_tips marks the stages: the first string, then
 * the third once a card is chosen, then hidden when the card turns.
 */
package com.galbedex.sm.ui.views.test;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 星座占卜: the first-visit hint, tap the deck, the cards are dealt, pick one, reveal the card the server drew. */
@RunWith(RobolectricTestRunner.class)
public class TarotDivinationTest {

    @Test
    public void drawPickAndRevealACard() throws Exception {
        TestApp.start();
        TestUsers.login();
        StarsignTarotDivinationActivity screen = Robolectric.buildActivity(StarsignTarotDivinationActivity.class).setup().get();
        View deck = screen.findViewById(R.id.rtiv_tarot);
        ViewGroup dealt = (ViewGroup) screen.findViewById(R.id.al_tarot_drag);
        View select = screen.findViewById(R.id.ll_tarot_select);
        TextView tips = (TextView) screen.findViewById(R.id.tv_tarot_tips);
        assertEquals(screen.getString(R.string.str_tarot_divination_first), tips.getText().toString());
        // The deck can only be tapped once a click listener is set, so an earlier performClick()
        // would do nothing.
        assertTrue("deck ready", TestUsers.tick(deck::hasOnClickListeners));
        deck.performClick();
        // Dealing shows the select layout and fills the dealt layout with exactly ten cards.
        assertTrue("cards dealt", TestUsers.tick(() -> select.getVisibility() == View.VISIBLE && dealt.getChildCount() == 10));

        // Tap a dealt card where the deck lay: it slides down and counts as chosen.
        View card = dealt.getChildAt(4);
        int[] area = new int[2];
        screen.findViewById(R.id.fl_tarot_divination).getLocationOnScreen(area);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        float x = width / 2f;
        // The tap point is the screen's horizontal centre, and one and a half card heights plus 2
        // px below the frame's top. For example, with the frame top at 300 px and a card 200 px
        // high, y = 300 + 300 + 2 = 602.
        float y = area[1] + card.getLayoutParams().height * 1.5f + 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sent straight to the card, make a
        // tap with no drag.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Choosing a card switches the hint to the third string and enables the deck again.
        assertTrue("card chosen", TestUsers.tick(() -> tips.getText().toString()
                .equals(screen.getString(R.string.str_tarot_divination_third)) && deck.isEnabled()));

        deck.performClick();
        assertTrue("card turned", TestUsers.tick(() -> tips.getVisibility() == View.GONE));
        // Robolectric does not run an animation set with setAnimation() then startNow(): end it here.
        Animation move = deck.getAnimation();
        if (move != null) {
            // Asking for the transformation 10 s ahead runs the animation past its end in one
            // call.
            move.getTransformation(SystemClock.uptimeMillis() + 10000, new Transformation());
        }
        TextView name = (TextView) screen.findViewById(R.id.tv_tarot_name);
        // The reveal needs both a card name and a visible result view.
        assertTrue("card revealed", TestUsers.tick(() -> name.getText().length() > 0
                && screen.findViewById(R.id.sv_tarot_result).getVisibility() == View.VISIBLE));
        String direction = ((TextView) screen.findViewById(R.id.tv_tarot_ditection)).getText().toString();
        // The server picks the card's direction, so either 正位 or 逆位 is accepted.
        assertTrue(direction, direction.contains("正位") || direction.contains("逆位"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_tarot_des)).getText().toString().contains("正位："));
        // The dealt cards are all removed once the card is revealed.
        assertEquals(0, dealt.getChildCount());
    }

    /** Without a login the draw asks for one: the login screen opens and no card is dealt from the server. */
    @Test
    public void drawingNeedsALogin() throws Exception {
        TestApp.start();
        StarsignTarotDivinationActivity screen = Robolectric.buildActivity(StarsignTarotDivinationActivity.class).setup().get();
        View deck = screen.findViewById(R.id.rtiv_tarot);
        assertTrue("deck ready", TestUsers.tick(deck::hasOnClickListeners));
        deck.performClick();
        final Intent[] next = new Intent[1];
        assertTrue(TestUsers.tick(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        // A login screen is recognised by "Login" in the started activity's class name.
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().contains("Login"));
    }
}
