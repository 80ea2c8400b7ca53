/*
 * Binds question items into a vlayout linear list, showing each question's title, author, time and
 * avatar, and rendering its description in one WebView per row. Plain-text descriptions are
 * HTML-escaped and their line breaks turned into br tags before loading. After each load a posted
 * task records the WebView's content height for that position in contentHeights. Later bindings of
 * the same position reuse that height as a minimum height. Tapping the avatar opens the author's
 * profile screen.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

public class AskQuestionAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
    /**
     * Used as the Context both for image loading and for starting the profile activity.
     */
    private Activity activity;
    /**
     * Last measured content height. Every posted measurement and every recycle overwrite it, and
     * all rows share it.
     */
    private int contentHeight;
    /**
     * Content heights keyed by adapter position. A stored zero counts as unknown, because binding
     * only applies values above zero.
     */
    private SparseIntArray contentHeights = new SparseIntArray();

    public AskQuestionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
        final SmAskQuestionJson question = getData().get(position);
        holder.setText(R.id.tv_title, question.getAskTitle())
            .setText(R.id.tv_user_name, question.getUserName())
            .setText(R.id.tv_notice_time, question.getAskTime());
        ImageView userImageView = (ImageView) holder.getView(R.id.riv_user_head);
        ImageLoader.getInstance().loadCircleHead(activity, HttpStringUtil.getImageRealUrl(question.getUserHeadUrl()), userImageView, 0, 0);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startUserInfoActivity(activity, question.getAppuserId());
            }
        });

        final WebView contentView = (WebView) holder.getView(R.id.wv_content);
        setupWebView(contentView);
        final int itemPosition = position;
        // Reset first, because the recycled WebView may still carry the minimum height of the row
        // it showed before.
        contentView.setMinimumHeight(0);
        if (contentHeights.get(itemPosition) > 0) {
            contentView.setMinimumHeight(contentHeights.get(itemPosition));
        }
        String body = question.getQueDes();
        // An isShowImg of 0 marks the description as plain text; any other value loads the
        // description as HTML unchanged.
        boolean plainText = question.getIsShowImg() == 0;
        if (plainText && !TextUtils.isEmpty(body)) {
            // Example: "a<b\nc" becomes "a&lt;b\nc" and then "a&lt;b<br/>c" before ToDBC. Trimming
            // happens only when a newline is present.
            body = TextUtils.htmlEncode(body);
            if (body.contains("\n")) {
                body = SMTextUtils.ToDBC(body.trim().replace("\n", "<br/>"));
            }
        }
        contentView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
        // Runs after the current pass, so the height read may still be zero if the page has not
        // laid out yet, which leaves the position unknown.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getContentHeight();
                contentHeights.put(itemPosition, contentHeight);
            }
        });
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    @Override
    protected int getItemLayoutIds(int viewType) {
        return R.layout.activity_information_content;
    }

    private void setupWebView(WebView webView) {
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webView.setKeepScreenOn(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 是否可以打开窗口
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        WebView view = (WebView) ((SparseArrayViewHolder)holder).getView(R.id.wv_content);
        contentHeight = view.getContentHeight();
        view.stopLoading();
        super.onViewRecycled(holder);
    }
}
