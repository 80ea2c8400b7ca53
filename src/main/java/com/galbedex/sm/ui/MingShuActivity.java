/*
 * Collects a user's name, gender, birth time, birthplace, phone, QQ number and delivery address,
 * checks that the required fields are filled, and posts them for the session's user. Birth time
 * and place come from picker dialogs whose values are copied into text views on dismiss, and the
 * submit handler reads those views back. A progress dialog opens before the request and
 * submitCallback closes it, turning the server's reply into a result code for the calling screen
 * and finishing on success. The session user is looked up after the listeners are set and is used
 * only when submitting.
 */
package com.galbedex.sm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.SmMingshu;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.UiCallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.base.views.widget.dialog.PlaceDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.customwidget.RadioButtonPlus;

import java.io.IOException;

import okhttp3.Call;

public class MingShuActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private EditText usernameInput;
    private RadioButtonPlus maleRadio;
    private View birthdayView;
    private TextView birthdayText;
    private View placeView;
    private TextView placeText;
    private TextView phoneText;
    private EditText qqInput;
    private EditText addressInput;
    private Button submitButton;

    private UserSystem userSystem;
    /**
     * A new dialog is created for each submission; submitCallback dismisses whichever one is held
     * here, so it is assigned before the request starts.
     */
    private SmProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.mingshu_layout;
    }

    @Override
    protected void initViewsAndEvents() {

        initViews();

        initListeners();

        // Looked up once at setup and passed with every submission from this screen.
        userSystem = UserSessionManager.getInstance().getUserSystem();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 on back, the same code submitCallback sets when the reply is "2".
                setResult(1);
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.titlename_text);
        titleText.setText("完善资料即可获赠");

        usernameInput = (EditText) findViewById(R.id.username);
        maleRadio = (RadioButtonPlus) findViewById(R.id.rb_gender_male);
        birthdayView = findViewById(R.id.user_birthday_view);
        birthdayText = (TextView) findViewById(R.id.user_birthday);
        placeView = findViewById(R.id.user_place_view);
        placeText = (TextView) findViewById(R.id.user_place);
        phoneText = (TextView) findViewById(R.id.user_phone);
        qqInput = (EditText) findViewById(R.id.qq);
        addressInput = (EditText) findViewById(R.id.address);
        submitButton = (Button) findViewById(R.id.cmmit_btn);
    }

    private void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString().trim();
                String birthday = birthdayText.getText().toString().trim();
                String place = placeText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                String qq = qqInput.getText().toString().trim();
                String address = addressInput.getText().toString().trim();
                // The male button checked gives 0; anything else, including neither button
                // checked, gives 1.
                int sex = maleRadio.isChecked() ? 0 : 1;
                // Only the first empty required field is reported, in this order; the QQ number is
                // optional and may be sent empty.
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(mContext, "请填写姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(birthday)) {
                    Toast.makeText(mContext, "请选择出生时间", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(place)) {
                    Toast.makeText(mContext, "请选择出生地点", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, "请填写联系方式", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(address)) {
                    Toast.makeText(mContext, "请填写收获地址", Toast.LENGTH_SHORT).show();
                } else {
                    SmMingshu mingshu = new SmMingshu();
                    mingshu.setUsername(username);
                    mingshu.setAddress(address);
                    mingshu.setPhone(phone);
                    mingshu.setBirthday(birthday);
                    mingshu.setPlace(place);
                    mingshu.setQq(qq);
                    mingshu.setSex(sex);
                    progressDialog = new SmProgressDialog.Builder(MingShuActivity.this).setMessage("正在提交...").create();
                    progressDialog.show();
                    // The reply goes to submitCallback, which also closes the progress dialog.
                    NetManagers.getPostObject().updateMingshu(userSystem, mingshu, MingShuActivity.this, submitCallback);
                }
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTimeDialog dialog = new DateTimeDialog.Builder(MingShuActivity.this).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog1) {
                        // Read when the picker closes; an empty value leaves the earlier birthday
                        // on screen.
                        String dateTime = dialog.getDateTime();

                        if (!TextUtils.isEmpty(dateTime)) {
                            // Only a value containing "时" is shown, so a value without it leaves
                            // the field unchanged.
                            if (dateTime.contains("时")) {
                                int index = dateTime.indexOf("时");

                                // Replace the hour part (character before "时" plus "时") with "日"
                                String remove = dateTime.substring(index - 1, index + 1);
                                // String.replace changes every occurrence of the two-character
                                // piece; for "x9时" the piece is "9时" and the result is "x日".
                                dateTime = dateTime.replace(remove, "日");

                                birthdayText.setText(dateTime);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PlaceDialog dialog = new PlaceDialog(MingShuActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog1) {
                        // Same pattern as the birthday picker: an empty place keeps the one shown
                        // before.
                        String place = dialog.getPlace();
                        if (!TextUtils.isEmpty(place)) {
                            placeText.setText(place);
                        }
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Built when the activity is constructed, before any submission; both handlers use
     * progressDialog, which exists once a submission has started.
     */
    UiCallback submitCallback = new UiCallback(this) {
        @Override
        public void handleResponse(Call call, String result) throws IOException {
            // The reply body is compared as text: "-1" counts as failure and keeps the screen open
            // for another try, while "2" and any other value count as success.
            if ("-1".equals(result)) {
                Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
            } else {
                if ("2".equals(result)) {
                    // Reply "2" returns code 1 with an empty intent, together with the toast about
                    // a remaining chance; any other success returns code 2.
                    setResult(1,new Intent());
                    Toast.makeText(mContext, "提交成功,您还有领取命书的机会!", Toast.LENGTH_SHORT).show();
                } else {
                    setResult(2);
                    Toast.makeText(mContext, "提交成功,请耐心等待工作人员联系!", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
            // Runs for every reply, on success after finish has been called.
            progressDialog.dismiss();
        }

        @Override
        protected void showFailure(Call call, Exception e) {
            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();

            // The screen stays open with its entries, so the user can submit again.
            progressDialog.dismiss();
        }
    };
}
