/*
 * Robolectric tests for asking a question in QuesAskActivity against the test server that
 * TestApp.start launches. The ask screen is a ViewPager: QuesUsers.fillPerson fills the first
 * step, describe waits for page 1's text field and types into it, and a post counts as sent once
 * the pager reaches page 2. Each test loads the ask types with QuesUsers.loadAskTypes before
 * opening the type picker or the ask screen. QuesUsers seeds users and gold and reads back the
 * gold balance and the posted questions, so every test can check the server's state after the
 * screen acts.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.NewAskAtActivity;
import com.galbedex.sm.ui.views.info.InitDataActivity;
import com.galbedex.sm.ui.views.login.LoginActivity;
import com.galbedex.sm.ui.views.myinfo.CheckDepositActivity;
import com.galbedex.sm.ui.views.myinfo.MyNewDraftBoxActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking a question with a gold bounty: type picker, person asked about, description and bounty. */
@RunWith(RobolectricTestRunner.class)
public class QuesAskTest {

    /**
     * Full path with an @-mention and a 10-gold bounty: type picker, ask screen, master picker,
     * bounty dialog, post, then the link to the asker's questions.
     */
    @Test
    public void askingWithABountyPostsTheQuestionAndTakesTheGold() throws Exception {
        TestApp.start();
        UserSystem asker = QuesUsers.login("ask");
        QuesUsers.earnGold(asker);
        QuesUsers.loadAskTypes(asker.getUserId());
        // The balance is read before asking, so the test can check that exactly the 10-gold bounty
        // is taken.
        long before = QuesUsers.gold();

        Activity select = Robolectric.buildActivity(QuesAskTypeSelectActivity.class).setup().get();
        // Type rows appear only after the types load, so the test waits for "事业" before clicking
        // it.
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(select.getWindow().getDecorView(), "事业") != null));
        QuesUsers.row(select.getWindow().getDecorView(), "事业").performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(QuesAskActivity.class.getName(), next.getComponent().getClassName());
        // With a user logged in, picking a type opens the ask screen and closes the picker.
        assertTrue(select.isFinishing());

        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, next).setup().get();
        QuesUsers.fillPerson(ask);
        describe(ask, "今年换工作是否顺利？");
        // The @ under the text opens the picker; its pick comes back with the question.
        ask.findViewById(R.id.ask_at_tv).performClick();
        Intent at = shadowOf(ask).getNextStartedActivity();
        NewAskAtActivity picker = Robolectric.buildActivity(NewAskAtActivity.class, at).setup().get();
        ListView masters = (ListView) picker.findViewById(R.id.rv_at_list);
        assertTrue(TestApp.waitFor(() -> masters.getAdapter() != null && masters.getAdapter().getCount() > 0));
        // The first master listed is kept so the @ text and the stored join users can be checked
        // against it.
        UserBase master = (UserBase) masters.getAdapter().getItem(0);
        // Only the position is used here, so no row view is passed.
        masters.performItemClick(null, 0, 0);
        picker.findViewById(R.id.at_confirm_btn).performClick();
        // The picker's result is handed back by hand, since Robolectric does not route it between
        // these activities.
        shadowOf(ask).receiveResult(at, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("@" + master.getUserName(), ((TextView) ask.findViewById(R.id.ask_at_tv)).getText().toString());
        ask.findViewById(R.id.money_select_layout).performClick();
        // The bounty amounts are rows of a RecyclerView in the dialog that the layout click opens.
        View amounts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ques_ask_rv);
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(amounts, "10金币") != null));
        QuesUsers.row(amounts, "10金币").performClick();
        assertEquals("10金币", ((TextView) ask.findViewById(R.id.ask_pay_money)).getText().toString());
        ask.findViewById(R.id.ask_ok_btn).performClick();

        ViewPager pager = (ViewPager) ask.findViewById(R.id.viewpager);
        // Reaching page 2 means the post went through.
        assertTrue(TestApp.waitFor(() -> pager.getCurrentItem() == 2));
        assertEquals(before - 10, QuesUsers.gold());
        List<SmAskQuestionJson> open = QuesUsers.myAsks(asker.getUserId(), 1);
        assertEquals(1, open.size());
        assertEquals("今年换工作是否顺利？", open.get(0).getQueDes());
        assertEquals(10, (int) open.get(0).getPayPoint());
        assertEquals("事业", open.get(0).getSmAskType());
        // The mention is stored as "@" plus name, "=" and id; for example, a master named M with
        // id 42 gives "@M=42".
        assertEquals("@" + master.getUserName() + "=" + master.getUserId(), open.get(0).getJoinUsers());

        // The last step links to the asker's questions.
        TextView links = (TextView) ask.findViewById(R.id.tv_intent);
        assertTrue(TestApp.waitFor(() -> links.getText().length() > 0));
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        // The last clickable span in the text opens the asker's own questions.
        spans[spans.length - 1].onClick(links);
        Intent mine = shadowOf(ask).getNextStartedActivity();
        assertEquals(UserQuesActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(asker.getUserId(), ((UserSystem) mine.getSerializableExtra("UserSystem")).getUserId());
    }

    /** A picture the server turns down is reported, and the question goes out without it. */
    @Test
    public void aPictureTheServerTurnsDownIsReportedAndLeftOut() throws Exception {
        TestApp.start();
        UserSystem asker = QuesUsers.login("pic");
        QuesUsers.earnGold(asker);
        QuesUsers.loadAskTypes(asker.getUserId());
        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, QuesUsers.askIntent()).setup().get();
        QuesUsers.fillPerson(ask);
        describe(ask, "今年换工作是否顺利？");
        // An empty picture file: the server answers that the upload failed.
        File picture = File.createTempFile("pic", ".jpg");
        // The picture is handed to the detail fragment as if the photo picker had returned it, so
        // no picker runs.
        for (Fragment page : ask.getSupportFragmentManager().getFragments()) {
            if (page instanceof AskQuestionDetailFragment) {
                ((AskQuestionDetailFragment) page).takeSuccess(TResult.of(new ArrayList<>(Collections.singletonList(new TImage(picture.getPath())))));
            }
        }
        // The image list must grow to two items once the picture is added.
        assertTrue(TestApp.waitFor(() -> ((RecyclerView) ask.findViewById(R.id.image_rv)).getAdapter().getItemCount() == 2));
        post(ask);
        // The toast counts pictures from 0, so the first picture is "第0张".
        assertEquals("第0张图片上传失败", ShadowToast.getTextOfLatestToast());
        // The question was posted anyway, with an empty photo URL string.
        assertEquals("", QuesUsers.myAsks(asker.getUserId(), 1).get(0).getPhotoUrls());
    }

    /**
     * A logged-out tap on a type leads to login; a user without gold is sent to deposit; a free
     * question needs a full profile.
     */
    @Test
    public void askingNeedsALoginAndEnoughGold() throws Exception {
        TestApp.start();
        // Id 0 loads the types with no user logged in.
        QuesUsers.loadAskTypes(0);
        Activity select = Robolectric.buildActivity(QuesAskTypeSelectActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(select.getWindow().getDecorView(), "感情") != null));
        QuesUsers.row(select.getWindow().getDecorView(), "感情").performClick();
        Intent login = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a login the picker opens the login screen and stays open.
        assertFalse(select.isFinishing());

        // A new user has no gold; the bounty the screen offers first is 100 gold.
        UserSystem poor = QuesUsers.login("poor");
        Intent intent = QuesUsers.askIntent();
        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        QuesUsers.fillPerson(ask);
        describe(ask, "我的感情什么时候稳定？");
        TextView money = (TextView) ask.findViewById(R.id.ask_pay_money);
        assertTrue(TestApp.waitFor(() -> "100金币".equals(money.getText().toString())));
        ask.findViewById(R.id.ask_ok_btn).performClick();

        // Too little gold shows this toast, opens the deposit screen and keeps the pager on page
        // 1.
        assertTrue(TestApp.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        Intent deposit = shadowOf(ask).getNextStartedActivity();
        assertEquals(CheckDepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(1, ((ViewPager) ask.findViewById(R.id.viewpager)).getCurrentItem());

        // A free question needs a complete profile first.
        QuesUsers.pause(1100); // the post button takes one click a second
        ask.findViewById(R.id.money_select_layout).performClick();
        View amounts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ques_ask_rv);
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(amounts, "0金币") != null));
        QuesUsers.row(amounts, "0金币").performClick();
        ask.findViewById(R.id.ask_ok_btn).performClick();
        final Intent[] profile = new Intent[1];
        // The assignment inside the lambda keeps the started intent the wait found, since
        // getNextStartedActivity removes it.
        assertTrue(TestApp.waitFor(() -> (profile[0] = shadowOf(ask).getNextStartedActivity()) != null));
        assertEquals(InitDataActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals(1, ((ViewPager) ask.findViewById(R.id.viewpager)).getCurrentItem());
        // Neither attempt spent gold or posted a question.
        assertEquals(0, QuesUsers.gold());
        assertTrue(QuesUsers.myAsks(poor.getUserId(), 1).isEmpty());
    }

    /**
     * A VIP user's 50-gold bounty asked as hidden is posted under the anonymous name.
     */
    @Test
    public void aVipQuestionIsHiddenWhenAskedHidden() throws Exception {
        TestApp.start();
        // 25 gold of the app's rewards, and two 20-gold bounties won by replying.
        UserSystem asker = QuesUsers.login("vip");
        // Together with the two 20-gold bounties below, this seeds 65 gold in all.
        QuesUsers.earnGold(asker);
        for (int n = 0; n < 2; n++) {
            UserSystem other = QuesUsers.login("bounty");
            QuesUsers.earnGold(other);
            // ask returns the new question's id as a string.
            int qid = Integer.parseInt(QuesUsers.ask(other, "流年运势如何？", 20));
            QuesUsers.reply(asker, qid, other.getUserId(), "宜守不宜攻");
            QuesUsers.accept(other, qid);
        }
        QuesUsers.use(asker);
        QuesUsers.loadAskTypes(asker.getUserId());
        Intent intent = QuesUsers.askIntent();
        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        QuesUsers.fillPerson(ask);
        describe(ask, "这段感情能否修成正果？");
        ask.findViewById(R.id.money_select_layout).performClick();
        View amounts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ques_ask_rv);
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(amounts, "50金币") != null));
        QuesUsers.row(amounts, "50金币").performClick();
        // A VIP bounty may be hidden; it starts public.
        RadioButton hidden = (RadioButton) QuesUsers.text(ask.findViewById(R.id.ask_radio_group), "隐藏");
        assertTrue(((RadioButton) QuesUsers.text(ask.findViewById(R.id.ask_radio_group), "公开")).isChecked());
        hidden.performClick();
        ask.findViewById(R.id.ask_ok_btn).performClick();

        assertTrue(TestApp.waitFor(() -> ((ViewPager) ask.findViewById(R.id.viewpager)).getCurrentItem() == 2));
        // 65 seeded gold less the 50-gold bounty leaves 15.
        assertEquals(15, QuesUsers.gold());
        SmAskQuestionJson posted = QuesUsers.myAsks(asker.getUserId(), 1).get(0);
        // Hidden is stored as 1, and the user name shown is replaced by "匿名用户".
        assertEquals(1, (int) posted.getIshide());
        assertEquals("匿名用户", posted.getUserName());
    }

    /** A second question about the person saved with the first goes by the person's id, and its detail shows the person. */
    @Test
    public void aSecondQuestionAboutTheSavedPersonShowsThePerson() throws Exception {
        TestApp.start();
        UserSystem asker = QuesUsers.login("again");
        QuesUsers.earnGold(asker);
        QuesUsers.loadAskTypes(asker.getUserId());
        Intent intent = QuesUsers.askIntent();
        QuesAskActivity first = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        QuesUsers.fillPerson(first);
        describe(first, "今年财运如何？");
        post(first);
        // The person from the first question must be saved on the server before the second screen
        // opens, or it would have no saved person to list.
        assertTrue(TestApp.waitFor(() -> !NetManagers.getTestUserManager().loadTestUsers(asker.getUserId()).isEmpty()));

        // the next ask lists the saved person, chosen already
        QuesAskActivity second = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        // This button takes the saved, already chosen person straight to page 1, so fillPerson is
        // not called again.
        second.findViewById(R.id.btn_first).performClick();
        assertTrue(TestApp.waitFor(() -> ((ViewPager) second.findViewById(R.id.viewpager)).getCurrentItem() == 1));
        describe(second, "明年财运如何？");
        post(second);
        SmAskQuestionJson before = null, again = null;
        // Both questions are picked out by their text, so the order of the list does not matter.
        for (SmAskQuestionJson q : QuesUsers.myAsks(asker.getUserId(), 1)) {
            before = "今年财运如何？".equals(q.getQueDes()) ? q : before;
            again = "明年财运如何？".equals(q.getQueDes()) ? q : again;
        }
        // The first question must have a birth date and city, so the detail text built from them
        // below checks something real.
        assertFalse(before.getAskUserRq().isEmpty() || before.getCity().isEmpty());
        assertEquals(before.getAskUserSex(), again.getAskUserSex());
        Activity detail = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QuestionDetailActivity.class).putExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, again.getSmAskQuestionId())).setup().get();
        // The detail text must match exactly, including the spaces after the name and the two
        // newlines.
        String person = "姓名：李四       性别：女\n出生时间：" + before.getAskUserRq() + "\n出生地点：" + before.getCity();
        assertTrue(TestApp.waitFor(() -> detail.findViewById(R.id.tv_be_user_data) != null
                && person.equals(((TextView) detail.findViewById(R.id.tv_be_user_data)).getText().toString())));
    }

    /**
     * A described question given up is saved to the draft box, where edit mode can delete it.
     */
    @Test
    public void aQuestionLeftUnpostedWaitsInTheDraftBox() throws Exception {
        TestApp.start();
        UserSystem asker = QuesUsers.login("draft");
        QuesUsers.loadAskTypes(asker.getUserId());
        // The second main ask type is passed directly in the intent, so the type picker is
        // skipped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuesAskActivity.class)
                .putExtra(QuesAskActivity.ASK_TYPE_EXTRA, UserSessionManager.getInstance().getMainAskTypeList().get(1));
        QuesAskActivity ask = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
        QuesUsers.fillPerson(ask);
        describe(ask, "下半年适合创业吗？");
        // After two back presses the screen asks in a dialog; choosing "放弃" finishes it, and the
        // text must then appear in the draft box.
        ask.onBackPressed();
        ask.onBackPressed();
        QuesUsers.clickInDialog("放弃");
        assertTrue(ask.isFinishing());

        MyNewDraftBoxActivity box = Robolectric.buildActivity(MyNewDraftBoxActivity.class).setup().get();
        View root = box.getWindow().getDecorView();
        assertTrue(QuesUsers.text(root, "草稿箱") != null);
        // The draft box opens on the rb_reply tab, which is where the question draft must appear.
        assertTrue(((RadioButton) box.findViewById(R.id.rb_reply)).isChecked());
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(root, "下半年适合创业吗？") != null));
        // 编辑 shows a check box on each draft and the delete button; the checked draft is deleted.
        QuesUsers.text(root, "编辑").performClick();
        QuesUsers.inRow(root, "下半年适合创业吗？", R.id.draft_delete_img).performClick();
        box.findViewById(R.id.delete_btn).performClick();
        QuesUsers.clickInDialog("删除");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.waitFor(() -> QuesUsers.text(root, "您还没有保存过提问！") != null));
        // The deleted draft's row is gone too, so there is nothing left to open.
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(root, "下半年适合创业吗？") == null));
    }

    /** Step 2's 10-gold bounty, then the post button: the question is posted. */
    private static void post(QuesAskActivity ask) throws Exception {
        // Picks the 10-gold bounty from the amount dialog once its rows have loaded, posts, and
        // waits for page 2.
        ask.findViewById(R.id.money_select_layout).performClick();
        View amounts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ques_ask_rv);
        assertTrue(TestApp.waitFor(() -> QuesUsers.find(amounts, "10金币") != null));
        QuesUsers.row(amounts, "10金币").performClick();
        ask.findViewById(R.id.ask_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> ((ViewPager) ask.findViewById(R.id.viewpager)).getCurrentItem() == 2));
    }

    /** Step 2: the question's text. */
    private static void describe(QuesAskActivity ask, String text) throws Exception {
        // Waits until the text field is on screen, pauses as the existing note says, then types
        // the text.
        View desc = ask.findViewById(R.id.et_desc);
        assertTrue(TestApp.waitFor(() -> desc.isShown()));
        QuesUsers.pause(800); // the step reads the shared question once it has been shown a moment
        ((EditText) desc).setText(text);
    }
}
