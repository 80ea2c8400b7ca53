/*
 * Runs a shake-to-draw screen. Shake readings from ShakeDetector tilt an image and play a sound;
 * once a strong shake is followed by enough still readings, or a button is tapped, the screen
 * requests self-test values for the id passed in the intent. The result becomes an HTML string.
 * Two seconds later a handler message closes the progress dialog and opens a first dialog, whose
 * button leads to a second dialog with the text plus share and try-again buttons. The single
 * progressDialog field is shared by the handler, the request, the clicks and onPause, so whichever
 * code created it last owns the one that gets dismissed.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.OpenLingUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ShakeDetector;

import java.sql.SQLException;
import java.util.List;

/**
 * 摇签
 */
public class ShakeSignActivityTwo extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private OpenLingUtil openLingCq = null;
    private OpenLingUtil openLingLeft;
    private boolean shaking = false;
    private Button resolutionButton;
    private TextView qianText;
    private Button swingCheckButton;
    private Dialog progressDialog = null;
    private ImageView shakeImage;
    private ShakeDetector shakeDetector;
    private Animation rotateAnimation;
    /**
     * Becomes true once a reading beyond ten in either direction arrives; only after that do zero
     * readings count toward stillCount.
     */
    private boolean shakeTriggered = false;
    /**
     * Counts zero readings after a strong shake; each strong reading resets it to 0, and more than
     * 5 (the sixth zero) starts the request.
     */
    private int stillCount = 0;
    // 自测ID
    private int selfTestingId;
    private List<SmSelfTestingValuesJson> valuesList = null;
    Dialog resultDialog;
    private SocialShareDialog shareDialog;
    private SmSelfTestingValuesJson selfTestingValues;


    /**
     * Read only in onResume, where a true value causes one requestSign once the session check
     * returns 10.
     */
    private boolean signPending = false;
    /**
     * Holds the concatenated HTML of the last result; it is kept between draws, rebuilt by
     * handleValues and rendered by showResultDialog.
     */
    String resultHtml = "";

    /**
     * Message codes: 0 and 4 create and show a progress dialog, 1 dismisses and clears it, 3
     * dismisses it and opens the first result dialog, and 5 starts a draw unless the activity is
     * finishing. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("deprecation")
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {// 分享
                progressDialog = new SmProgressDialog.Builder(ShakeSignActivityTwo.this)
                        .setMessage("分享中...").create();
                progressDialog.show();
            } else if (1 == msg.what) {// 取消进度框
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (4 == msg.what) {

                progressDialog = new SmProgressDialog.Builder(ShakeSignActivityTwo.this)
                        .setMessage("分享成功,正在赠送金币......").create();
                progressDialog.show();
            } else if (3 == msg.what) {
                // Relies on requestSign having set progressDialog before message 3 was posted two
                // seconds earlier.
                progressDialog.dismiss();
                showQianDialog();

            } else if (msg.what == 5 && !isFinishing()) {
                // Stopping shake input first means readings that arrive during the draw cannot
                // start a second request through onShake.
                shakeDetector.unregister();
                shakeImage.setRotation(0f);
                requestSign();
            }

            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.shake_two;
    }

    @Override
    protected void initViewsAndEvents() {
        shareDialog = new SocialShareDialog(this);
        shareDialog.getShareInfoByShareKind(3);
        Intent intent = getIntent();
        // When the extra is absent, -1 is used and is passed to the request as is.
        selfTestingId = intent.getIntExtra("smSelfTestingId", -1);
        // If construction throws SQLException, the helper not yet built stays null.
        try {
            this.openLingCq = new OpenLingUtil(this, R.raw.cq, getHelper().getSyhcDao());
            this.openLingLeft = new OpenLingUtil(this, R.raw.left, getHelper().getSyhcDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate1);
        // initViews must run before initListeners, which attaches click listeners to the buttons
        // that initViews finds.
        initViews();
        initListeners();

    }


    private void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.shakeImage = (ImageView) findViewById(R.id.shake_aval_img);
        this.swingCheckButton = (Button) findViewById(R.id.automatic_swing_check_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending draw is retried only when the session save returns 10; the flag is cleared
        // after the call, so the retry runs once.
        if (10 == NetManagers.getUserManager().saveUserSession(this, getLoginUser())) {
            if (signPending) {
                requestSign();
                signPending = false;
            }
        }

    }

    private void initListeners() {
        this.shakeDetector = new ShakeDetector(this);
        this.shakeDetector.setListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int x) {
                try {
                    // A reading beyond 10 either way counts as a real shake: it plays the left
                    // sound, arms the still counter and resets it to zero.
                    if (x != 0 && (x < -10 || x > 10)) {
                        openLingLeft.openLing(ShakeSignActivityTwo.this);
                        shakeTriggered = true;
                        stillCount = 0;
                    }
                    // Pushes non-zero readings 10 degrees further from upright, so 4 becomes 14
                    // and -12 becomes -22; 0 stays 0 and returns the image to upright.
                    if (x < 0) {
                        x -= 10;
                    } else if (x > 0) {
                        x += 10;
                    }
                    shakeImage.setRotation(x);
                    // After a strong shake, each zero reading adds one. For example, x=15 followed
                    // by six zeros takes stillCount to 6, which passes the >5 test and starts the
                    // draw with the detector stopped and the image upright.
                    if (shakeTriggered && x == 0) {
                        stillCount++;
                        if (stillCount > 5) {
                            shakeDetector.unregister();
                            shakeImage.setRotation(0f);
                            requestSign();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        this.backButton.setOnClickListener(this);
        this.swingCheckButton.setOnClickListener(this);
    }

    private void requestSign() {
        // Dismissed by message 3 on success or in onError on failure.
        progressDialog = new SmProgressDialog.Builder(this).setMessage("出签中...").create();
        progressDialog.show();
        NetManagers.getModeImpl().getSmSelfTestingValuesJson(getLoginUser(), selfTestingId, null, new ResultUICallback() {
            @Override
            public void onNext(Object result) {
                handleValues((List<SmSelfTestingValuesJson>) result);

            }

            public void handleValues(List<SmSelfTestingValuesJson> result) {
                valuesList = result;
                // Each value's outMsg is followed by a line break and eight non-breaking spaces,
                // indenting the next entry. The reset at i == 0 clears the previous draw's text,
                // so an empty list leaves the old text in place.
                for (int i = 0; i < valuesList.size(); i++) {
                    if (i == 0 && !resultHtml.equals("")) {
                        resultHtml = "";
                    }
                    resultHtml += valuesList.get(i).getOutMsg() + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                }
                // The two-second delay keeps the progress dialog visible before message 3 swaps it
                // for the first result dialog.
                handler.sendEmptyMessageDelayed(3, 2000);

            }

            @Override
            public void onError(Throwable e) {
                // On failure a toast is shown and the progress dialog is closed; no result dialog
                // appears.
                super.onError(e);
                Toast.makeText(mContext, "解签失败！", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }

            }
        });
    }


    @Override
    public void onDestroy() {
        // Stopping shake callbacks first keeps onShake from playing a sound through a helper that
        // is closed below.
        shakeDetector.unregister();
        try {
            // Both sound helpers are released here.
            this.openLingCq.cloaseLing();
            if (this.openLingLeft != null) {
                this.openLingLeft.cloaseLing();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void showQianDialog() {
        // Checked because this runs from a delayed handler message that may arrive after the
        // activity has begun finishing.
        if (!isFinishing()) {
            resultDialog = new Dialog(this, R.style.dialog);
            View includeView = View.inflate(this, R.layout.qian_dialog, null);
            qianText = (TextView) includeView.findViewById(R.id.text_qian);
            resolutionButton = (Button) includeView.findViewById(R.id.btn_resloution);
            if (qianText != null) {
                qianText.setText("一支签");
            }
            if (resolutionButton != null) {
                // Chains the two dialogs: the first is dismissed before showResultDialog replaces
                // resultDialog with the second.
                resolutionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                        showResultDialog();
                    }
                });
            }
            resultDialog.setContentView(includeView);
            // Touching outside does not close it, so the resolution button is the way forward to
            // the result text.
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.show();
        }
    }

    /**
     * 设置对话框
     */
    private void showResultDialog() {
        // Overwrites resultDialog so that the share and try-again branches of onClick dismiss this
        // dialog.
        resultDialog = new Dialog(this, R.style.dialog);
        View inflate = View.inflate(this, R.layout.shake_lingqian_dialog_bg, null);
        Button tryagainBtn = (Button) inflate.findViewById(R.id.aval_again_test);
        // 建议
        TextView resultText = (TextView) inflate.findViewById(R.id.aval_result_web);
        // trim removes only real leading and trailing whitespace; the &nbsp; entities are plain
        // text at this point and are rendered by Html.fromHtml.
        resultText.setText(Html.fromHtml(resultHtml.trim()));
        inflate.findViewById(R.id.share_btn).setOnClickListener(this);
        // When IS_MAKEOVER is set the share row is hidden, though the share button listener has
        // already been attached.
        if (BaseConfig.IS_MAKEOVER){
            View iv_share = inflate.findViewById(R.id.ll_share);
            if (iv_share != null) iv_share.setVisibility(View.GONE);
        }
        tryagainBtn.setOnClickListener(this);
        resultDialog.setContentView(inflate);
        resultDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.automatic_swing_check_btn:
                try {
                    shakeDetector.unregister();
                    openLingCq.openLing(this);
                    shakeImage.startAnimation(rotateAnimation);
                    // The 400 ms delay lets the rotate animation and cq sound start before message
                    // 5 stops detection and sends the request.
                    handler.sendEmptyMessageDelayed(5, 400);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_btn:
                if(null != resultDialog)
                {
                    resultDialog.dismiss();
                }
                progressDialog.dismiss();
                shareDialog.show();
                break;
            // Repeats the auto-draw path after closing the result dialog: stop detection, play cq,
            // rotate, and after 400 ms message 5 requests a fresh result that rebuilds resultHtml.
            case R.id.aval_again_test:
                if(null != resultDialog)
                {
                    resultDialog.dismiss();
                }
                progressDialog.dismiss();
                shakeDetector.unregister();
                try {
                    openLingCq.openLing(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shakeImage.startAnimation(rotateAnimation);
                handler.sendEmptyMessageDelayed(5, 400);
                break;


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps a progress dialog from outliving the visible activity;
        // onResume does not recreate it.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

}
