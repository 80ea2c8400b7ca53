/*
 * Shows the logged-in user's profile and lets each field be edited, with the shared user field as
 * the working copy. Sex, city, birthday and avatar are changed in place through dialogs or photo
 * picking. Each of those changes then goes through saveUser, which posts the user to the server,
 * stores it locally and redraws through refreshUserInfo. Name, phone, email and signature open
 * other screens under request code 1011, and their return triggers a delayed redraw. The
 * perfectInfo flag, parsed from the injected "isPerfectInfo" param, is passed on to those screens
 * and gates the completeness flag sent on save. The commit button logs the user out.
 */
package com.galbedex.sm.ui.views.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseTakePhotoActivity;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.base.views.widget.dialog.GoldAwardDialog;
import com.galbedex.base.views.widget.dialog.PlaceDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.login.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import com.galbedex.base.presenter.BasePresenter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @desc 完善用户信息界面
 */
public class InitDataActivity extends BaseTakePhotoActivity<BasePresenter> implements View.OnClickListener {

    /**
     * View references are looked up in initViewsAndEvents and are null until then.
     */
    Button commitButton;
    TextView moodText;
    TextView emailText;
    TextView phoneText;
    TextView cityText;
    TextView birthdayText;
    TextView sexText;
    TextView userIdText;
    TextView userName;
    ImageView headImage;

    /**
     * Filled by Router.injectParams from the "isPerfectInfo" extra; stays null when the extra is
     * absent.
     */
    @InjectParam(key = "isPerfectInfo")
    String perfectInfoParam;

    private UserSystem user;
    private SmProgressDialog progressDialog;
    /**
     * The layout's own gravity for the signature view, kept so each refresh can undo the end
     * alignment used for long signatures.
     */
    private int moodGravity;
    /**
     * Numeric form of perfectInfoParam: 0 unless the param is all digits; forwarded to the
     * sub-screens and required to be 1 by isInfoComplete.
     */
    private int perfectInfo = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_data;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before perfectInfoParam is parsed below, otherwise the param would always read
        // as null and perfectInfo as 0.
        Router.injectParams(this);
        commitButton = (Button) findViewById(R.id.commit_btn);
        moodText = (TextView) findViewById(R.id.user_mood);
        // Captured before refreshUserInfo can change the gravity, so the saved value is the layout
        // default.
        moodGravity = moodText.getGravity();
        emailText = (TextView) findViewById(R.id.user_email);
        phoneText = (TextView) findViewById(R.id.user_phone);
        cityText = (TextView) findViewById(R.id.setuser_city);
        birthdayText = (TextView) findViewById(R.id.setuser_birthday);
        sexText = (TextView) findViewById(R.id.setuser_boy);
        userIdText = (TextView) findViewById(R.id.setuser_userid_tv);
        userName = (TextView) findViewById(R.id.username);
        headImage = (ImageView) findViewById(R.id.user_head_img);

        findViewById(R.id.init_head_layout).setOnClickListener(this);
        findViewById(R.id.init_birthday_layout).setOnClickListener(this);
        findViewById(R.id.init_city_layout).setOnClickListener(this);
        findViewById(R.id.init_email_layout).setOnClickListener(this);
        findViewById(R.id.init_name_layout).setOnClickListener(this);
        findViewById(R.id.init_note_layout).setOnClickListener(this);
        findViewById(R.id.init_phone_layout).setOnClickListener(this);
        findViewById(R.id.init_sex_layout).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);

        setToolBarTitle("个人信息");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The isEmpty check comes first because isDigitsOnly is true for an empty string; e.g. "1"
        // gives 1, while null or "abc" give 0.
        perfectInfo = (!TextUtils.isEmpty(perfectInfoParam) && TextUtils.isDigitsOnly(perfectInfoParam)) ? Integer.valueOf(perfectInfoParam) : 0;

        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // Without a logged-in user the screen hands over to login and closes; the return keeps the
        // code below from reading a null user.
        if (getLoginUser() == null) {
            ActivityRoute.goToLoginActivity(this);
            finish();
            return;
        }
        user = getLoginUser();

        ImageLoader.getInstance().loadCircle(this,
                HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()), headImage,
                R.drawable.icon_head_circle_default);

        // Calls trim() directly, so it expects a non-null user name; a blank name is shown as an
        // empty string.
        if (!TextUtils.isEmpty(user.getUserName().trim())) {
            userName.setText(user.getUserName());
        } else {
            userName.setText("");
        }

        // The shown id is the stored id plus 11111 with an "sm" prefix, e.g. id 5 is shown as
        // "sm11116".
        int num = user.getUserId() + 11111;
        userIdText.setText("sm" + num);
        // Sex 1 shows 男 and any other value shows 女, matching the mapping used when the sex is
        // picked in onClick.
        sexText.setText(user.getSex() == 1 ? "男" : "女");

        if (!TextUtils.isEmpty(user.getBirthday())) {
            birthdayText.setText(user.getBirthday());
        } else {
            // Empty fields show a prompt instead, tinted over its whole length with the
            // test_type_name_color color; the same pattern repeats for city, signature, phone and
            // email.
            SpannableString message = new SpannableString("选择出生日期");
            message.setSpan(new ForegroundColorSpan(DensityUtil.getColor(this, R.color.test_type_name_color)), 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            birthdayText.setText(message);
        }

        if (!TextUtils.isEmpty(user.getCity())) {
            cityText.setText(user.getCity());
        } else {
            SpannableString message = new SpannableString("选择出生地点");
            message.setSpan(new ForegroundColorSpan(DensityUtil.getColor(this, R.color.test_type_name_color)), 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            cityText.setText(message);
        }

        // Resetting first matters because refreshUserInfo runs many times on the same view;
        // without it, end alignment set for an earlier long signature would remain after the
        // signature gets shorter.
        moodText.setGravity(moodGravity);
        if (!TextUtils.isEmpty(user.getFrameOfMind())) {
            moodText.setText(user.getFrameOfMind());
            // Only signatures longer than 12 characters after trimming are aligned to the end,
            // e.g. 13 characters switch it and 12 keep the default.
            if (user.getFrameOfMind().trim().length() > 12) {
                moodText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        } else {
            SpannableString message = new SpannableString("添加个性签名");
            message.setSpan(new ForegroundColorSpan(DensityUtil.getColor(this, R.color.test_type_name_color)), 0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            moodText.setText(message);
        }

        String phone = user.getTelephone();
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone);
        } else {
            SpannableString mobile = new SpannableString("绑定手机");
            mobile.setSpan(new ForegroundColorSpan(DensityUtil.getColor(this, R.color.test_type_name_color)), 0, mobile.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            phoneText.setText(mobile);
        }

        String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        } else {
            SpannableString mobile = new SpannableString("添加邮箱");
            mobile.setSpan(new ForegroundColorSpan(DensityUtil.getColor(this, R.color.test_type_name_color)), 0, mobile.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            emailText.setText(mobile);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_btn:
                // The commit button asks for confirmation and then logs out instead of saving
                // anything.
                new SmDefaultDialog.Builder(this)
                        .setTitle("退出登录")
                        .setMessage("您确定要注销当前帐号吗？")
                        .setPositiveButton("确定", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                // The logout runs in this order: start the logout service, finish
                                // every activity on the stack, then open LoginActivity with extras
                                // "i" = 0 and "IsToMain" = true.
                                BaseConfig.startLogoutService(InitDataActivity.this);
                                ActivityStackManager.getInstance().finishAllActivities();
                                Intent intent = new Intent(InitDataActivity.this, LoginActivity.class);
                                intent.putExtra("i", 0);
                                intent.putExtra("IsToMain", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).show();
                break;
            case R.id.init_head_layout:
                showAvatarOptions();
                break;
            case R.id.init_name_layout:
                // Every sub-screen is opened with request code 1011 and receives perfectInfo in
                // the route query, e.g. "...?isPerfectInfo=1"; onActivityResult refreshes the
                // screen when it returns.
                ActivityRoute.startActivity(this,
                        BaseConfig.ActivityRouterConfig.ACTIVITY_NICKNAME + "?isPerfectInfo=" + perfectInfo, 1011);
                break;
            case R.id.init_sex_layout:
                new AlertDialog.Builder(this).setTitle("选择性别")
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 (男) is stored as sex 1 and item 1 (女) as 0, so saving and
                                // display agree.
                                user.setSex((which == 0 ? 1 : 0));
                                saveUser(user);
                            }
                        }).show();
                break;
            case R.id.init_birthday_layout:
                showBirthdayPicker();
                break;
            case R.id.init_city_layout:
                final PlaceDialog placeDialog = new PlaceDialog(this);
                placeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The place is read when the dialog closes; an empty place, as when
                        // nothing was chosen, leaves the user unchanged and sends nothing.
                        String mCurrentPlace = placeDialog.getPlace();
                        if (!TextUtils.isEmpty(mCurrentPlace)) {
                            user.setCity(mCurrentPlace);
                            saveUser(user);
                        }
                    }
                });
                placeDialog.show();
                break;
            case R.id.init_phone_layout:
                String phone = user.getTelephone();
                // The title depends on whether a phone is already bound, and both values are
                // encoded into the route by getQueryString.
                String title = TextUtils.isEmpty(phone) ? "验证手机" : "修改绑定手机";
                Map<String, String> query = new HashMap<>();
                query.put("isPerfectInfo", String.valueOf(perfectInfo));
                query.put("title", title);
                ActivityRoute.startActivity(this,
                        BaseConfig.ActivityRouterConfig.ACTIVITY_BINDPHONE + "?" + ActivityRoute.getQueryString(query), 1011);
                break;
            case R.id.init_email_layout:
                ActivityRoute.startActivity(this,
                        BaseConfig.ActivityRouterConfig.ACTIVITY_EMAIL + "?isPerfectInfo=" + perfectInfo, 1011);
                break;
            case R.id.init_note_layout:
                ActivityRoute.startActivity(this,
                        BaseConfig.ActivityRouterConfig.ACTIVITY_NOTE + "?isPerfectInfo=" + perfectInfo, 1011);
                break;
        }
    }

    /**
     * @desc 显示选择生日dialog
     */
    private void showBirthdayPicker() {
        final DateTimeDialog dateTimeDialog = new DateTimeDialog.Builder(this).create();
        dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String dateTime = dateTimeDialog.getDateTime();
                // The birthday is saved only when the picked text contains 时. Before saving, the
                // single character just before the first 时 and the 时 itself form a pair, and every
                // occurrence of that pair is replaced with 日. For example, text ending in "7时"
                // ends in "日" after the replace. The substring call assumes 时 is not the first
                // character.
                if (!TextUtils.isEmpty(dateTime) && dateTime.contains("时")) {
                    int sz = dateTime.indexOf("时");
                    dateTime = dateTime.replace(dateTime.substring(sz - 1, sz + 1), "日");
                    user.setBirthday(dateTime);
                    saveUser(user);
                }
            }
        });
        dateTimeDialog.show();
    }


    /**
     * @desc 添加头像操作
     */
    public void showAvatarOptions() {
        // Choices are 0 to show the current avatar, 1 to pick and crop a local image, and 2 to
        // take and crop a photo; the picked file comes back through onGetPhoto.
        new android.app.AlertDialog.Builder(this)
                .setItems(new String[]{"查看大图", "选择本地照片", "拍照"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // With no avatar URL there is nothing to show, so a toast
                                        // asks the user to add one.
                                        if (!TextUtils.isEmpty(user.getUserHeadUrl())) {
                                            GetPhotoUtil.openImagesShower(InitDataActivity.this,
                                                    new String[]{user.getUserHeadUrl()}, 0);
                                        } else {
                                            Toast.makeText(mContext, "快来添加您的头像吧", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        break;
                                    case 1:
                                        // Cropping is handled through the base class's
                                        // getTakePhoto helper, whose result lands in onGetPhoto.
                                        GetPhotoUtil.pickImageAndCrop(InitDataActivity.this, getTakePhoto());
                                        break;
                                    case 2:
                                        GetPhotoUtil
                                                .takePhotoAndCrop(InitDataActivity.this, getTakePhoto());
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * @desc 修改完成，保存用户
     */
    private void saveUser(final UserSystem user) {

        // Completeness must be computed before the telephone is cleared below; isInfoComplete
        // reads the field user, which is the same object in every call here, and after clearing it
        // would always return false.
        boolean infoComplete = isInfoComplete();
        user.setPerfectInfo(infoComplete ? 1 : 0);
        // save user info modify
        user.setPassword(null);
        // The password and telephone are left out of the request. The phone is put back at the end
        // of this method, right after the request is started, not when it completes.
        String phoneTmp = user.getTelephone();
        user.setTelephone(null);

        // Any earlier progress dialog is dismissed before a new one is shown; the show is posted
        // to the UI thread because saveUser is also called from the OkHttp upload callback in
        // onGetPhoto, which runs off the main thread.
        if (progressDialog != null)
            progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SmProgressDialog.Builder(InitDataActivity.this).show();
            }
        });

        // ResultUICallback hands the server reply to onNext, and onComplete closes the progress
        // dialog.
        NetManagers.getPostModelImpl().postUserSaveToServer(user, new ResultUICallback(InitDataActivity.this) {
            @Override
            public void onNext(Object result) {
                handleResult((ReturnJson)result);
            }

            public void handleResult(ReturnJson result) {
                // Stores the edited user locally, and refreshUserInfo then redisplays it; the me
                // tab that opened this screen refreshes on result 88.
                UserSessionManager.getInstance().saveUserSystem(user);
                // Result 88 is set on every successful save, whether or not the profile is now
                // complete.
                setResult(88);
                String content = result.getContent();
                // A reply containing 完善 shows a gold award dialog with the server text; any other
                // reply is shown as a toast. This expects getContent to be non-null.
                if (content.contains("完善")) {
                    GoldAwardDialog dialog = new GoldAwardDialog(InitDataActivity.this);
                    dialog.setTitle("完善个人信息领取金币");
                    dialog.setMessage(content);
                    dialog.setButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    UserSessionManager.getInstance().saveUserSystem(user);
                    SmToast.showToast(InitDataActivity.this, content);
                }
                refreshUserInfo();
            }

            @Override
            public void onComplete() {
                // The progress dialog is dismissed only here, so a request that never completes
                // leaves it on screen.
                super.onComplete();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        // Restores the telephone so later completeness checks and redraws still see the bound
        // phone.
        user.setTelephone(phoneTmp);
    }

    /**
     * true:个人信息已完善
     */
    private boolean isInfoComplete() {
        // True only when birthday, city, email, telephone and avatar URL are all non-empty, the
        // trimmed telephone is all digits, and perfectInfo is 1. For example, a fully filled
        // profile opened with perfectInfo 0 is still saved as incomplete.
        return !TextUtils.isEmpty(user.getBirthday())
                && !TextUtils.isEmpty(user.getCity()) && !TextUtils.isEmpty(user.getEmail())
                && !TextUtils.isEmpty(user.getTelephone())
                && TextUtils.isDigitsOnly(user.getTelephone().trim())
                && !TextUtils.isEmpty(user.getUserHeadUrl()) && perfectInfo==1;
    }

    @Override
    protected void onGetPhoto(List<String> files) {
        // 选择好照片回调
        if (!files.isEmpty()) {
            // Only the first returned file is used, and it is shown as the avatar at once, before
            // the upload finishes.
            String file = files.get(0);
            ImageLoader.getInstance().loadCircle(InitDataActivity.this, file,
                    headImage, R.drawable.icon_head_circle_default);

            if (!TextUtils.isEmpty(file)) {
                // The upload name is "cli_a_", then the current time as formatted by Formater,
                // then a random number from 0 to 999, then ".jpg".
                NetManagers.getFileHttpManager().uploadArtwork(this, file,
                        "cli_a_" + Formater.formatAsTimeShort(new Date()) + new Random().nextInt(1000) + ".jpg", user,
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp callbacks run on a background thread, so the toast and
                                // dialog work is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SmToast.showToast(InitDataActivity.this, "修改头像失败");
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // On success the body text is taken as the new avatar URL and
                                // saved through saveUser, which also sends the rest of the
                                // profile.
                                if (response.isSuccessful()) {
                                    String url = response.body().string();
                                    user.setUserHeadUrl(HttpStringUtil.getImageRealUrl(url));
                                    saveUser(user);
                                } else {
                                    // A failed response's body is never read, so it is closed here
                                    // to release the connection.
                                    response.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SmToast.showToast(InitDataActivity.this, "修改头像失败");
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on each resume so that edits made on the sub-screens are shown.
        user = getLoginUser();
        refreshUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011) {
            // Any result from a 1011 request, including a cancel, sets result 88 and schedules a
            // refresh. The refresh runs 500 ms later on the main thread, and the emitted false
            // value is ignored.
            setResult(88);
            // 延迟500毫秒后在主线程刷新
            Observable.just(false).delay(500,
                    TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object result) {
                            onResult((Boolean) result);
                        }

                        public void onResult(Boolean result) {
                            // Rereads the logged-in user and redraws every field.
                            refreshUserInfo();
                        }
                    });

        }
    }
}
