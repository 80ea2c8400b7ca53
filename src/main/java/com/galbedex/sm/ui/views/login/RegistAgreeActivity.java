/*
 * Shows the user agreement. It titles the shared top bar, hides that bar's right button, lets the
 * back button close the page, and loads an HTML page bundled in the app's assets into a WebView.
 */
package com.galbedex.sm.ui.views.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

/**
 * 注册协议页面
 */
public class RegistAgreeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_regist_agree;
    }

    @Override
    protected void initViewsAndEvents() {
        ((TextView)findViewById(R.id.tv_topbar_title)).setText("用户协议");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        findViewById(R.id.ib_back).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.agreement_web);
        //加载assets文件夹下的html页面
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if(v.getId() ==R.id.ib_back){
            finish();
        }
    }
}
