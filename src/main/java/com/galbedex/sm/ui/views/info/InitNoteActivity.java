/*
 * Lets the logged-in user edit their note, stored as the user's frameOfMind, and passes the change
 * to InitDataPresenter. initViewsAndEvents binds the views and sends a logged-out user to login.
 * It then works out the perfectInfo flag, fills the input with the saved note and attaches the
 * commit handler. A commit sets the new note on the shared loginUser object and calls
 * startToSendAll. The presenter's showMessage callback then closes the screen.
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
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.sm.ui.view.MessageView;

/**
 * 填写个性签名界面<br>
 */
@Presenter(value = {InitDataPresenter.class})
public class InitNoteActivity extends BaseActivity<InitDataPresenter> implements MessageView{

	Button commitButton;
    EditText noteInput;
    @InjectParam(key = "isPerfectInfo")
    String perfectInfoParam;
    /**
     * 是否完善了信息
     */
    private int perfectInfo;
    private UserSystem loginUser;
    private String savedNote;
    
	@Override
	public int getLayoutId() {
		return R.layout.activity_init_note;
	}

    @Override
    protected void initViewsAndEvents() {
        // Must run before perfectInfoParam is read below, because the injector is what fills that
        // field.
        Router.injectParams(this);
        commitButton = (Button) findViewById(R.id.commit_btn);
        noteInput = (EditText) findViewById(R.id.user_note);
        setToolBarTitle("修改个性签名");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no user the method returns early, so loginUser stays null and the commit listener
        // is never attached.
        if (getLoginUser() == null) {
            ActivityRoute.goToLoginActivity(this);
            finish();
            return;
        }
        // The int extra wins, and the string param is used only when that gives 0. For example, an
        // absent int extra with "1" gives 1, while "abc" or an empty string leaves 0.
        perfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (perfectInfo == 0 && !TextUtils.isEmpty(perfectInfoParam) && TextUtils.isDigitsOnly(perfectInfoParam)) {
            perfectInfo = Integer.valueOf(perfectInfoParam);
        }
        loginUser = getLoginUser();
        savedNote = loginUser.getFrameOfMind();
        noteInput.setText(loginUser.getFrameOfMind());
        if (!TextUtils.isEmpty(loginUser.getFrameOfMind())) {
            // Puts the cursor after the prefilled text; an empty note is skipped, since there is
            // nothing to move past.
            noteInput.setSelection(loginUser.getFrameOfMind().length());
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = noteInput.getText().toString();
                if(TextUtils.isEmpty(note)){
                    Toast.makeText(mContext, "请输入您的个性签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unchanged note closes the screen without a request. A null saved note never
                // matches, because the note is known to be non-empty here.
                if (note.equals(savedNote)) {
                    finish();
                    return;
                }
                // This changes the shared loginUser object in place before the presenter sends it.
                loginUser.setFrameOfMind(note);
                getPresenter().startToSendAll(InitNoteActivity.this, loginUser, perfectInfo);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // Any presenter message closes the screen, and its text is ignored.
        finish();
    }
}
