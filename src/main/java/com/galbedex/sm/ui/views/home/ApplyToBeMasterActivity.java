/*
 * Collects an applicant's name, phone, QQ, ID number, address and reason, checks them, and posts
 * them as an application through NetManagers. Each EditText gets a FieldTextWatcher that copies
 * its trimmed text into a matching String field after every edit. validateInput reads those
 * fields, while the submit path re-reads the EditText text before sending. The checkbox drives the
 * agreed flag, and the session UserSystem read in initViewsAndEvents supplies the user id. Leaving
 * by back returns RESULT_OK with "is_master" set to "0", and acknowledging a successful submission
 * returns "2".
 */
package com.galbedex.sm.ui.views.home;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.login.AgreementActivity;

/**
 * 申请成为大师
 */
public class ApplyToBeMasterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * The six inputs are assigned only in initViews, so onClick and the watchers rely on initViews
     * having run first.
     */
    private EditText nameInput;
    private EditText phoneInput;
    private EditText qqInput;
    private EditText idNumberInput;
    private EditText addressInput;
    private EditText reasonInput;

    /**
     * Trimmed copies of the inputs kept current by FieldTextWatcher; each stays null until its
     * field is first edited, and TextUtils.isEmpty treats null as empty, so an untouched field
     * fails validation.
     */
    private String name;
    private String phone;
    private String qq;
    private String idNumber;
    private String address;
    private String reason;

    /**
     * Starts true and changes only in onCheckedChanged, so until the checkbox is toggled, the
     * submit path treats the agreement as accepted.
     */
    private boolean agreed = true;

    /**
     * May be null when the session holds no user; onClick then shows a data error toast instead of
     * sending.
     */
    private UserSystem user;


	@Override
	public int getLayoutId() {
		return R.layout.apply_for_forecaster_layout;
	}

	@Override
	protected void initViewsAndEvents() {
        initViews();

        // 记录申请人，如果申请人没有登录或者登录用户信息在本地有缺失，应导致申请人无效
        user = UserSessionManager.getInstance().getUserSystem();
    }

    /**
     * Binds each input to a watcher tagged with its field constant, which afterTextChanged uses to
     * pick the String field to update; pairing an input with the wrong constant would store its
     * text in another field.
     */
    private void initViews() {
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.name);
        nameInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.NAME));
        phoneInput = (EditText) findViewById(R.id.phoneNumber);
        phoneInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.PHONE));
        qqInput = (EditText) findViewById(R.id.qq_edit);
        qqInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.QQ));
        idNumberInput = (EditText) findViewById(R.id.idNumber);
        idNumberInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.ID_NUMBER));
        addressInput = (EditText) findViewById(R.id.contactAddress);
        addressInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.ADDRESS));
        reasonInput = (EditText) findViewById(R.id.applyReson);
        reasonInput.addTextChangedListener(new FieldTextWatcher(FieldTextWatcher.REASON));

        ((TextView) findViewById(R.id.agreement)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.agree)).setOnCheckedChangeListener(this);
        findViewById(R.id.apply).setOnClickListener(this);
    }

    @Override
	public void onClick(View v) {
        // Back closes the screen with "is_master" = "0", agreement opens AgreementActivity without
        // expecting a result, and apply runs the submission checks.
        switch (v.getId()) {
            case R.id.ib_back:
            // 如果是用返回到申请按钮返回，is_master传"0"
            Intent intent = new Intent();
            intent.putExtra("is_master", "0");
            setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.agreement:
            intent = new Intent();
            intent.setClass(ApplyToBeMasterActivity.this, AgreementActivity.class);
            startActivity(intent);
                break;
            case R.id.apply:
            // Checks run in a fixed order: validation first, where each failure shows its own
            // toast, then agreement, then the user; the request is sent only when all three pass.
            if (validateInput()) {
                if (agreed) {
                    if (user != null) {
                        System.out.println("id:" + user.getUserId());
                    }
                    // Values are read fresh from the EditTexts here rather than from the watcher
                    // fields; both are trimmed, so they normally hold the same text.
                    String name=nameInput.getText().toString().trim();
                    String phone=phoneInput.getText().toString().trim();
                    String qq=qqInput.getText().toString().trim();
                    String idNum=idNumberInput.getText().toString().trim();
                    String address=addressInput.getText().toString().trim();
                    String reson=reasonInput.getText().toString().trim();
                    if (user != null)
                        NetManagers.getPostModelImpl().applyForForecaster(user.getUserId(),name,phone,qq,idNum,address,reson,new ResultUICallback(this){
                            @Override
                            public void onNext(Object o) {
                                // The callback result is cast to String, so a result of any other
                                // type throws ClassCastException here.
                                handleApplyResult((String)o);
                            }

                            public void handleApplyResult(String applyResult) {
                                // Only the exact string "1" counts as success; null or any other
                                // value, such as "0", shows the failure toast and leaves the
                                // screen open for another try.
                                if (applyResult == null || !"1".equals(applyResult)) {
                                    Toast.makeText(ApplyToBeMasterActivity.this.mContext, "认证申请失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only the negative button is shown, and tapping it is the
                                    // single path that sets the result to "2" and closes the
                                    // screen.
                                    new SmDefaultDialog.Builder(ApplyToBeMasterActivity.this)
                                            .setTitle("申请认证待审核")
                                            .setMessage("您的申请提交成功，请耐心等待审核。\n近期内会有工作人员联系 您核实资料,请保持 手机/QQ 畅通！")
                                            .showPositiveButton(false)
                                            .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, int which) {
                                                    // 提交成功后，is_master传"2"
                                                    dialog.dismiss();
                                                    Intent intent = new Intent();
                                                    // "2" tells the calling screen that the application
                                                    // is submitted and awaiting review.
                                                    intent.putExtra("is_master", "2");
                                                    ApplyToBeMasterActivity.this.setResult(RESULT_OK, intent);
                                                    ApplyToBeMasterActivity.this.finish();
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    else {
                        Toast.makeText(mContext,"数据错误",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "您还未接受申请协议", Toast.LENGTH_SHORT).show();
                }
            }
                break;
            default:
                break;
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors the checkbox; while it is unchecked, tapping apply only shows the agreement
		// toast.
		agreed = isChecked;
	}

    /**
     * 验证输入内容
     * @return 当输入内容都合法时返回true，否则返回false
     */
    private boolean validateInput() {
        // The first failing check wins, so one tap shows at most one toast. For example, phone
        // "1380013800" is non-empty and all digits but has 10 characters, so the length check
        // rejects it. QQ is checked only for length 5 to 12, so "1234" fails and "12345" passes.
        // The ID number goes to StringUtils.isIDNum.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "请输入您的姓名！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "请输入您的手机号码！", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
            Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(qq)) {
            Toast.makeText(mContext, "请输入您的QQ号码！", Toast.LENGTH_SHORT).show();
        } else if (qq.length() < 5 || qq.length() > 12) {
            Toast.makeText(mContext, "请输入正确的QQ号码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(idNumber)) {
            Toast.makeText(mContext, "请输入您的身份证号！", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isIDNum(idNumber)) {
            Toast.makeText(mContext, "请输入正确的身份证号！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(mContext, "请输入您的真实地址！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            Toast.makeText(mContext, "请填写您的专长和简介！", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        // Reached by every branch that showed a toast; only the final else returns true.
        return false;
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 limits this to the first event of a held back key, so the result is
        // set and finish called once rather than on every repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 如果是用返回到申请按钮返回，is_master传"0"
            Intent intent = new Intent();
            intent.putExtra("is_master", "0");
            setResult(RESULT_OK, intent);
            finish();
        }

        // The superclass still receives every key, including the back press just handled above.
        return super.onKeyDown(keyCode, event);
    }

    private class FieldTextWatcher implements TextWatcher {
        /**
         * The values only need to be distinct, since afterTextChanged compares them to choose
         * which field receives the text.
         */
        public static final int NAME = 0x01;
        public static final int PHONE = 0x02;
        public static final int ID_NUMBER = 0x03;
        public static final int ADDRESS = 0x04;
        public static final int REASON = 0x05;
        public static final int QQ = 0x06;

        /**
         * Fixed at construction, so each watcher always writes to the same field.
         */
        private int fieldType;

        public FieldTextWatcher(int type) {
            fieldType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so each String field always holds the latest trimmed text; a
            // tag matching no case falls to default and the text is dropped.
            switch (fieldType) {
                case NAME:
                    name = s.toString().trim();
                    break;
                case PHONE:
                    phone = s.toString().trim();
                    break;
                case ID_NUMBER:
                    idNumber = s.toString().trim();
                    break;
                case ADDRESS:
                    address = s.toString().trim();
                    break;
                case REASON:
                    reason = s.toString().trim();
                    break;
                case QQ:
                    qq = s.toString().trim();
                    break;
                default:
                    break;
            }
        }
    }
}
