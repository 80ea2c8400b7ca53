/*
 * Gets a paid test, shows its description and the input form for its type, and submits that form
 * to be computed. The test comes either as a serialized extra or from an id, which is read from an
 * int extra first and then from a router-injected string. When an id is present, the test is
 * loaded over the network first. showFragment and showTestInfo both read payTest, so they run only
 * after it is set. The OK button validates the form fragment and posts its parameters plus type
 * and uid, and the reply opens PayTestResultActivity. The header button opens the history list.
 */
package com.galbedex.sm.ui.views.test;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.test.birthinput.BasicInputFragment;
import com.galbedex.sm.ui.views.test.birthinput.FengShuiInputFragment;
import com.galbedex.sm.ui.views.test.birthinput.NameBirthFragment;
import com.galbedex.sm.ui.views.test.birthinput.PairBirthFragment;
import com.galbedex.sm.ui.views.test.birthinput.TestInputForm;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

/**
 * 智能测算 - 输入数据界面
 */
public class PayTestInputActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These values are compared against the test's paytypeid in showFragment to pick the input
	 * form.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int REQUEST_101 = 101;
	public static final int REQUEST_102 = 102;
	/**
	 * This key is used both for the incoming SmPayTest and for the result passed on to
	 * PayTestResultActivity.
	 */
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_PAY_ID = "payid";
	
	TextView titleText;
	Button replyButton;
	ImageView bannerImage;
	TextView contentText;
	Button okButton;
	ImageButton backButton;

	FrameLayout parentLayout;

	private SmPayTest payTest;
	/**
	 * The router fills this string from "payid" on routed launches; it is parsed only when the int
	 * extra is absent.
	 */
	@InjectParam(key = "payid")
	String injectedPayId;
	/**
	 * -1 means no id was supplied.
	 */
	private int payId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_test_input;
	}

	@Override
	public boolean getStatusBarLightMode() {
		return false;
	}

	@Override
	protected void initViewsAndEvents() {
		// This must run before injectedPayId is read below.
		Router.injectParams(this);
		titleText=(TextView)findViewById(R.id.tv_topbar_title);
		replyButton=(Button)findViewById(R.id.btn_reply);
		bannerImage=(ImageView)findViewById(R.id.test_input_img);
		contentText=(TextView)findViewById(R.id.test_input_content);
		okButton=(Button)findViewById(R.id.test_input_ok_btn);
		backButton=(ImageButton)findViewById(R.id.toolbar_left_ib);
		parentLayout=(FrameLayout)findViewById(R.id.test_input_parent_layout);
		findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

		payTest = (SmPayTest)getIntent().getSerializableExtra(EXTRA_DATA);
		payId = getIntent().getIntExtra(EXTRA_PAY_ID, -1);//获取id
		// For example, an int extra of 7 is used as is; with no int extra, the injected string is
		// parsed, with -1 passed as the fallback.
		if(payId==-1) payId = StringUtils.integerValueOf(injectedPayId,-1);
		// When both the test and the id are missing, only a toast is shown; no listeners, title or
		// form are set up.
		if(payTest==null && payId==-1){
			Toast.makeText(mContext,"数据异常",Toast.LENGTH_SHORT).show();
		}else {
			//添加历史测算入口
			replyButton.setText("历史测算");
			int color = 0;
			// On API 23 and above, the overload that takes a theme argument is used; older
			// versions use the single-argument form.
			if (Build.VERSION.SDK_INT >= 23) {
				color = getResources().getColor(android.R.color.white, null);
			} else
				color = getResources().getColor(android.R.color.white);
			replyButton.setVisibility(View.VISIBLE);
			replyButton.setTextColor(color);
			// A resource id of 0 removes the button's background, leaving only the white text.
			replyButton.setBackgroundResource(0);
			replyButton.setOnClickListener(this);

			titleText.setText("智能测试");
			backButton.setOnClickListener(this);
			//加载数据
			if (payId != -1) {
				loadInputData();
			} else {
				if(getLoadingViewManager()!=null) {
					getLoadingViewManager().dismiss();//取消加载提示
				}
				showFragment();
				showTestInfo();
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadInputData(){
		NetManagers.getModeImpl().getPayTestInputData(payId, new ResultUICallback(this) {
			@Override
			public void onNext(Object o) {
				onTestLoaded((SmPayTest) o);
			}

			public void onTestLoaded(SmPayTest test){
				// payTest is assigned before showFragment and showTestInfo, because both read it.
				payTest = test;
				if(getLoadingViewManager()!=null) {
					getLoadingViewManager().dismiss();//取消加载提示
				}

				showFragment();//添加子项

				showTestInfo();
			}
		});
	}

	/**
	 * 显示输入界面
	 */
	private Fragment contentFragment;
	private void showFragment() {
		// The button is looked up again if it is still null, then gets this activity as its
		// listener.
		if(okButton==null) okButton=(Button)findViewById(R.id.test_input_ok_btn);
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}
		int payTestType = payTest.getPaytypeid();
		switch (payTestType){
			case TYPE_1:
			case TYPE_2:
			case TYPE_6:
			case TYPE_7:
			case TYPE_8:
			// TYPE_1, 2, 6, 7, 8 and any unlisted value, such as 10, fall through to
			// BasicInputFragment.
			default:
				contentFragment = new BasicInputFragment();
				break;
			case TYPE_3:
			case TYPE_4:
				contentFragment = new FengShuiInputFragment();
				// Only this form gets the type as an argument, so it can tell TYPE_3 from TYPE_4.
				Bundle bundle = new Bundle();
				bundle.putInt("type",payTestType);
				contentFragment.setArguments(bundle);
				break;
			case TYPE_5:
				contentFragment = new PairBirthFragment();
				break;
			case TYPE_9:
				contentFragment = new NameBirthFragment();
				break;
		}
		// replace swaps out any earlier form in the container; commitAllowingStateLoss lets the
		// commit go ahead even when the network reply arrives after the activity's state was
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.test_input_parent_layout,contentFragment).commitAllowingStateLoss();
	}

	/**
	 * 设置测试的描述等信息
	 */
	private void showTestInfo() {
		// The stored banner path is turned into a full image URL, and the default horizontal icon
		// is used as the placeholder.
		ImageLoader.getInstance().load(this, HttpStringUtil.getImageRealUrl(payTest.getBanner()), bannerImage, R.drawable.icon_default_horizontal);
		titleText.setText(payTest.getTitle());
		contentText.setText(payTest.getContent());
	}

	/**
	 * 提交数据
	 * @param parmas 要提交给后台的数据
	 */
	private void submitTest(Map<String,String> parmas){
		// Without a login, 0 is sent both as the userId argument and as "uid".
		int userId = 0;
		if(getLoginUser()!=null) userId=getLoginUser().getUserId();

		// The progress dialog is shown before the request starts and is dismissed in _onFinished.
		final SmProgressDialog dialog = new SmProgressDialog.Builder(this)
				.setMessage("努力测算中,请稍等")
				.show();
		// These keys are written into the form's own map and overwrite any "type" or "uid" the
		// form supplied.
		parmas.put("type", String.valueOf(payTest.getPaytypeid()));
		parmas.put("uid", String.valueOf(userId));
		NetManagers.getPostObject().commitPayTest(userId, parmas, new ApiCallback<SmPayTestResult>(this){
			@Override
			public void _onResponse(Call call, SmPayTestResult response) throws IOException {
				openResult(call, (SmPayTestResult) response);
			}

			@Override
			public void _onFinished() {
				super._onFinished();
				dialog.dismiss();//结束显示动画
			}

			public void openResult(Call call, SmPayTestResult response) throws IOException {
				Intent intent = new Intent(PayTestInputActivity.this, PayTestResultActivity.class);
				// The result goes under EXTRA_DATA and the test itself under "pay_data".
				intent.putExtra(EXTRA_DATA, response);//设置数据
				intent.putExtra("pay_data", payTest);//设置数据
				startActivity(intent);//移动到新的界面上
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_reply:
				//历史测算入口
				startActivity(new Intent(this,PayTestHistoryActivity.class));
				break;
			case R.id.toolbar_left_ib:
				finish();
				break;
			case R.id.test_input_ok_btn:
				// Only a form fragment that implements TestInputForm can submit; when validate
				// returns false, nothing is sent.
				if(contentFragment!=null && contentFragment instanceof TestInputForm) {
					//判断输入的数据是否合法
					boolean flag = ((TestInputForm) contentFragment).validate();
					if(flag){//合法
						submitTest(((TestInputForm) contentFragment).getParams());
					}
				}
				break;
		}
	}
}
