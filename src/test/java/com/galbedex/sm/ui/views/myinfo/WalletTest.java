/*
 * Robolectric tests for the wallet, the gold income records, withdrawal accounts and the points
 * history, run against the test server that TestApp.start launches. Each test seeds state through
 * TestApp, MeUsers or NetManagers calls and waits for their callbacks before building the screens.
 * Activities are opened from the intents the previous screen started, so extras carry over as they
 * would in the app. Results are passed back by hand with receiveResult. The accounts helper reads
 * the server's cash-account list back and is used both to find the card to edit and to check what
 * saving stored.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, gold records and points history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The wallet shows the income total and opens the income records, which list the sign-in gold. */
    @Test
    public void walletOpensTheGoldIncomeRecords() throws Exception {
        TestApp.start();
        // A random device id gives a fresh account on each run, so its balance and records come
        // only from this test.
        String device = "dev-" + UUID.randomUUID();
        // The account is read before the check-in, so its points are the starting balance.
        UserSystem before = MeUsers.account(device);
        // checkin returns the gold the sign-in gave, which both the wallet cell and the records
        // must show.
        int gained = TestApp.checkin(before);
        // Logging in with the same device id opens the session of the account that was just
        // checked in.
        MeUsers.login(device);

        RuckActivity ruck = Robolectric.buildActivity(RuckActivity.class).setup().get();
        final GridView grid = (GridView) ruck.findViewById(R.id.recharge_grid);
        assertTrue("wallet: " + MeUsers.texts(ruck.getWindow().getDecorView()),
                TestApp.waitFor(() -> MeUsers.texts(grid).contains(gained + "金币")));
        assertTrue(MeUsers.texts(ruck.getWindow().getDecorView()).contains("我的钱包"));
        // The third cell, position 2, opens the records screen; its started intent is reused below
        // so its extras reach that screen.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent next = shadowOf(ruck).getNextStartedActivity();
        assertEquals(MyPublicRecordActivity.class.getName(), next.getComponent().getClassName());

        final MyPublicRecordActivity records = Robolectric.buildActivity(MyPublicRecordActivity.class, next).setup().get();
        // Today's date in month-day form, for example "03-07", which the new record's row must
        // show.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        assertTrue("records: " + MeUsers.texts(records.getWindow().getDecorView()), TestApp.waitFor(() -> {
            java.util.List<String> t = MeUsers.texts(records.getWindow().getDecorView());
            return t.contains("收入记录") && t.contains("每日签到奖励") && t.contains("+" + gained + "金币") && t.contains(today)
                    && t.contains("金币余额") && t.contains("普通金币") && t.contains("亲测金币");
        }));
        // The total must equal the starting points plus the gain; for example, 100 and 5 give
        // "105".
        assertTrue(MeUsers.texts(records.findViewById(R.id.total_gold_tv)).contains(String.valueOf(before.getUserPoints() + gained)));
    }

    /**
     * The seeded master logs in by phone; 提现 on the me tab opens the withdrawal screen, where an
     * Alipay account is added under 支付宝钱包 and a WeChat one under 微信, each listed under its kind.
     */
    @Test
    public void masterAddsAlipayAndWechatWithdrawalAccounts() throws Exception {
        TestApp.start();
        // The master login must be of appraise type 1 for the withdraw button to be checked at
        // all.
        assertEquals(1, MeUsers.loginMaster().getAppraiseType());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        View withdraw = MyInfoFragmentTest.meTab(main).findViewById(R.id.btn_withdraw);
        // The button becomes visible only after the tab's data arrives, so the test waits before
        // clicking it.
        assertTrue(TestApp.waitFor(() -> withdraw.getVisibility() == View.VISIBLE));
        withdraw.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MentionActivity.class.getName(), next.getComponent().getClassName());

        MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, next).setup().get();
        // One round for each account kind. Each round opens the add screen, picks the kind's radio
        // button, fills the same name and phone with a kind-specific account, saves, and waits for
        // the screen to finish.
        for (int radio : new int[]{R.id.alipay_radio, R.id.wechat_radio}) {
            mention.findViewById(R.id.mention_add_account_btn).performClick();
            Intent add = shadowOf(mention).getNextStartedActivity();
            AddAccountActivity account = Robolectric.buildActivity(AddAccountActivity.class, add).setup().get();
            account.findViewById(radio).performClick();
            ((EditText) account.findViewById(R.id.account_name_edit)).setText("张三");
            ((EditText) account.findViewById(R.id.account_phone_edit)).setText("13812345678");
            ((EditText) account.findViewById(R.id.account_card_edit)).setText(radio == R.id.alipay_radio ? "zhangsan@example.com" : "zhangsan_wx");
            account.findViewById(R.id.account_save_btn).performClick();
            assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), TestApp.waitFor(account::isFinishing));
            // Robolectric does not route results between separately built activities, so the add
            // screen's result is handed to the withdrawal screen here.
            shadowOf(mention).receiveResult(add, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        }
        final android.widget.Spinner spinner = mention.findViewById(R.id.mention_account_spinner);
        // Both accounts must reach the spinner; each entry reads kind, account and name, in the
        // order they were added.
        assertTrue(TestApp.waitFor(() -> spinner.getCount() == 2));
        assertEquals("支付宝 zhangsan@example.com 张三", spinner.getItemAtPosition(0));
        assertEquals("微信 zhangsan_wx 张三", spinner.getItemAtPosition(1));
    }

    /** A bank card opened for editing shows its own bank, and saving it unchanged keeps that bank. */
    @Test
    public void editingABankCardKeepsItsBank() throws Exception {
        TestApp.start();
        UserSystem user = MeUsers.login();
        final String[] saved = new String[1];
        // The card is stored directly with bank type 3 and the card number shown; the callback's
        // "1" is the answer the wait treats as saved.
        NetManagers.getPostModelImpl().addCashAccount(user.getUserId(), 1, 3, "79927398713", "张三", 0, "13812345678", "",
                new ResultUICallback<String>() {
                    @Override
                    public void onNext(String s) {
                        saved[0] = s;
                    }
                });
        assertTrue(TestApp.waitFor(() -> "1".equals(saved[0])));
        // The first listed account is the one opened for editing.
        Account card = accounts(user).get(0);

        Intent edit = new Intent().putExtra(AddAccountActivity.EDIT_DATA_KEY, card);
        AddAccountActivity account = Robolectric.buildActivity(AddAccountActivity.class, edit).setup().get();
        final android.widget.Spinner banks = account.findViewById(R.id.account_bank_spinner);
        // The bank spinner fills after a load, so the test waits for its four entries first.
        assertTrue(TestApp.waitFor(() -> banks.getCount() == 4));
        // The card's stored bank type 3 must show as this bank when the card is opened.
        assertEquals("中国农业银行", banks.getSelectedItem());
        account.findViewById(R.id.account_save_btn).performClick();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), TestApp.waitFor(account::isFinishing));
        // The list is read from the server again, so the check sees what the unchanged save
        // stored.
        assertEquals(3, accounts(user).get(0).getBankType());
    }

    /**
     * Fetches the user's cash accounts as JSON and parses it into a list. The TypeToken subclass
     * keeps the generic List<Account> type that erasure would otherwise drop.
     */
    private static List<Account> accounts(UserSystem user) throws Exception {
        final String[] json = new String[1];
        NetManagers.getModeImpl().getCashAccount(user.getUserId(), new ResultUICallback<String>() {
            @Override
            public void onNext(String s) {
                json[0] = s;
            }
        });
        assertTrue(TestApp.waitFor(() -> json[0] != null));
        return new Gson().fromJson(json[0], new TypeToken<List<Account>>() {
        }.getType());
    }

    /** Points history lists the points that shares gave; scrolled down, the second page is added below the first. */
    @Test
    public void pointsHistoryListsTheShareRewards() throws Exception {
        TestApp.start();
        UserSystem user = MeUsers.login();
        // The question ids 3001 to 3022 give 22 share rewards, each awaited before the next is
        // sent.
        for (int qid = 3001; qid < 3023; qid++) {
            final ReturnJson[] answer = new ReturnJson[1];
            NetManagers.getPostModelImpl().addPointAfterShare(user.getUserId(), qid, new ResultUICallback<ReturnJson>() {
                @Override
                public void onNext(ReturnJson r) {
                    answer[0] = r;
                }
            });
            assertTrue(TestApp.waitFor(() -> answer[0] != null));
        }

        // visible() attaches the window, so the RecyclerView lays out its rows and can scroll.
        final IntegralHistoryActivity points = Robolectric.buildActivity(IntegralHistoryActivity.class).setup().visible().get();
        assertTrue("points: " + MeUsers.texts(points.getWindow().getDecorView()),
                TestApp.waitFor(() -> MeUsers.texts(points.getWindow().getDecorView()).contains("分享获得积分")));
        final android.support.v7.widget.RecyclerView list = points.findViewById(R.id.recycler_view);
        // The assertions expect 21 adapter items for the first page.
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 21));
        // The large offset scrolls to the end of the list, which must bring in the second page and
        // raise the count to 23.
        list.scrollBy(0, 100000);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 23));
    }
}
