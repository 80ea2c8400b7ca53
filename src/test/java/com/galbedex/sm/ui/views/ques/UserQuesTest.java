/*
 * Checks that the asker's question list splits questions between the open and accepted tabs, and
 * that accepting a reply moves a question across. Two 10-gold questions are posted and only one
 * gets a reply. The list is opened as the asker, a row tap leads to the detail screen, and the
 * reply is accepted there. The same list instance is then checked again.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's questions, split into 待采纳 and 已采纳. */
@RunWith(RobolectricTestRunner.class)
public class UserQuesTest {

    @Test
    public void myQuestionsMoveToAcceptedOnceAReplyIsAccepted() throws Exception {
        TestApp.start();
        UserSystem replier = QuesUsers.login("uq-replier");
        UserSystem asker = QuesUsers.login("uq-asker");
        QuesUsers.earnGold(asker);
        // This question gets no reply, so it must stay in the open tab throughout.
        QuesUsers.ask(asker, "名字改不改？", 10);
        int done = Integer.parseInt(QuesUsers.ask(asker, "搬家选哪天好？", 10));
        QuesUsers.reply(replier, done, asker.getUserId(), "下月初八");
        QuesUsers.use(asker);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserQuesActivity.class).putExtra("UserSystem", asker);
        UserQuesActivity mine = Robolectric.buildActivity(UserQuesActivity.class, intent).setup().get();
        assertTrue(QuesUsers.text(mine.getWindow().getDecorView(), "待采纳") != null);
        // Index 0 of fragments holds the open tab and index 1 the accepted tab.
        Fragment open = mine.fragments.get(0);
        Fragment closed = mine.fragments.get(1);
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(open.getView(), "搬家选哪天好？") != null
                && QuesUsers.text(open.getView(), "名字改不改？") != null));
        assertNull(QuesUsers.text(closed.getView(), "搬家选哪天好？"));

        QuesUsers.row(open.getView(), "搬家选哪天好？").performClick();
        // The row tap only queues an intent, so the detail activity is built from it by hand.
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(QuestionDetailActivity.class, next).setup().get();
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(detail.getWindow().getDecorView(), "下月初八") != null));
        QuesUsers.inRow(detail.getWindow().getDecorView(), "下月初八", R.id.rb_accept).performClick();
        QuesUsers.clickInDialog("采纳");

        // Polled on the list screen already built, so both tabs must update after the acceptance
        // without the list being reopened.
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(closed.getView(), "搬家选哪天好？") != null
                && QuesUsers.text(open.getView(), "搬家选哪天好？") == null));
        assertTrue(QuesUsers.text(open.getView(), "名字改不改？") != null);
    }
}
