/*
 * Lets a signed-in user turn gold into cash. It shows the user's gold, loads their cash accounts
 * into a spinner, and posts a cash order for the typed amount to the selected account. The
 * accounts list is the shared state: loadAccounts refills it and the spinner together, and submit
 * maps the spinner position back into it. A return from the add-account screen with
 * RESULT_FIRST_USER reloads the accounts, and a completed order refreshes the points before the
 * gold is shown again.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币提现 (masters only): picks one of the user's cash accounts (or adds one through
 * AddAccountActivity), takes the amount of gold to withdraw and posts a cash order. The right
 * button opens the withdrawal records.
 */
public class MentionActivity extends BaseActivity {

    /**
     * Request code for the add-account screen, matched in onActivityResult.
     */
    private static final int REQUEST_ADD_ACCOUNT = 1;

    private TextView goldView;
    private Spinner accountSpinner;
    private EditText amountEdit;
    /**
     * Filled in the same order as the spinner's entries, so a spinner position indexes straight
     * into it.
     */
    private final List<Account> accounts = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_mention;
    }

    @Override
    protected void initViewsAndEvents() {
        // The later methods call getLoginUser() without a null check, so the screen closes at once
        // when nobody is signed in.
        if (getLoginUser() == null) {
            finish();
            return;
        }
        setToolBarTitle("金币提现");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarRight("提现记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MentionActivity.this, MentionRecordActivity.class));
            }
        });
        goldView = (TextView) findViewById(R.id.mention_gold_tv);
        accountSpinner = (Spinner) findViewById(R.id.mention_account_spinner);
        amountEdit = (EditText) findViewById(R.id.mention_amount_edit);
        findViewById(R.id.mention_add_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MentionActivity.this, AddAccountActivity.class), REQUEST_ADD_ACCOUNT);
            }
        });
        ((Button) findViewById(R.id.mention_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        showGold();
        loadAccounts();
    }

    private void showGold() {
        // Reads the value held on the login user, so it shows a new amount only after the points
        // refresh in submit.
        goldView.setText("可提现金币：" + getLoginUser().getUserPoints());
    }

    private void loadAccounts() {
        NetManagers.getModeImpl().getCashAccount(getLoginUser().getUserId(), new ResultUICallback<String>(this) {
            @Override
            public void onNext(String json) {
                // Cleared before parsing, so a failed parse leaves the list empty.
                accounts.clear();
                try {
                    // queryAccounts parses the JSON with the account DAO. Anything it throws goes
                    // to the callback's onError, and the spinner is then left as it was.
                    List<Account> list = NetManagers.getAccountManager().queryAccounts(MentionActivity.this, json,
                            SmApplication.getHelper().getAccountDao());
                    if (list != null) {
                        accounts.addAll(list);
                    }
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                List<String> names = new ArrayList<>();
                int selected = 0;
                for (int i = 0; i < accounts.size(); i++) {
                    Account a = accounts.get(i);
                    // The bank name wins over the account type name when both exist. Example: an
                    // empty bank name, type T, number 123 and name N give "T 123 N"; with both
                    // type names null, the entry is "123 N".
                    String type = TextUtils.isEmpty(a.getBankTypeName()) ? a.getAccountTypeName() : a.getBankTypeName();
                    names.add((type == null ? "" : type + " ") + a.getBanknumber() + " " + a.getName());
                    // If several accounts are marked default, the last one wins; if none is, the
                    // first entry is selected.
                    if (a.getIsdefault() == 1) {
                        selected = i;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(MentionActivity.this, R.layout.spinner_item_1, names);
                adapter.setDropDownViewResource(R.layout.account_spinner_item);
                accountSpinner.setAdapter(adapter);
                // setSelection is skipped for an empty list, which has no position 0.
                if (!names.isEmpty()) {
                    accountSpinner.setSelection(selected);
                }
            }
        });
    }

    private void submit() {
        // Checked first, so the spinner position below has an account to index.
        if (accounts.isEmpty()) {
            Toast.makeText(this, "请先添加提现账户", Toast.LENGTH_SHORT).show();
            return;
        }
        int gold;
        try {
            // Empty text, text that is not an integer and numbers outside the int range all end in
            // the catch.
            gold = Integer.parseInt(amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入提现金币数", Toast.LENGTH_SHORT).show();
            return;
        }
        Account account = accounts.get(accountSpinner.getSelectedItemPosition());
        // The order is (user, cash account, gold, type); type 1 is the master's income gold.
        NetManagers.getPostModelImpl().addCashOrder(getLoginUser().getUserId(), account.getCashaccountId(), gold, 1,
                new ResultUICallback<ReturnJson>(this) {
                    @Override
                    public void onNext(ReturnJson returnJson) {
                        Toast.makeText(MentionActivity.this, returnJson.getContent(), Toast.LENGTH_SHORT).show();
                        amountEdit.setText("");
                        // For any result code, onNext shows the message and clears the amount. It
                        // then asks the server for the points before showing the gold again.
                        UserSessionManager.getInstance().refreshPoints(MentionActivity.this, new UserSessionManager.RemainedPointsCallback() {
                            @Override
                            public void onRemained(long remainedPoints, long corePoints) {
                                // The user may have signed out while the refresh ran, and showGold
                                // reads the login user.
                                if (getLoginUser() != null) {
                                    showGold();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_FIRST_USER triggers a reload, so leaving the add screen with back, which
        // returns RESULT_CANCELED, leaves the list as it is.
        if (requestCode == REQUEST_ADD_ACCOUNT && resultCode == Activity.RESULT_FIRST_USER) {
            loadAccounts();
        }
    }
}
