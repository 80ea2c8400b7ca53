/*
 * Lets the logged-in user edit their email. Input is trimmed and checked for being non-empty and
 * for passing SMTextUtils.isEmail. The user is then sent with perfectInfo through
 * InitDataPresenter.startToSendAll, and the presenter's showMessage callback closes the screen.
 */
package com.galbedex.sm.ui.views.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.sm.ui.view.MessageView;

/**
 * @desc 输入邮箱界面
 */
@Presenter(value = InitDataPresenter.class)
public class InitEmailActivity extends BaseActivity<InitDataPresenter> implements MessageView {

    EditText emailInput;
    Button commitButton;

    @InjectParam(key = "isPerfectInfo")
    String perfectInfoParam;

    private int perfectInfo;
    private UserSystem user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_email;
    }

    @Override
    protected void initViewsAndEvents() {
        Router.injectParams(this);
        commitButton = (Button) findViewById(R.id.commit_btn);
        emailInput = (EditText) findViewById(R.id.init_email);
        setToolBarTitle("修改邮箱帐号");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a logged-in user the screen goes to login and closes before user is read.
        if (getLoginUser() == null) {
            ActivityRoute.goToLoginActivity(this);
            finish();
            return;
        }
        // An int extra is tried first. When it is 0 or absent, the injected string param is parsed
        // instead, e.g. a route query "isPerfectInfo=1" gives 1 and a non-numeric value gives 0.
        perfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (perfectInfo == 0) {
            perfectInfo = (!TextUtils.isEmpty(perfectInfoParam) && TextUtils.isDigitsOnly(perfectInfoParam)) ? Integer.valueOf(perfectInfoParam) : 0;
        }
        user = getLoginUser();

        // Prefills the current email and puts the cursor after it.
        emailInput.setText(user.getEmail());
        if (!TextUtils.isEmpty(user.getEmail())) {
            emailInput.setSelection(user.getEmail().length());
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(mContext, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
                } else if (!SMTextUtils.isEmail(email)) {
                    Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                } else {
                    user.setEmail(email);
                    getPresenter().startToSendAll(InitEmailActivity.this, user,
                            perfectInfo);
                }
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        // The message text is ignored; closing returns control to InitDataActivity, which
        // refreshes on the 1011 result.
        finish();
    }
}
