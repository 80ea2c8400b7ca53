/*
 * Lets the user add a cash account, or edit one passed in under "edit_data", as a bank card,
 * Alipay or WeChat account. A single Account object holds the form state: listeners write the
 * type, remarks and default flag into it as the user acts, and save writes the name, phone and
 * number after checking them. Bank types load over the network and fill bankNames, and a Handler
 * message then builds the spinner on the activity's thread; bankTypeId tracks the chosen bank. A
 * non-null cash account id means edit mode, which sets the title, prefills the fields, and makes
 * save call updateCashAccount instead of addCashAccount.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.BankType;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加账号的Activity页面，包括更新账号
 */
public class AddAccountActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Form type index: 0 for bank card, 1 for Alipay, 2 for WeChat. It is one less than the
     * Account type code and picks which prompts and checks save uses.
     */
    private int accountTypeIndex = 0;
    /**
     * Intent extra key for the account to edit; initViewsAndEvents reads the same literal
     * "edit_data".
     */
    public static final String EDIT_DATA_KEY = "edit_data";
    private ImageButton backButton;
    private TextView titleView;
    private RadioGroup typeGroup;
    private RadioButton bankCardRadio,
            alipayRadio,
            wechatRadio;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView accountLabel;
    private EditText cardEdit;
    private LinearLayout cardLayout;
    private Spinner bankSpinner;
    private EditText remarksEdit;
    private LinearLayout defaultAccountLayout;
    private RadioButton defaultAccountRadio;
    private Button saveButton;

    private int userId;
    /**
     * Never null after initViewsAndEvents: it is either the account being edited or a new one with
     * type 1 that is not the default.
     */
    private Account account;
    /**
     * Set only by a successful bank type load. The spinner listener and the handler index into it
     * by spinner position, which works because bankNames is filled in the same order.
     */
    private List<BankType> bankTypes;
    private List<String> bankNames;
    /**
     * Bank type id sent on save: the first bank once loading finishes, then whatever the spinner
     * selects.
     */
    private int bankTypeId;
    private SmProgressDialog progressDialog;

    /**
     * Created together with the activity, so its messages run on that thread's looper; this lets
     * the network callback hand the list over for the UI work.
     */
    private Handler bankHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled, sent once the bank names are ready. Returning false lets the
            // Handler's own handleMessage run as well, which is not overridden here.
            switch (msg.what) {
                case 0:

                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddAccountActivity.this,
                        R.layout.spinner_item_1, bankNames);
                adapter.setDropDownViewResource(R.layout.account_spinner_item);
                bankSpinner.setAdapter(adapter);
                // An account being edited shows its own bank, which onItemSelected then takes.
                for (int i = 0; i < bankTypes.size(); i++) {
                    // Every matching position is selected in turn, so the last match wins; if
                    // nothing matches, the spinner keeps its first position.
                    if (bankTypes.get(i).getBanktypeId() == account.getBankType()) {
                        bankSpinner.setSelection(i);
                    }
                }
                break;
            }
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.addaccount;
    }

    @Override
    protected void initViewsAndEvents() {
        bankNames = new ArrayList<>();
        // The logged-in user's id, passed to every request on this page.
        userId = getLoginUser().getUserId();
        //获取修改账户的数据
        account = (Account) getIntent().getSerializableExtra("edit_data");
        // A new account starts as type 1, which matches the bank card radio checked below, and as
        // not the default.
        if (account == null) {//如果没有修改账户，则初始化标准数据
            account = new Account();
            account.setAccountType(1);
            account.setIsdefault(0);
        }
        // Order matters here. The views must exist before loading and binding. The bank card radio
        // is checked before bindListeners, so that first check does not run setAccountType, which
        // is why type 1 is set on the account above.
        initViews();
        loadBankTypes();
        selectBankCardByDefault();
        // Listeners are bound before the fields below are filled. Checking another radio therefore
        // runs setAccountType, and setting the remarks text runs the watcher, keeping account in
        // step with the form.
        bindListeners();
        //若为修改账户，则将数据赋值
        if (account.getCashaccountId() != null) {
            titleView.setText("修改帐号");
            // Type codes 1, 2 and 3 map to bank card, Alipay and WeChat, and any other code shows
            // the bank card radio. Checking Alipay or WeChat fires the group listener, which
            // updates accountTypeIndex and the hints.
            switch (account.getAccountType()) {
                case 1:
                    bankCardRadio.setChecked(true);
                    break;
                case 2:
                    alipayRadio.setChecked(true);
                    break;
                case 3:
                    wechatRadio.setChecked(true);
                    break;
                default:
                    bankCardRadio.setChecked(true);
                    break;
            }
            nameEdit.setText(account.getName());
            phoneEdit.setText(account.getPhonenumber());
            remarksEdit.setText(account.getRemarks());
            cardEdit.setText(account.getBanknumber());
            // Only an isdefault of exactly 1 counts as default; null or 0 leaves the radio
            // unchecked.
            defaultAccountRadio.setChecked(Integer.valueOf(1).equals(account.getIsdefault()));
        } else {
            titleView.setText("添加帐号");
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        backButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        bankCardRadio = (RadioButton) findViewById(R.id.bank_card_radio);
        alipayRadio = (RadioButton) findViewById(R.id.alipay_radio);
        wechatRadio = (RadioButton) findViewById(R.id.wechat_radio);
        nameEdit = (EditText) findViewById(R.id.account_name_edit);
        phoneEdit = (EditText) findViewById(R.id.account_phone_edit);
        accountLabel = (TextView) findViewById(R.id.account_txt_1);
        cardEdit = (EditText) findViewById(R.id.account_card_edit);
        cardLayout = (LinearLayout) findViewById(R.id.account_linear4);
        bankSpinner = (Spinner) findViewById(R.id.account_bank_spinner);
        remarksEdit = (EditText) findViewById(R.id.account_remarks_edit);
        defaultAccountLayout = (LinearLayout) findViewById(R.id.default_account_linear);
        defaultAccountRadio = (RadioButton) findViewById(R.id.default_account_radio);
        saveButton = (Button) findViewById(R.id.account_save_btn);
    }

    /**
     * 获取银行类型
     */
    private void loadBankTypes() {
        // The request is asynchronous, so the spinner stays empty until the handler message
        // arrives and sets the adapter; onItemSelected can only fire after that.
        NetManagers.getModeImpl().getBankType(userId, new ResultUICallback(this) {

            @Override
            public void onNext(Object o) {
                handleBankTypes((String) o);
            }

            public void handleBankTypes(String result) {
                // A null or empty reply, or a parsed list with no entries, ends in onError with a
                // fixed message instead of filling the spinner.
                if (result != null && StringUtils.hasDatas(result)) {
                    bankTypes = GsonSingleton.getInstance().fromJson(result, new TypeToken<List<BankType>>() {
                    }.getType());
                    if (bankTypes != null && bankTypes.size() > 0) {
                        // Starts at the first bank, matching the spinner's initial selection, so
                        // saving a new account without touching the spinner sends that bank's id.
                        bankTypeId = bankTypes.get(0).getBanktypeId();
                        for (int i = 0; i < bankTypes.size(); i++) {
                            bankNames.add(bankTypes.get(i).getBankname());
                        }
                        bankHandler.sendEmptyMessage(0);
                        return;
                    }
                }
                onError(new ReturnJsonCodeException("获取支持银行数据失败"));
            }

        });
    }

    /**
     * 选择银行卡单选按钮
     */
    private void selectBankCardByDefault() {
        bankCardRadio.setChecked(true);
    }

    /**
     * 绑定部分控件的点击事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        // The default flag is toggled through clicks on the whole row, handled in onClick, and not
        // through the radio itself.
        defaultAccountLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        bankSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // position indexes bankTypes directly, which holds because the adapter was built
                // from bankNames in the same order.
                bankTypeId = bankTypes.get(position).getBanktypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The type is chosen by the checked button's label text, so renaming those labels
                // in the layout would stop the type from updating.
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                String type = rb.getText().toString();
                if (type.equals("银行储蓄卡")) {
                    setAccountType(0);
                } else if (type.equals("支付宝钱包")) {
                    setAccountType(1);
                } else if (type.equals("微信")) {
                    setAccountType(2);
                }
            }

        });

        remarksEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the account's remarks in step with every edit. An empty box stores ""
                // rather than null, and that value is what the add request sends.
                if (s != null && s.length() > 0) {
                    account.setRemarks(s.toString());
                } else {
                    account.setRemarks("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:    //返回键
                finish();
                break;

            case R.id.default_account_linear:   //是否默认
                // Clicking the row flips both the radio and isdefault. For example, a checked
                // radio (isdefault 1) becomes unchecked with isdefault 0.
                boolean flag = defaultAccountRadio.isChecked();
                if (flag) {
                    account.setIsdefault(0);
                } else {
                    account.setIsdefault(1);
                }
                defaultAccountRadio.setChecked(!flag);
                break;

            case R.id.account_save_btn: //保存
                // Each check below shows a toast that matches the current accountTypeIndex and
                // returns early on failure, so nothing is sent until all checks pass; fields that
                // pass are written into account as they go.
                String name = nameEdit.getText().toString().trim();
                //验证姓名合法性
                if (name.length() == 0) {
                    if (accountTypeIndex == 0) {
                        Toast.makeText(mContext, "请输入您的银行卡帐户名", Toast.LENGTH_SHORT)
                                .show();
                    } else if (accountTypeIndex == 1) {
                        Toast.makeText(mContext, "请输入您的支付宝帐户名", Toast.LENGTH_SHORT)
                                .show();
                    } else if (accountTypeIndex == 2) {
                        Toast.makeText(mContext, "请输入您的微信帐户名", Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;
                } else {
                    account.setName(name);
                }
                String phoneStr = phoneEdit.getText().toString().trim();
                //验证手机号码合法性
                if (phoneStr.length() == 0) {
                    Toast.makeText(mContext, "请输入您的真实手机号", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (!StringUtils.isMobileNO(phoneStr)) {
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    account.setPhonenumber(phoneStr);
                }
                // Only bank card numbers go through SMTextUtils.checkBankCard; Alipay and WeChat
                // numbers only need to be non-empty.
                String cardStr = cardEdit.getText().toString().trim();
                //验证银行卡卡号合法性
                if (accountTypeIndex == 0) {
                    if (cardStr.length() == 0) {
                        Toast.makeText(mContext, "请输入您的银行卡卡号！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!SMTextUtils.checkBankCard(cardStr)) {
                        Toast.makeText(mContext, "请输入正确的银行卡卡号！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (accountTypeIndex == 1) {
                    if (cardStr.length() == 0) {
                        Toast.makeText(mContext, "请输入您的支付宝帐号！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (accountTypeIndex == 2) {
                    if (cardStr.length() == 0) {
                        Toast.makeText(mContext, "请输入您的微信帐号！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Written for every type, so an edited account's number always comes from the box.
                account.setBanknumber(cardStr);
                // A cash account id is present only when the account came in through "edit_data",
                // so this branch updates it; otherwise a new account is created.
                if (account.getCashaccountId() != null) {   //验证为修改账户
                    progressDialog = new SmProgressDialog.Builder(this).setMessage("正在修改账户信息...").show();
                    NetManagers.getPostModelImpl().updateCashAccount(userId, bankTypeId, account, new ResultUICallback(this) {

                        @Override
                        public void onNext(Object o) {
                            handleUpdateResult((String) o);
                        }

                        public void handleUpdateResult(String result) {
                            // Only the exact reply "1" counts as success: it returns
                            // RESULT_FIRST_USER to the caller and closes the page. Any other reply
                            // keeps the form open for another try.
                            if (result != null && result.equals("1")) {
                                Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT)
                                        .show();
                                Intent i = new Intent();
                                setResult(Activity.RESULT_FIRST_USER, i);
                                finish();
                            } else {
                                Toast.makeText(mContext, "修改失败!", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }

                        @Override
                        public void onComplete() {
                            // The dialog is dismissed here rather than in handleUpdateResult, so
                            // it closes when the request completes whether or not the reply was
                            // "1".
                            super.onComplete();
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    progressDialog = new SmProgressDialog.Builder(this).setMessage("正在添加帐号...").show();
                    // The add request takes each field separately. The account type is the 1-to-3
                    // code set initially or by setAccountType, and bankTypeId comes from the
                    // spinner.
                    NetManagers.getPostModelImpl().addCashAccount(userId, account.getAccountType(),
                            bankTypeId, account.getBanknumber(), account.getName(),
                            account.getIsdefault(), account.getPhonenumber(),
                            account.getRemarks(), new ResultUICallback(this) {

                                @Override
                                public void onNext(Object o) {
                                    handleAddResult((String) o);
                                }

                                public void handleAddResult(String result) {
                                    if (result != null && result.equals("1")) {
                                        Toast.makeText(mContext, "添加账户成功！",
                                                Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent();
                                        setResult(Activity.RESULT_FIRST_USER, i);
                                        finish();
                                    } else {
                                        Toast.makeText(mContext, "添加账户失败!",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    progressDialog.dismiss();
                                }
                            });
                }
                break;
        }
    }

    /**
     * 根据账号类型修改页面控件内容
     */
    private void setAccountType(int accountType) {
        // Maps the form index to the stored code by adding one, so WeChat, index 2, becomes type
        // 3. The label and hints change with it, and cardLayout is visible only for bank cards.
        this.accountTypeIndex = accountType;
        account.setAccountType(accountType + 1);
        if (accountType == 0) {
            nameEdit.setHint("请输入您的银行卡帐户名");
            accountLabel.setText("银行卡号 : ");
            cardEdit.setHint("请输入您的银行卡卡号");
            cardLayout.setVisibility(View.VISIBLE);
        } else if (accountType == 1) {
            nameEdit.setHint("请输入您的支付宝帐户名");
            accountLabel.setText("支付帐号 : ");
            cardEdit.setHint("请输入您的支付宝帐号");
            cardLayout.setVisibility(View.GONE);
        } else if (accountType == 2) {
            nameEdit.setHint("请输入您的微信帐户名");
            accountLabel.setText("支付帐号 : ");
            cardEdit.setHint("请输入您的微信帐号");
            cardLayout.setVisibility(View.GONE);
        }
    }
}
