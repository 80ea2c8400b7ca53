/*
 * Runs a fortune-stick draw. Either a strong phone shake reported by ShakeDetector or a press on
 * the check button moves the shake image, and when the motion ends, message 5 is posted to the
 * handler. Handling that message stops shake detection, shows a progress dialog and asks
 * NetManagers for the values of the test identified by selfTestingId. valuesCallback parses them
 * into SmSelfTestingValuesJson and opens a first dialog with the short tag, whose resolution
 * button opens a second dialog that renders the full text as HTML and offers share and draw-again
 * buttons, both routed to onClick. The handler, the callback and the dialogs share
 * selfTestingValues, dialog and progressDialog.
 */
package com.galbedex.sm.ui.views.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.OpenLingUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ShakeDetector;

import java.sql.SQLException;

/*-------------观音灵签--------------*/
@SuppressLint("NewApi")
public class AvalokitesvaraActivityTwo extends BaseActivity implements View.OnClickListener {

    private Button checkButton;

    private ImageButton backButton;

    private TextView resultText;
    private Button resolutionButton;
    private Dialog dialog;
    private Button againButton;
    private SocialShareDialog shareDialog;
    private WebView resultWeb;

    private OpenLingUtil cqOpenLing = null;

    private boolean stopNailAnim = false;

    private int selfTestingId;
    private SmSelfTestingValuesJson selfTestingValues;

    private Animation shakeAnimation;

    private OpenLingUtil leftOpenLing;

    private ShakeDetector shakeDetector;

    private ImageView shakeImage;

    private SmProgressDialog progressDialog = null;
    /**
     * Set by a strong shake; until then, still readings are not counted toward ending the draw.
     */
    private boolean shaken = false;
    /**
     * Number of still readings since the last strong shake; once it passes five, the draw ends.
     */
    private int shakeCount = 0;
    /**
     * The progress dialog is dismissed only after a successful parse; for an empty body or a null
     * result, only a toast is shown here.
     */
    ResultUICallback<String> valuesCallback = new ResultUICallback<String>(this) {
        public void handleResponse(String response) {
            if (response != null && StringUtils.HasData(response)) {
                selfTestingValues = GsonSingleton.getInstance().fromJson(response,
                        SmSelfTestingValuesJson.class);
                if (selfTestingValues != null) {
                    progressDialog.dismiss();
                    showResultDialog();
                } else {
                    Toast.makeText(AvalokitesvaraActivityTwo.this.mContext, "解签异常", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AvalokitesvaraActivityTwo.this.mContext, "解签异常", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onNext(String t) {
            handleResponse(t);
        }
    };

    /**
     * Built during activity construction, so it is bound to the main thread's looper and its
     * messages run on the UI thread, where the dialogs are shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message mes) {
            // Once the activity is finishing, every message is consumed without showing dialogs or
            // starting requests.
            if (isFinishing()) {
                return true;
            }
            // what 2 dismisses the progress dialog and drops the reference, so a later what 5
            // creates a new one.
            if (mes.what == 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                    progressDialog = null;
                }
            } else if (mes.what == 3) {
                // what 3 shows a progress dialog for sharing.
                progressDialog = new SmProgressDialog.Builder(AvalokitesvaraActivityTwo.this)
                        .setMessage("分享中...").create();
                progressDialog.show();
            } else if (mes.what == 4) {
                // what 4 fetches the values without showing any dialog.
                NetManagers.getModeImpl().getValues(selfTestingId, null, valuesCallback);
            }
            // 摇签结束，出签
            else if (mes.what == 5) {
                // A showing progress dialog means a draw is already under way. Since each still
                // reading past the fifth posts another 5, this check keeps queued duplicates from
                // requesting a second time.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return false;
                }
                // Detection stops so that further shakes do not rotate the image or post more
                // messages while the result loads.
                shakeDetector.unregister();
                shakeImage.setRotation(0);
                progressDialog = new SmProgressDialog.Builder(AvalokitesvaraActivityTwo.this)
                        .setMessage("出签中...").create();
                if (!isFinishing()) {
                    progressDialog.show();
                }
                NetManagers.getModeImpl().getValues(selfTestingId, null, valuesCallback);
            }
            else if (mes.what == 6) {
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutInflater.from(this).inflate(R.layout.avalokitesvara_two, null,
                false));
        shareDialog = new SocialShareDialog(this);
        shareDialog.getShareInfoByShareKind(3);
        // -1 when the intent carries no test id; it is passed to getValues unchanged.
        selfTestingId = this.getIntent().getIntExtra("smSelfTestingId", -1);
        try {
            // Both helpers are built from raw resources and a DAO from getHelper; if either
            // constructor throws SQLException, the error is printed and the field stays null.
            cqOpenLing = new OpenLingUtil(this, R.raw.cq, this.getHelper().getSyhcDao());
            leftOpenLing = new OpenLingUtil(this, R.raw.left, this.getHelper().getSyhcDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Loaded once and reused by both the check button and draw-again.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate1);
        bindViews();
        bindEvents();
    }

    @Override
    public int getLayoutId() {
        return R.layout.avalokitesvara_two;
    }

    @Override
    protected void initViewsAndEvents() {
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        shakeImage = (ImageView) findViewById(R.id.shake_aval_img);

        checkButton = (Button) findViewById(R.id.automatic_swing_check_btn);
    }

    private void bindEvents() {
        shakeDetector = new ShakeDetector(this);

        shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int number) {
                try {
                    // Only readings beyond ±10 count as a shake: they call openLing on
                    // leftOpenLing, mark the draw as shaken and restart the stillness count.
                    if (number != 0) {
                        if (number < -10 || number > 10) {
                            leftOpenLing.openLing(AvalokitesvaraActivityTwo.this);
                            shaken = true;
                            shakeCount = 0;
                        }
                    }
                    // Non-zero readings are pushed 10 degrees further from zero for the image
                    // rotation, e.g. -3 becomes -13 and 4 becomes 14, while 0 returns the image
                    // upright.
                    if (number < 0) {
                        number = number - 10;
                    } else if (number > 0) {
                        number = 10 + number;
                    }
                    shakeImage.setRotation(number);
                    // 摇动后静止超过 5 次即出签
                    if (shaken) {
                        // Only an exact zero counts as still, and readings from 1 to 10 neither
                        // add to nor reset the count. The sixth zero after a strong shake sends
                        // message 5, and each later zero sends it again.
                        if (number == 0) {
                            shakeCount += 1;
                            if (shakeCount > 5) {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling a reading is printed, and that reading
                    // is dropped.
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(this);

        checkButton.setOnClickListener(this);

    }

    private void showResultDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.qian_dialog, null);

        resultText = (TextView) view.findViewById(R.id.text_qian);

        resolutionButton = (Button) view.findViewById(R.id.btn_resloution);
        // The dialog is shown only when values were parsed, and outside touches do not close it,
        // so the user leaves through the resolution button.
        if (selfTestingValues != null) {
            resultText.setText("" + selfTestingValues.getOutMsgTag());
            resolutionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The same dialog field is reused for the second dialog, so the share and
                    // again handlers dismiss whichever one is current.
                    dialog.dismiss();
                    showAgainDialog();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void showAgainDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.resloution_to_dialog, null);
        againButton = (Button) view.findViewById(R.id.aval_again_test);
        resultWeb = (WebView) view.findViewById(R.id.aval_result_web);
        resultWeb.setBackgroundColor(1);
        // getOutMsg is rendered as UTF-8 HTML with no base URL.
        resultWeb.loadDataWithBaseURL(null, selfTestingValues.getOutMsg(), "text/html", "utf-8",
                null);
        view.findViewById(R.id.share_btn).setOnClickListener(this);
        // With IS_MAKEOVER set, the share row is hidden, leaving only the again button.
        if (BaseConfig.IS_MAKEOVER) {
            view.findViewById(R.id.ll_share).setVisibility(View.GONE);
        }
        againButton.setOnClickListener(this);// 再测一:关闭对话框

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.automatic_swing_check_btn:
                try {
                    // Detection is stopped first so that the automatic draw is not mixed with
                    // readings from real shakes.
                    shakeDetector.unregister();
                    cqOpenLing.openLing(this);
                    shakeImage.startAnimation(shakeAnimation);
                    // BackgroundTask's doSomethingBackground sleeps 400 ms, then onNext posts
                    // message 5 with no delay, ending the draw as a shake would; the returned 0 is
                    // ignored.
                    new BackgroundTask(this) {
                        @Override
                        public Object doSomethingBackground() {
                            return sleepBriefly();
                        }

                        @Override
                        public void onNext(Object obj) {
                            sendShakeMessage((Integer) obj);
                        }

                        public Integer sleepBriefly() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }

                        public void sendShakeMessage(Integer r) {
                            handler.sendEmptyMessageDelayed(5, 0);
                        }

                    }.execute();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_btn:
                // Closes the current dialog and the progress dialog before showing the share
                // dialog prepared in onCreate.
                if (dialog != null) {
                    dialog.dismiss();
                }
                progressDialog.dismiss();
                shareDialog.show();
                break;
            // Draw-again repeats the check-button path: close dialogs, stop detection, call
            // openLing, animate, then post message 5 after the 400 ms wait. Here openLing is
            // wrapped in its own catch of any Exception.
            case R.id.aval_again_test:
                if (dialog != null) {
                    dialog.dismiss();
                }
                progressDialog.dismiss();
                shakeDetector.unregister();
                try {
                    cqOpenLing.openLing(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shakeImage.startAnimation(shakeAnimation);
                new BackgroundTask(this) {
                    @Override
                    public Object doSomethingBackground() {
                        return sleepBriefly();
                    }

                    @Override
                    public void onNext(Object obj) {
                        sendShakeMessage((Integer) obj);
                    }

                    public Integer sleepBriefly() {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }

                    public void sendShakeMessage(Integer r) {
                        handler.sendEmptyMessageDelayed(5, 0);
                    }

                }.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed but left assigned; since isShowing is then false, a later
        // message 5 is not blocked and builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Detection is stopped before the activity is torn down by super.onDestroy.
        shakeDetector.unregister();
        super.onDestroy();
    }
}
