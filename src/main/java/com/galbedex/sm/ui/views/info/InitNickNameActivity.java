/*
 * Screen for changing the logged-in user's nickname. Setup injects the routed parameter, sends
 * users who are not logged in to login, works out the perfectInfo flag and fills the input with
 * the current name. The commit button checks the trimmed name and hands the changed user to
 * InitDataPresenter.startToSendAll; a same-name commit, or any message shown by the presenter,
 * closes the screen.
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
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.sm.ui.view.MessageView;

/**
 * @desc 修改昵称界面
 */
@Presenter(value = InitDataPresenter.class)
public class InitNickNameActivity extends BaseActivity<InitDataPresenter> implements MessageView {

    EditText nickNameInput;
    Button commitButton;

    @InjectParam(key = "isPerfectInfo")
    String perfectInfoParam;

    private int perfectInfo;
    private UserSystem user;
    private String savedNickName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_nickname;
    }

    @Override
    protected void initViewsAndEvents() {
        // This runs first so that perfectInfoParam holds the routed string before it is parsed
        // below.
        Router.injectParams(this);
        commitButton = (Button) findViewById(R.id.commit_btn);
        nickNameInput = (EditText) findViewById(R.id.init_nickname);
        setToolBarTitle("修改昵称");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getLoginUser() == null) {
            ActivityRoute.goToLoginActivity(this);
            finish();
            return;
        }
        // An int extra takes precedence. Only when it is missing or 0 is the routed string used,
        // and only if it is all digits. Example: int extra 0 with string "1" gives 1, and string
        // "yes" gives 0.
        perfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (perfectInfo == 0) {
            perfectInfo = (!TextUtils.isEmpty(perfectInfoParam) && TextUtils.isDigitsOnly(perfectInfoParam)) ? Integer.valueOf(perfectInfoParam) : 0;
        }
        user = getLoginUser();
        savedNickName = user.getUserName();

        nickNameInput.setText(user.getUserName());
        if (!TextUtils.isEmpty(user.getUserName())) {
            // Puts the cursor after the existing name.
            nickNameInput.setSelection(user.getUserName().length());
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's name rule: 2 to 10 characters, Chinese, letters, digits or "·".
                String nickName = nickNameInput.getText().toString().trim();
                if (!StringUtils.nickNameRegExMatches(nickName, 2, 10)) {
                    Toast.makeText(mContext, "昵称为2-10个汉字、字母或数字", Toast.LENGTH_SHORT).show();
                } else if (nickName.equals(savedNickName)) {
                    finish();
                } else {
                    // The new name is written into user, which goes to the presenter together with
                    // perfectInfo.
                    user.setUserName(nickName);
                    getPresenter().startToSendAll(InitNickNameActivity.this, user, perfectInfo);
                }
            }
        });
    }

    /**
     * Any message closes the screen.
     */
    @Override
    public void showMessage(String msg) {
        finish();
    }
}
