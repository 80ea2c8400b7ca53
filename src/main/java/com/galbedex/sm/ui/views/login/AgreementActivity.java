/*
 * Shows an agreement in a WebView: the back button finishes the activity, and the HTML string
 * returned by getDefaultValues is loaded only when StringUtils.hasDatas accepts it.
 */
package com.galbedex.sm.ui.views.login;

import android.view.View;
import android.webkit.WebView;

import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class AgreementActivity extends BaseActivity{

	private WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.agreement;
	}

	@Override
	protected void initViewsAndEvents() {
		// 关闭 
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭窗口
				finish();
			}
		});
		webView=(WebView) findViewById(R.id.xy_txt);
		// When the result is empty, nothing is loaded and the WebView stays blank.
		NetManagers.getModeImpl().getDefaultValues(new ResultUICallback(AgreementActivity.this) {

			@Override
			public void onNext(Object result) {
				showAgreement((String)result);
			}

			public void showAgreement(String result) {
				if (StringUtils.hasDatas(result)) {
					// The string is loaded as HTML in UTF-8, with no base URL and no history URL.
					webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);

				}
			}
		});

	}
	
}
