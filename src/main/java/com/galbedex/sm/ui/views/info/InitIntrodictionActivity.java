/*
 * Lets the logged-in user edit their personal note and sends the changed user through
 * InitDataPresenter.startToSendAll with perfectInfo 0. The presenter's showMessage callback closes
 * the screen.
 */
package com.galbedex.sm.ui.views.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.sm.ui.view.MessageView;

@Presenter(value = InitDataPresenter.class)
public class InitIntrodictionActivity extends BaseActivity<InitDataPresenter> implements  MessageView {

    EditText introInput;
    Button commitButton;

    private UserSystem user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_introdition;
    }

    @Override
    protected void initViewsAndEvents() {

        commitButton = (Button) findViewById(R.id.commit_btn);
        introInput = (EditText) findViewById(R.id.user_note);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarTitle("个人简介");

        user = getLoginUser();
        // With no user the screen opens login but stays open, and the commit button gets no
        // listener.
        if(user == null){
            ActivityRoute.goToLoginActivity(this);
        }else {
            introInput.setText(user.getNote());
            if (!TextUtils.isEmpty(user.getNote())) {
                introInput.setSelection(user.getNote().length());
            }
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the email screen, the input is not trimmed, so text made only of
                    // spaces passes the empty check.
                    String intro = introInput.getText().toString();
                    if (TextUtils.isEmpty(intro)) {
                        Toast.makeText(mContext, "请填写您的个人简介", Toast.LENGTH_SHORT).show();
                    } else {
                        // An unchanged note closes the screen without sending a request.
                        if (intro.equals(user.getNote())) {
                            finish();
                        } else {
                            user.setNote(intro);
                            // The note is set on the user before sending, and perfectInfo is
                            // always passed as 0 from this screen.
                            getPresenter().startToSendAll(InitIntrodictionActivity.this, user,
                                    0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showMessage(String msg) {
        // The message is ignored; the screen just closes after the presenter reports back.
        finish();
    }

}
