/*
 * Sends a number typed by the user, together with the test id from the "smSelfTestingId" extra, to
 * the values request and shows the returned HTML in a WebView. The response callback parses the
 * reply and loads its HTML. When the page finishes loading, the activity clicks the result card
 * itself, which switches from the input card to the result scroll view. Afterwards, up_result and
 * query_result_ok switch between the two cards. A Handler keyed by message code opens and closes
 * progress dialogs for sharing.
 */
package com.galbedex.sm.ui.views.test;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;

import java.util.List;

/**
 * 号码测试页面
 */
public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton = null;// 返回button
    private SmProgressDialog progressDialog = null;
    private List<SmSelfTestingValuesJson> valuesList = null;
    private boolean isFetching = false;
    /**
     * Read from the intent, with -1 when the extra is absent, and sent as given.
     */
    private int testId;
    private EditText numberInput;
    private String phoneNumber = null;// 输入的号码
    private LinearLayout upResultLayout, resultOkLayout;// 查看提交的号码
    private Button startTestButton;// 开始测试的按钮
    /**
     * Becomes true once a result has been loaded; it gates the switch to the result view in
     * onClick.
     */
    private boolean resultReady = false;
    private WebView resultWebView;
    private TextView numberLabel = null;// 显示请提供您的真实电话号码
    private TextView numberText = null;// 显示您输入的号码
    private SmSelfTestingValuesJson testResult;//测试提交到接口获取的
    private ScrollView scrollView;//测试结果界面
    private SmProgressDialog shareProgressDialog;
    private SocialShareDialog shareDialog;

/**
 * Handles the values request. A reply that HasData rejects, or one that fails to parse, ends in
 * onError, which shows a toast and closes the progress dialog.
 */
ResultUICallback<String> resultCallback = new ResultUICallback<String>() {
        @Override
        public void onNext(String result) {
            handleResult(result);
        }

        public void handleResult(String result) {
            if (StringUtils.HasData(result)) {

                try {

                    testResult = GsonSingleton.getInstance().fromJson(
                            result, SmSelfTestingValuesJson.class);
                    AppEnvUtil.hideKeyboard(numberInput);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    handler.sendEmptyMessage(5);
                    numberText.setText(phoneNumber);
                    // A new WebViewClient is set for each result. When the HTML has loaded it
                    // clicks resultOkLayout, which reveals the result because resultReady is set
                    // right after loading starts.
                    resultWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            resultOkLayout.performClick();
                        }

                    });
                    // The HTML comes from outMsg and is loaded with no base URL.
                    resultWebView.loadDataWithBaseURL(null,
                            testResult.getOutMsg(), "text/html", "utf-8",
                            null);

                    resultReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            } else {
                onError(new ReturnJsonCodeException("获取数据失败"));
            }
        }

        // super.onError runs first; the user then sees a fixed message instead of the error's
        // details, and the progress dialog is closed.
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(mContext, "获取测试结果失败，请稍后重试", Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.phone_number_two;

    }

    @Override
    protected void initViewsAndEvents() {
        shareDialog=new SocialShareDialog(this);
        shareDialog.getShareInfoByShareKind(3);
        testId = getIntent().getIntExtra("smSelfTestingId", -1);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        numberInput = (EditText) findViewById(R.id.inputNumber);
        resultOkLayout = (LinearLayout) findViewById(R.id.query_result_ok);
        upResultLayout = (LinearLayout) findViewById(R.id.up_result);
        startTestButton = (Button) findViewById(R.id.startTest);
        numberLabel = (TextView) findViewById(R.id.numbertxt);
        numberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        numberLabel.getPaint().setFakeBoldText(true);
        numberText = (TextView) findViewById(R.id.number_txt);
        resultWebView = (WebView) findViewById(R.id.phone_result_web);
        resultWebView.setBackgroundColor(1);
        this.scrollView= (ScrollView) findViewById(R.id.scroll_con);
        if(BaseConfig.IS_MAKEOVER){
            findViewById(R.id.ll_share).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        resultOkLayout.setOnClickListener(this);
        upResultLayout.setOnClickListener(this);
        startTestButton.setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:// 返回
                finish();
                break;
            case R.id.startTest:// 开始测试

                // The keyboard is hidden before validation, so it also closes when the input is
                // rejected.
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(numberInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法
                phoneNumber = numberInput.getText().toString();
                // Null, empty and blank input are refused; for example "  " trims to "" and shows
                // the toast without any request.
                if (TextUtils.isEmpty(phoneNumber) || "".equals(phoneNumber.trim())) {
                    Toast.makeText(mContext, "请输入正确的号码", Toast.LENGTH_SHORT).show();
                } else {
                    startTest();
                }
                break;
            case R.id.query_result_ok:// 显示结果
                // Before a result has loaded, a tap only shows a toast. Afterwards the input card
                // is hidden, the result is shown and the start button is relabelled for another
                // run.
                if (resultReady) {
                    resultOkLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    startTestButton.setText("重新测试");

                } else {
                    Toast.makeText(this, "您还输入号码呢！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.up_result:// 查看已经提交的

                // Returns to the input card without discarding the loaded result, so
                // query_result_ok can show it again.
                resultOkLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                break;
            case R.id.share_btn:
               if(!shareDialog.isShowing()){
                   shareDialog.show();
               }
                break;
        }
    }

    private void startTest() {

        // Each test creates a new dialog in progressDialog; handleResult and onError close it.
        progressDialog = new SmProgressDialog.Builder(this).setMessage("测算中...")
                .show();
        NetManagers.getModeImpl().getValues(testId,phoneNumber,resultCallback);

    }

    /**
     * Only the progress dialog is closed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    /**
     * Codes 0 and 4 each open a share progress dialog with its own message, and 1 closes it; any
     * other code does nothing. Returning false lets Handler go on to its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    shareProgressDialog = new SmProgressDialog.Builder(PhoneNumberActivity.this)
                            .setMessage("分享中...").show();
                    break;
                case 1:
                    try {
                        // The dismiss is wrapped in try/catch and the field cleared, so a repeated
                        // 1 finds null and does nothing.
                        if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
                            shareProgressDialog.dismiss();
                            shareProgressDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    shareProgressDialog = new SmProgressDialog.Builder(PhoneNumberActivity.this)
                            .setMessage("分享成功,正在赠送金币...").show();
                    break;
            }
            return false;
        }
    });

}
