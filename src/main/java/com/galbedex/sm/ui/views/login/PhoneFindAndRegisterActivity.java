/*
 * Runs phone registration and password reset on one screen, choosing the mode from the launch
 * intent. The user enters a phone number, asks for a code by SMS or voice, then submits code and
 * password. The code is checked through SMSSDK first, and only its verified callback posts the MD5
 * of the password to the user service. For reset, a second request logs the user in and opens
 * MainFragmentActivity. The validators write phoneNum, verifyCode and password into fields, which
 * the SMSSDK and HTTP callbacks read later, so those callbacks rely on the values left by the last
 * successful validation.
 */
package com.galbedex.sm.ui.views.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.UiCallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.listeners.SMSReceiver;
import com.galbedex.sm.listeners.SmsEventHandler;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;

public class PhoneFindAndRegisterActivity extends BaseActivity implements View.OnClickListener {
	public static final String INTENT_TYPE_KEY = "intent_type";
	/**
	 * 手机号Key
	 */
	public static final String PHONE_NUM_KEY = "phone_num";
	/**
	 * 注册
	 */
	public static final int TYPE_REGISTER = 0;
	/**
	 * 重设
	 */
	public static final int TYPE_RESET = 1;

	ImageButton backButton;
	CheckBox showPasswordCheck;
	Button submitButton;
	TextView titleView;
	EditText phoneEdit, passwordEdit;
	Button getCodeButton;
	EditText codeEdit;
	TextView agreeText;
	ImageButton clearPhoneButton;
	/**
	 * Filled by Router.injectParams from the generated injector; used only when the intent has no
	 * int "intent_type" extra.
	 */
	@InjectParam(key = INTENT_TYPE_KEY)
	String intentType;

	EventHandler eventHandler;
	/**
	 * Resolved mode: TYPE_REGISTER, TYPE_RESET, or -1 when neither source gives a number, which
	 * the UI treats as reset.
	 */
	private int type;
	private String phoneNum;
	/**
	 * Set by validatePassword and validateCode on submit; onVerified hashes password later, so it
	 * must hold the value from the latest submit.
	 */
	private String password, verifyCode;
	private BroadcastReceiver smsReceiver;
	private SmProgressDialog progressDialog;
	/**
	 * Created on the main thread, so its messages run there and may touch views; this class sends
	 * only message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0：进度条消失；30：重新获取；31：倒计时
			switch (msg.what) {
			// Shared way to close whatever progress dialog is current, used by the HTTP callbacks.
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 30:
				getCodeButton.setText(R.string.get_identify_code);
				getCodeButton.setEnabled(true);
				break;
			// msg.obj must be an Integer, the seconds filled into the resend string's format.
			case 31:
				String text = getResources().getString(R.string.resend_virificaition_code);
				if (getCodeButton != null) {
					getCodeButton.setText(String.format(text, (Integer) msg.obj));
				}

				break;

			default:
				break;
			}
		}
	};


	@Override
	public boolean getStatusBarLightMode() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_phone_find;
	}

	@Override
	public int getStatusBarColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public boolean getStatusBarTranslucent() {
		return true;
	}

	@Override
	protected void initViewsAndEvents() {
		// Must run before the type lookup below, which falls back to intentType.
		Router.injectParams(this);

		initViews();
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
				} else {
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码

				}
			};

		});

		// An int extra wins; otherwise the injected string is parsed, e.g. no int extra and
		// intentType "1" gives type 1, while a non-numeric string gives -1.
		type = getIntent().getIntExtra(INTENT_TYPE_KEY, -1);
		if (type == -1) {
			type = StringUtils.integerValueOf(intentType, -1);
		}
		phoneNum = getIntent().getStringExtra(PHONE_NUM_KEY);
		if (type == TYPE_REGISTER) {
			// 注册
			titleView.setText("注册新账号");
			submitButton.setText("注册");
		} else {
			// 重设
			titleView.setText("找回密码");
			submitButton.setText("保存并登录");
		}
		if (!TextUtils.isEmpty(phoneNum)) {
			phoneEdit.setText(phoneNum);
		}
		if (type == TYPE_REGISTER) {
			SpannableString s = new SpannableString(agreeText.getText().toString());
			// Styles characters [6,10) and [11,15) of the layout's agreement text; a text shorter
			// than 15 characters would make setSpan throw.
			s.setSpan(new TextAppearanceSpan(this, R.style.RegistAgreeTextStyle), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new TextAppearanceSpan(this, R.style.RegistAgreeTextStyle), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreeText.setText(s, TextView.BufferType.SPANNABLE);
			agreeText.setVisibility(View.VISIBLE);
		} else {
			agreeText.setVisibility(View.GONE);
		}
		progressDialog = new SmProgressDialog.Builder(this).create();

		// SMSSDK reports send and verify results here; the handler is live only between
		// registerEventHandler below and onDestroy.
		eventHandler = new SmsEventHandler(this) {
			@Override
			protected void onVerified() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The code has been accepted, so the running resend countdown is stopped before
				// the account request.
				BaseConfig.resetCountDownSMS();
				// 验证通过，提交服务器
				String md5Password = StringUtils.md5(password);
				if (type == TYPE_REGISTER) {
					// 注册
					progressDialog = new SmProgressDialog.Builder(PhoneFindAndRegisterActivity.this).setMessage(
							getResources().getString(R.string.currently_registered)).show();
					NetManagers.getUserManager().postPrimary(PhoneFindAndRegisterActivity.this, phoneNum, md5Password,
							new SmsActionCallback(PhoneFindAndRegisterActivity.this, 0));
				} else if (type == TYPE_RESET) {
					// 重设
					progressDialog = new SmProgressDialog.Builder(PhoneFindAndRegisterActivity.this).show();
					NetManagers.getUserManager().postTertiary(PhoneFindAndRegisterActivity.this, phoneNum, md5Password,
							new SmsActionCallback(PhoneFindAndRegisterActivity.this, 1));
				}
			}

			@Override
			public void onCodeSent() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(PhoneFindAndRegisterActivity.this, getString(R.string.sms_virificaition_code_sent), Toast.LENGTH_SHORT).show();
				startCountDown();
			}

			@Override
			public void onFailed(boolean isSusses) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				submitButton.setEnabled(true);
				if (isSusses) {
					BaseConfig.resetCountDownSMS();
				}
			}

		};
		// Fills the code field from incoming SMS; runOnUiThread keeps the EditText update on the
		// main thread whatever thread the listener runs on.
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {

			@Override
			public void onReadVerifyCode(final String code) {
				runOnUiThread(new Runnable() {
					public void run() {
						codeEdit.setText(code);

					}
				});

			}

		});

		if (eventHandler != null) {
			SMSSDK.registerEventHandler(eventHandler);
		}
		if (smsReceiver != null) {
			// Paired with unregisterReceiver in onDestroy; the null checks match there so both
			// sides stay balanced.
			registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
		// Hands the button to BaseConfig, whose startToCountDownSMS and resetCountDownSMS calls
		// drive the countdown from this screen.
		BaseConfig.registerSMSCodeButton(getCodeButton);

	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.login_back);
		showPasswordCheck = (CheckBox) findViewById(R.id.icon_see);
		submitButton = (Button) findViewById(R.id.login_ok_btn);
		titleView = (TextView) findViewById(R.id.login_title);
		phoneEdit = (EditText) findViewById(R.id.login_phone_et);
		passwordEdit = (EditText) findViewById(R.id.login_phone_password);
		getCodeButton = (Button) findViewById(R.id.icon_find_code);
		codeEdit = (EditText) findViewById(R.id.login_phone_code);
		agreeText = (TextView) findViewById(R.id.tv_agree);
		clearPhoneButton = (ImageButton) findViewById(R.id.login_phone_cancel);
		clearPhoneButton.setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_ok_btn).setOnClickListener(this);
		findViewById(R.id.icon_find_code).setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);

		// 手机号为空时隐藏清除按钮
		RxTextView.afterTextChangeEvents(phoneEdit).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {

					@Override
					public void accept(@NonNull TextViewAfterTextChangeEvent t) throws Exception {
						// Shows the clear button only while the phone field has text, e.g.
						// deleting the last digit hides it.
						if (t != null && t.editable() != null) {
							if (TextUtils.isEmpty(t.editable().toString())) {
								clearPhoneButton.setVisibility(View.GONE);
							} else {
								clearPhoneButton.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Starts the shared countdown kept by BaseConfig for the registered code button.
	 */
	private void startCountDown() {
		BaseConfig.startToCountDownSMS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_phone_cancel:
			phoneEdit.setText("");
			break;
		case R.id.icon_find_code:
			// validatePhone stores the cleaned number in phoneNum, which the send calls below use
			// instead of the raw field text.
			if (validatePhone(phoneEdit)) {
				// 获取验证码：短信或语音
				new AlertDialog.Builder(this).setTitle("选择发送方式：").setItems(new String[] { "短信验证码", "语音验证码" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getCodeButton.setEnabled(false);
						// The button is disabled before either request; it is re-enabled by the
						// countdown in BaseConfig or message 30, not in this method.
						if (which == 0) {
							if (progressDialog != null)
								progressDialog.dismiss();
							progressDialog = new SmProgressDialog.Builder(PhoneFindAndRegisterActivity.this).show();
							SMSSDK.getVerificationCode("86", phoneNum);
						} else {
							// No progress dialog here, since no onCodeSent-style close is awaited
							// for voice; the countdown starts immediately.
							SMSSDK.getVoiceVerifyCode("86", phoneNum);
							Toast.makeText(mContext, "请注意接听语音短信来电", Toast.LENGTH_SHORT).show();
							startCountDown();
						}
						codeEdit.requestFocus();
					}

				}).show();
			}
			break;
		case R.id.tv_agree:
			// 跳转至用户协议
			Intent intent = new Intent(this, RegistAgreeActivity.class);
			startActivity(intent);
			break;
		case R.id.login_ok_btn:
			// Short-circuit order matters: a later validator runs only if the earlier ones pass,
			// and each stores its field as a side effect.
			if (validatePhone(phoneEdit) && validateCode(codeEdit) && validatePassword(passwordEdit)) {
				// 已验证通过，提交到SMSSDK验证
				submitButton.setEnabled(false);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new SmProgressDialog.Builder(PhoneFindAndRegisterActivity.this).show();
				// Only checks the code; the account request is sent from onVerified, and a failure
				// comes back through onFailed.
				SMSSDK.submitVerificationCode("86", phoneNum, verifyCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号
	 */
	private boolean validatePhone(EditText phoneEdit) {
		// Removes every whitespace character after trimming, e.g. "12 34" becomes "1234", before
		// the format check.
		String phoneNumString = phoneEdit.getText().toString().trim().replaceAll("\\s*", "");
		if (TextUtils.isEmpty(phoneNumString)) {
			ToastUtils.show(this, "请输入手机号码");
		} else {
			// Only a number that passes isMobileNO replaces phoneNum; on failure the previous
			// value stays.
			if (StringUtils.isMobileNO(phoneNumString)) {
				phoneNum = phoneNumString;
				return true;
			} else {
				ToastUtils.show(this, R.string.phone_number_format_error_please_re_enter);
			}
		}
		return false;
	}

	/**
	 * @功能描述 :验证验证码
	 */
	private boolean validateCode(EditText deleteEditText) {
		// Any non-empty trimmed text is accepted; the real check is SMSSDK's.
		String value = deleteEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(value)) {
			verifyCode = value;
			return true;
		} else {
			ToastUtils.show(this, R.string.write_identify_code);
		}
		return false;
	}

	/**
	 * @功能描述 :验证密码
	 */
	private boolean validatePassword(EditText deleteEditText) {
		String passwordStr = deleteEditText.getText().toString().trim().replace("<br\\\\s*/?>|<p\\\\s*/?>|[\\\\s\\\\n]", "");
		if (TextUtils.isEmpty(passwordStr)) {
			ToastUtils.show(this, R.string.regist_write_password);
		} else {
			// Length is counted after trimming, e.g. "  abc12  " is 5 characters and is rejected
			// with the same message as an empty field.
			if (passwordStr.length() >= 6) {
				password = passwordStr;
				return true;
			}
			ToastUtils.show(this, R.string.regist_write_password);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations from initViewsAndEvents before the activity is torn down, so
		// no callback reaches a destroyed screen.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (eventHandler != null) {
			SMSSDK.unregisterEventHandler(eventHandler);
		}
		super.onDestroy();
	}

	/**
	 * Collects the raw body in _onResponse and interprets it in _onFinished; its own type field (0
	 * register, 1 reset) shadows the activity's.
	 */
	private class SmsActionCallback extends ApiCallback<String> {

		private int type;
		private String response;

		public SmsActionCallback(BaseActivity activity, int type) {
			super(activity);
			this.type = type;
		}

		/**
		 * If no response arrives, response stays null and _onFinished falls through to the retry
		 * message.
		 */
		public void saveResponse(okhttp3.Call call, String response) throws IOException {
			this.response = response;
		}

		@Override
		public void _onFinished() {
			super._onFinished();
			// Closes the dialog created in onVerified, which replaced progressDialog before this
			// request was sent.
			progressDialog.dismiss();
			if (type == 0) {
				// 注册回调
				handler.sendEmptyMessage(0);
				submitButton.setEnabled(true);
				// Register replies: "1" success, "error_username" bad number, "exist_username"
				// already registered; anything else, including empty, is a failure.
				if (!TextUtils.isEmpty(response)) {
					if ("1".equals(response)) {
						// 注册成功
						ToastUtils.show(PhoneFindAndRegisterActivity.this, "注册成功");
						// Returns the registered number to the caller through the activity's own
						// intent with result code 101.
						getIntent().putExtra("phoneNum", phoneNum);
						setResult(101, getIntent());
						PhoneFindAndRegisterActivity.this.finish();
						return;
					}
					if ("error_username".equals(response)) {
						ToastUtils.show(PhoneFindAndRegisterActivity.this, "手机号错误");
						return;
					}
					if ("exist_username".equals(response)) {
						ToastUtils.show(PhoneFindAndRegisterActivity.this, "该手机号已被注册");
						return;
					}

				}
				ToastUtils.show(PhoneFindAndRegisterActivity.this, "注册失败,请重试.");
			} else if (1 == type) {
				// 重设回调
				submitButton.setEnabled(true);
				if (!TextUtils.isEmpty(response)) {
					if ("1".equals(response)) {
						// Reset reply "1" triggers a login with the new password hash; "0" means
						// the number binding was rejected.
						NetManagers.getUserManager().postSecondary(PhoneFindAndRegisterActivity.this, phoneNum, StringUtils.md5(password),
								new ResetLoginCallback(PhoneFindAndRegisterActivity.this));
						return;
					}
					if ("0".equals(response)) {
						ToastUtils.show(PhoneFindAndRegisterActivity.this, "手机号绑定错误");
						return;
					}
				}
				ToastUtils.show(PhoneFindAndRegisterActivity.this, "重设失败,请重试.");
			}

		}

		@Override
		public void _onResponse(okhttp3.Call arg0, String arg1) throws IOException {
			saveResponse(arg0, (String) arg1);
		}

	}

	/**
	 * Handles the login after a reset: "not_exist" and "-1" are specific errors, any other
	 * non-empty body is parsed as UserSystem JSON.
	 */
	private class ResetLoginCallback extends UiCallback {

		private String response;

		public ResetLoginCallback(RxAppCompatActivity activity) {
			super(activity);
		}

		@Override
		public void handleResponse(okhttp3.Call arg0, String arg1) throws IOException {
			this.response = arg1;
		}

		@Override
		public void onFinished() {
			try {
				// An empty or missing body skips all branches and ends in the generic failure
				// message.
				if (StringUtils.hasDatas(response)) {
					if ("not_exist".equals(response)) {
						handler.sendEmptyMessage(0);
						ToastUtils.show(PhoneFindAndRegisterActivity.this, R.string.login_none_user);
						return;
					}
					if ("-1".equals(response)) {
						handler.sendEmptyMessage(0);
						ToastUtils.show(PhoneFindAndRegisterActivity.this, R.string.login_failed_data);
						return;
					}
					// A JSON parse error is caught below and also ends in the generic failure
					// message.
					UserSystem userSystem = GsonSingleton.getInstance().fromJson(response, UserSystem.class);
					if (userSystem != null) {
						UserSessionManager.getInstance().saveUserSystem(userSystem);
						// Success needs the session to return a user after saving, not just a
						// parsed object.
						if (UserSessionManager.getInstance().getUserSystem() != null) {
							ToastUtils.show(PhoneFindAndRegisterActivity.this, "重设成功");

							Intent intent = new Intent(PhoneFindAndRegisterActivity.this, MainFragmentActivity.class);
							// CLEAR_TOP drops activities above an existing MainFragmentActivity so
							// the user lands on the home screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

							finish();
							return;
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shared failure path for empty bodies, parse exceptions and a user that did not save.
			handler.sendEmptyMessage(0);
			ToastUtils.show(PhoneFindAndRegisterActivity.this, R.string.login_failed_and_retry);

		}
	}
}
