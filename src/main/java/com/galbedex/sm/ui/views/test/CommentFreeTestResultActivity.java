/*
 * Shows the outcome of a free test sent by the input screen, either as an HTML string or as an
 * SmPayTestResult list, and offers sharing, a retry and a jump to asking a question.
 * initViewsAndEvents binds the views, reads the three extras and picks the display: the HTML text
 * when present, otherwise the list. When neither arrives it shows a toast and finishes. The title
 * and content it derives are copied into the shared item by the share dialog's listener, so they
 * are set before any share target can be picked.
 */
package com.galbedex.sm.ui.views.test;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestValue;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.dao.entity.SmTestType;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.SharePreviewActivity;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.FreeTestResultAdapter;
import com.galbedex.sm.ui.views.ques.QuesAskTypeSelectActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CommentFreeTestResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys the input screen writes: EXTRA_TEST for the SmTestType, EXTRA_DATA for the HTML content
     * and EXTRA_DATA_LIST for the SmPayTestResult.
     */
    public static final String EXTRA_TEST      = "test";
    public static final String EXTRA_DATA      = "data";
    public static final String EXTRA_DATA_LIST = "data_list";
    ImageButton      backButton;
    TextView             titleView;
    ImageButton      rightButton;
    Button           replyButton;
    RecyclerView     resultList;
    ImageButton      againButton;
    ImageButton      shareButton;
    ImageButton      askButton;
    NestedScrollView scrollView;

    private FreeTestResultAdapter resultAdapter;
    private SmPayTestResult       result;
    private String                htmlContent;
    private SmTestType            testType;

    /**
     * Filled in initViewsAndEvents and read only when a share item is clicked; tips is copied as
     * it stands.
     */
    private String title;
    private String tips;
    private String content;
    /***
     * 用于分享的dialog
     */
    private SocialShareDialog shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_free_test_result;
    }

    @Override
    protected void initViewsAndEvents() {
        bindViews();

        testType = (SmTestType) getIntent().getSerializableExtra(EXTRA_TEST);
        htmlContent = getIntent().getStringExtra(EXTRA_DATA);
        result = (SmPayTestResult) getIntent().getSerializableExtra(EXTRA_DATA_LIST);


        titleView.setText("测试结果");
        rightButton.setVisibility(View.GONE);
        replyButton.setText("分享享好运");
        replyButton.setTextSize(11);
        // When BaseConfig.IS_MAKEOVER is set, both share entry points are hidden.
        replyButton.setVisibility(BaseConfig.IS_MAKEOVER ? View.GONE : View.VISIBLE);

        final TextView textView = (TextView) findViewById(R.id.free_test_result_content);
        shareButton.setVisibility(BaseConfig.IS_MAKEOVER ? View.GONE : View.VISIBLE);

        shareDialog = new SocialShareDialog(this);

        // Share kind 3 here matches the "type" 3 passed to the preview screen in the listener
        // below.
        shareDialog.getShareInfoByShareKind(3);
        shareDialog.setOnShareItemClickListener(new SocialShareDialog.OnShareItemClickListener() {
            @Override
            public void onClick(SmShare shareContent, SHARE_MEDIA type) {
                // Overwrites the share item's title, content and tips with this screen's values at
                // click time, then hands it and the platform's enum name to the preview screen.
                Intent intent = new Intent(CommentFreeTestResultActivity.this, SharePreviewActivity.class);
                shareContent.setTitle(title);
                shareContent.setContent(content);
                shareContent.setTips(tips);
                intent.putExtra("SHARE_M", type.name());
                intent.putExtra("type", 3);
                intent.putExtra("smShare", shareContent);
                startActivity(intent);
            }
        });

        // With neither extra the screen closes. finish() does not end this method, but the else
        // branch holds all the remaining work.
        if (result == null && TextUtils.isEmpty(htmlContent)) {
            Toast.makeText(mContext, "测试失败了", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().dismiss();
            }
            // The test name wins as the title; the list path falls back to the first value's title
            // when it is empty.
            if (testType != null) {
                title = testType.getSelfTestingName();
            }
            // HTML content takes priority over a list: the list is hidden and the text view
            // renders the HTML.
            if (!TextUtils.isEmpty(htmlContent)) {
                content = htmlContent;
                resultList.setVisibility(View.GONE);
                StringUtils.loadHtml(textView, htmlContent);
            } else {
                // Requires a non-empty data list; its first entry supplies the shared content.
                SmPayTestValue value = (SmPayTestValue) result.getData().get(0);
                content = value.getContent();
                if (TextUtils.isEmpty(title)) {
                    title = value.getTitle();
                }
                setupResultList();
            }
        }
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        replyButton = (Button) findViewById(R.id.btn_reply);
        resultList = (RecyclerView) findViewById(R.id.free_test_result_rv);
        againButton = (ImageButton) findViewById(R.id.free_test_result_again);
        shareButton = (ImageButton) findViewById(R.id.free_test_result_share);
        askButton = (ImageButton) findViewById(R.id.free_test_result_ask);
        scrollView = (NestedScrollView) findViewById(R.id.free_test_result_sv);
        findViewById(R.id.toolbar_left_ib).setOnClickListener(this);
        findViewById(R.id.free_test_result_again).setOnClickListener(this);
        findViewById(R.id.free_test_result_share).setOnClickListener(this);
        findViewById(R.id.free_test_result_ask).setOnClickListener(this);
        findViewById(R.id.btn_reply).setOnClickListener(this);
    }


    private void setupResultList() {
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView, and
        // the adapter's footer is hidden.
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new FreeTestResultAdapter(this, result);
        resultAdapter.unShowFooterView();
        resultList.setAdapter(resultAdapter);
        resultList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reply:
            // The toolbar button and the share button open the same share dialog.
            case R.id.free_test_result_share:
                shareDialog.show();
                break;
            case R.id.free_test_result_again://再测一次
                // The input screen stays on the back stack when it starts this one, so finishing
                // returns to the filled-in form.
                finish();//直接finish
                break;
            case R.id.free_test_result_ask:
                startActivity(new Intent(this, QuesAskTypeSelectActivity.class));
                break;
            case R.id.toolbar_left_ib:
                finish();
                break;
        }
    }
}
