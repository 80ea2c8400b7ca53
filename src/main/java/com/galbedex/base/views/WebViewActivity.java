/*
 * Loads one address from the intent's "url" extra in a WebView with JavaScript and DOM storage on,
 * keeping http, https and file links inside the view and sending other schemes to the system. The
 * title field doubles as a flag: a usable "title" extra stays fixed, and when it is absent the
 * field is null and the page's own title is shown. The share button is wired before the address
 * check, and back presses walk the WebView history first.
 */
package com.galbedex.base.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;

/**
 * 应用内网页：打开传入的链接（extra 或路由参数 "url"），标题栏显示 "title"（为空时显示网页标题）。
 * 给出分享类型 "shareKind" 或分享链接 "shareUrl"（配图 "shareImage"）时标题栏右侧显示“分享”。
 * 返回键先在网页历史中后退，没有历史时关闭页面。
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private SocialShareDialog shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViewsAndEvents() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String shareKind = intent.getStringExtra("shareKind");
        String shareUrl = intent.getStringExtra("shareUrl");
        String shareImage = intent.getStringExtra("shareImage");

        // The literal text "null" counts as no title, so the page title takes over.
        if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
            setToolBarTitle(title);
        } else {
            title = null;
        }
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow goes through onBackPressed, so it also steps back in page
                // history.
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link == null) {
                    return false;
                }
                // Returning false lets the WebView load web and file links itself; returning true
                // below means it does not.
                if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("file://")) {
                    return false;
                }
                // 其它协议（电话、QQ、应用内跳转等）交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebViewActivity.this, "未找到可以打开该链接的应用", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown for every value below 100 and hidden once loading reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // This applies only when no title was passed in, so a fixed title is never
                // overwritten.
                if (title == null && !TextUtils.isEmpty(pageTitle)) {
                    setToolBarTitle(pageTitle);
                }
            }
        });

        int kind = parseInt(shareKind);
        // A share address takes precedence over the share kind. parseInt returns -1 for missing or
        // non-numeric kinds, so only a positive kind counts; for example, "3" enables sharing
        // while "0" or "abc" do not.
        if (kind > 0 || !TextUtils.isEmpty(shareUrl)) {
            shareDialog = new SocialShareDialog(this);
            if (!TextUtils.isEmpty(shareUrl)) {
                shareDialog.setShareInformation(title, shareUrl, shareImage).setShareTitle(title);
            } else {
                shareDialog.getShareInfoByShareKind(kind);
            }
            setToolBarRight("分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.show();
                }
            });
        }

        // An empty address shows a message and closes the page before anything is loaded.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "链接地址为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped and the WebView destroyed before the activity's own teardown.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
