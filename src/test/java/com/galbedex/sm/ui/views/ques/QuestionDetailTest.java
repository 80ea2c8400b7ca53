/*
 * Drives the question detail screen against the server through the app's own calls, checking both
 * what the screen shows and what the server then holds. Each test first calls question, which
 * fills the asker, replier and qid fields. It then seeds replies through QuesUsers and opens the
 * screen as one user with open. The session user is shared state: open and goldOf both switch it,
 * so any later QuesUsers call that relies on the session runs as whoever was switched to last.
 * Gold checks start from what question leaves: the replier at 0 and the asker at 15.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.record.AudioRecordCache;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.myinfo.CheckDepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question detail: replying, accepting a reply, tipping a replier and liking a reply. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    /**
     * Set anew by question at the start of each test; the asker logs in last, so it is the session
     * user once question returns.
     */
    private UserSystem asker;
    private UserSystem replier;
    private int qid;

    /** The asker (25 gold by the app's rewards) posts a 10-gold question; a second user is the replier. */
    private void question(String des) throws Exception {
        TestApp.start();
        replier = QuesUsers.login("replier");
        asker = QuesUsers.login("asker");
        QuesUsers.earnGold(asker);
        // The ask call answers with the new question's id as text; a non-numeric answer fails the
        // test here with NumberFormatException.
        qid = Integer.parseInt(QuesUsers.ask(asker, des, 10));
    }

    /**
     * Makes user the session user and launches the detail screen for qid. It waits until shown
     * appears, scrolling the screen's lists if needed, so callers can look up rows straight away.
     */
    private Activity open(UserSystem user, String shown) throws Exception {
        QuesUsers.use(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, qid);
        Activity detail = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(detail.getWindow().getDecorView(), shown) != null));
        return detail;
    }

    /**
     * Leaves user as the session user, so a later call that relies on the session runs as this
     * user.
     */
    private static long goldOf(UserSystem user) throws Exception {
        QuesUsers.use(user);
        return QuesUsers.gold();
    }

    @Test
    public void replyingShowsTheReplyUnderTheQuestion() throws Exception {
        question("我家的风水怎样调整？");
        Activity detail = open(replier, "我家的风水怎样调整？");
        assertTrue(TestApp.waitFor(() -> detail.findViewById(R.id.pop_reply_send_btn) != null));

        detail.findViewById(R.id.pop_reply_send_btn).performClick();
        // An empty input is refused with a toast, and nothing reaches the list.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.pop_reply_et)).setText("大门朝南为宜");
        detail.findViewById(R.id.pop_reply_send_btn).performClick();
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(detail.getWindow().getDecorView(), "大门朝南为宜") != null));
        // After a send goes through, the input is cleared.
        assertEquals("", ((EditText) detail.findViewById(R.id.pop_reply_et)).getText().toString());
        // Also checked on the server: the reply comes first in the detail, carrying this text and
        // the replier as its author.
        SmAskReplyJson held = QuesUsers.detail(replier.getUserId(), qid).getSmAskReplyJsons().get(0);
        assertEquals("大门朝南为宜", held.getReplyDes());
        assertEquals(replier.getUserId(), (int) held.getAppuserId());
    }

    @Test
    public void aVoiceReplyPlaysTheRecording() throws Exception {
        question("这个月适合搬家吗？");
        // Arbitrary bytes stand as the recording; the test only checks that the same bytes come
        // back once playback has fetched them.
        byte[] audio = "#!AMR\n录音".getBytes("UTF-8");
        QuesUsers.voiceReply(replier, qid, asker.getUserId(), audio);
        Activity detail = open(asker, "这个月适合搬家吗？");
        // The length of 3 that QuesUsers.voiceReply sends shows in the reply's row as the label
        // 3".
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(detail.getWindow().getDecorView(), "3\"") != null));
        QuesUsers.inRow(detail.getWindow().getDecorView(), "3\"", R.id.iv_content_voice).performClick();
        // The cache is looked up by the full URL that HttpStringUtil.getImageRealUrl builds from
        // the reply's stored voice path.
        String url = HttpStringUtil.getImageRealUrl(QuesUsers.detail(asker.getUserId(), qid).getSmAskReplyJsons().get(0).getVoiceUrl());
        // After the voice icon is clicked, wait until the cache maps that URL to a local file; the
        // file's bytes must then equal the upload.
        assertTrue(TestApp.waitFor(() -> AudioRecordCache.getInstance().get(url) != null));
        assertArrayEquals(audio, Files.readAllBytes(new File(AudioRecordCache.getInstance().get(url)).toPath()));
    }

    @Test
    public void acceptingAReplyGivesTheBountyToTheReplier() throws Exception {
        question("明年财运如何？");
        QuesUsers.reply(replier, qid, asker.getUserId(), "明年春季财运旺");
        // The asker's own reply is there only to check that accepting it is refused.
        QuesUsers.reply(asker, qid, asker.getUserId(), "谢谢大师");
        Activity detail = open(asker, "明年春季财运旺");
        // The question itself sits in a list row; before any acceptance, that row shows no
        // accepted mark.
        assertEquals(View.GONE, QuesUsers.inRow(detail.getWindow().getDecorView(), "明年财运如何？", R.id.iv_accepted).getVisibility());

        QuesUsers.inRow(detail.getWindow().getDecorView(), "谢谢大师", R.id.rb_accept).performClick();
        assertEquals("无法采纳自己的评论", ShadowToast.getTextOfLatestToast());

        QuesUsers.inRow(detail.getWindow().getDecorView(), "明年春季财运旺", R.id.rb_accept).performClick();
        // Accepting asks for confirmation, and nothing changes until the dialog's 采纳 button is
        // pressed.
        QuesUsers.clickInDialog("采纳");
        assertTrue(TestApp.waitFor(() -> QuesUsers.inRow(detail.getWindow().getDecorView(), "明年春季财运旺",
                R.id.iv_being_adopted).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, QuesUsers.inRow(detail.getWindow().getDecorView(), "明年春季财运旺",
                R.id.rb_accept).getVisibility());
        assertEquals(View.VISIBLE, QuesUsers.inRow(detail.getWindow().getDecorView(), "明年财运如何？", R.id.iv_accepted).getVisibility());
        SmAskQuestionJson held = QuesUsers.detail(asker.getUserId(), qid);
        // Status 2 is the accepted state, the same value QuesUsers.myAsks uses.
        assertEquals(2, (int) held.getStatus());
        // The replier goes from 0 to 10. The asker stays at 15, because the 10-gold bounty was
        // already taken when the question was posted.
        assertEquals(10, goldOf(replier));
        assertEquals(15, goldOf(asker));
    }

    @Test
    public void tippingNeedsEnoughGoldElseOpensTheDeposit() throws Exception {
        question("孩子学业怎样？");
        QuesUsers.reply(replier, qid, asker.getUserId(), "学业稳中有升");
        Activity detail = open(asker, "学业稳中有升");

        // 15 gold left after the bounty: the preset 20-gold tip is refused.
        QuesUsers.inRow(detail.getWindow().getDecorView(), "学业稳中有升", R.id.rb_reward).performClick();
        // The tip dialog appears later, so wait until it exists and holds its submit button.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ques_exceptional_submit) != null));
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tip.findViewById(R.id.ques_exceptional_submit).performClick();
        assertTrue(TestApp.waitFor(() -> "余额不足,请充值后再打赏".equals(ShadowToast.getTextOfLatestToast())));
        // Short of gold, the screen starts the deposit screen. getNextStartedActivity takes that
        // intent off the queue, which the assertNull below relies on.
        assertEquals(CheckDepositActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        QuesUsers.pause(1100); // the submit button takes one click a second
        // The first money option gives a 10-gold tip. That leaves the asker 15 - 10 = 5 and the
        // replier 10, and no deposit screen opens this time.
        tip.findViewById(R.id.ques_exceptional_money_1).performClick();
        tip.findViewById(R.id.ques_exceptional_submit).performClick();
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "10 金币") != null));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(10, goldOf(replier));
        assertEquals(5, goldOf(asker));
    }

    @Test
    public void aReplyIsLikedOnceAndNotByItsAuthor() throws Exception {
        question("最近运势如何？");
        QuesUsers.reply(replier, qid, asker.getUserId(), "近期宜静不宜动");
        QuesUsers.reply(asker, qid, asker.getUserId(), "明白了");
        Activity detail = open(asker, "近期宜静不宜动");

        // Liking your own reply is refused with a toast.
        QuesUsers.inRow(detail.getWindow().getDecorView(), "明白了", R.id.item_comment_zan).performClick();
        assertEquals("不能称赞自己!", ShadowToast.getTextOfLatestToast());

        CheckBox like = (CheckBox) QuesUsers.inRow(detail.getWindow().getDecorView(), "近期宜静不宜动", R.id.item_comment_zan);
        like.performClick();
        // The like count is the CheckBox's text; the row is looked up again on each poll.
        assertTrue(TestApp.waitFor(() -> "1".equals(((CheckBox) QuesUsers.inRow(detail.getWindow().getDecorView(),
                "近期宜静不宜动", R.id.item_comment_zan)).getText().toString())));

        QuesUsers.inRow(detail.getWindow().getDecorView(), "近期宜静不宜动", R.id.item_comment_zan).performClick();
        // A second like on the same reply is refused.
        assertTrue(TestApp.waitFor(() -> "已经称赞过".equals(ShadowToast.getTextOfLatestToast())));
        // On the server, only the liked reply has one like and every other reply has none.
        for (SmAskReplyJson r : QuesUsers.detail(asker.getUserId(), qid).getSmAskReplyJsons()) {
            assertEquals("近期宜静不宜动".equals(r.getReplyDes()) ? 1 : 0, (int) r.getCzCount());
        }
    }
}
