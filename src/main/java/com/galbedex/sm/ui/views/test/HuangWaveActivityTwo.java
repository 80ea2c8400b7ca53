/*
 * Runs a shake-driven draw: a ShakeDetector tilts an image with each reading and calls
 * leftOpenLing.openLing on strong readings. Once the readings have stayed at zero long enough, it
 * posts message 5 to the handler. The test button and the "again" button reach message 5 too,
 * after starting the rotate animation, calling cqOpenLing.openLing and waiting 400 ms. Message 5
 * stops the detector, shows a progress dialog and requests values for testId. valuesCallback
 * parses the reply into values and posts message 0 after 2 s, which opens showQianDialog; its
 * button then opens showResolutionDialog.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.UiCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.OpenLingUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ShakeDetector;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.sql.SQLException;

import okhttp3.Call;

public class HuangWaveActivityTwo extends BaseActivity implements OnClickListener {
	private ImageButton backButton;
	private ImageView shakeImage;
	private Button testButton;
	private OpenLingUtil leftOpenLing;
	private OpenLingUtil cqOpenLing = null;
	private SmProgressDialog progressDialog = null;
	/**
	 * Set true by the first reading beyond ±10. It stays true afterwards, so the rest counter only
	 * counts after a real shake.
	 */
	private boolean shakeTriggered = false;
	/**
	 * Counts zero readings since the last strong reading, which resets it to 0.
	 */
	private int shakeCount = 0;
	/**
	 * This is -1 when the launching intent has no "smSelfTestingId" extra.
	 */
	private int testId;
	private ShakeDetector shakeDetector;
	private TextView qianText;
	private Button resolutionButton;
	/**
	 * Parsed reply, read by both result dialogs. It is set before message 0 is posted.
	 */
	private SmSelfTestingValuesJson values;
	private Dialog resultDialog;
	private WebView resultWeb;
	private Button againButton;
	private SocialShareDialog shareDialog;
	private Animation rotateAnim;

	@Override
	public int getLayoutId() {
		return R.layout.huangwave_two;
	}

	@Override
	protected void initViewsAndEvents() {
		shareDialog = new SocialShareDialog(this);
		shareDialog.getShareInfoByShareKind(3);
		testId = getIntent().getIntExtra("smSelfTestingId", -1);
		try {
			// If the DAO throws SQLException, the error is only printed and the OpenLingUtil
			// fields stay null.
			cqOpenLing = new OpenLingUtil(this, R.raw.cq, getHelper().getSyhcDao());
			leftOpenLing = new OpenLingUtil(this, R.raw.left, getHelper().getSyhcDao());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate1);
		initViews();
		initListeners();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		shakeImage = (ImageView) findViewById(R.id.shake_aval_img);
		testButton = (Button) findViewById(R.id.automatic_swing_check_btn);
	}

	private void initListeners() {
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake(int value) {
				try {
					// The test uses the raw reading. For example, 12 or -15 counts as a shake,
					// while 8 does not.
					if (value != 0 && (value < -10 || value > 10)) {
						leftOpenLing.openLing(HuangWaveActivityTwo.this);
						shakeTriggered = true;
						shakeCount = 0;
					}
					// Nonzero readings are pushed 10 further from zero, so 3 becomes 13 and -3
					// becomes -13. Only an exact 0 leaves the image level and counts as rest.
					if (value < 0)
						value -= 10;
					else if (value > 0)
						value += 10;
					shakeImage.setRotation(value);
					// after shaking, draw once the value has stayed at rest for several updates
					if (shakeTriggered && value == 0) {
						shakeCount++;
						// The sixth zero reading sends message 5. Later ones send it again until
						// message 5 unregisters the detector, and the isShowing check there skips
						// repeats.
						if (shakeCount > 5) {
							handler.sendEmptyMessage(5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		backButton.setOnClickListener(this);
		testButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.automatic_swing_check_btn:
			try {
				// The detector stops first, so shakes cannot post a second message 5 while the
				// animation runs.
				shakeDetector.unregister();
				cqOpenLing.openLing(this);
				shakeImage.startAnimation(rotateAnim);
				// The 400 ms delay lets the animation start before the progress dialog covers it.
				handler.sendEmptyMessageDelayed(5, 400);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		// The share button is inside the resolution dialog, which registers this listener in
		// showResolutionDialog.
		case R.id.share_btn:
			if (null != resultDialog) {
				resultDialog.dismiss();
			}
			progressDialog.dismiss();
			shareDialog.show();
			break;
		// The again button also comes from the resolution dialog. This case repeats the
		// test-button path, after closing the open dialogs.
		case R.id.aval_again_test:
			if (null != resultDialog) {
				resultDialog.dismiss();
			}
			progressDialog.dismiss();
			shakeDetector.unregister();
			try {
				cqOpenLing.openLing(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			shakeImage.startAnimation(rotateAnim);
			handler.sendEmptyMessageDelayed(5, 400);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The detector is unregistered before super.onDestroy so it stops reporting to a destroyed
		// activity.
		shakeDetector.unregister();
		super.onDestroy();
	}

	/**
	 * Handler(Callback) attaches to the looper of the thread that builds the activity. Message 0
	 * shows the result, 2 tears down the progress dialog, 3 shows a sharing progress dialog, and 4
	 * and 5 request values. Returning false lets Handler's own handleMessage run after the
	 * callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				showQianDialog();
			} else if (msg.what == 1) {
			} else if (msg.what == 2) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.cancel();
					progressDialog = null;
				}
			} else if (msg.what == 3) {
				progressDialog = new SmProgressDialog.Builder(HuangWaveActivityTwo.this).setMessage("分享中...").create();
				progressDialog.show();
			} else if (msg.what == 4) {
				NetManagers.getModeImpl().getValues(testId, null, valuesCallback);
			} else if (msg.what == 5) {
				// A request already in progress keeps its dialog, and this repeat is ignored.
				if (progressDialog != null && progressDialog.isShowing()) {
					return false;
				}
				// Nothing is shown or requested once the activity is finishing.
				if (!isFinishing()) {
					shakeDetector.unregister();
					shakeImage.setRotation(0);
					progressDialog = new SmProgressDialog.Builder(HuangWaveActivityTwo.this).setMessage("出签中...").create();
					progressDialog.show();
					NetManagers.getModeImpl().getValues(testId, null, valuesCallback);
				}
			} else if (msg.what == 6) {
			}
			return false;
		}
	});

	private void showQianDialog() {
		// Message 0 arrives 2 s after the reply, so the activity may be finishing by then.
		if (!isFinishing()) {
			resultDialog = new Dialog(this, R.style.dialog);
			View view = View.inflate(this, R.layout.qian_dialog, null);
			qianText = (TextView) view.findViewById(R.id.text_qian);
			resolutionButton = (Button) view.findViewById(R.id.btn_resloution);
			// String concatenation turns any tag value, null included, into text.
			qianText.setText(values.getOutMsgTag() + "");
			resolutionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resultDialog.dismiss();
					showResolutionDialog();
				}
			});
			resultDialog.setContentView(view);
			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.show();
		}
	}

	private void showResolutionDialog() {
		// This replaces resultDialog, so the share and again handlers dismiss this dialog, not the
		// previous one.
		resultDialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.resloution_to_dialog, null);
		againButton = (Button) view.findViewById(R.id.aval_again_test);
		resultWeb = (WebView) view.findViewById(R.id.aval_result_web);
		resultWeb.setBackgroundColor(1);
		
		// values.getOutMsg() is loaded as an HTML string with no base URL.
		resultWeb.loadDataWithBaseURL(null, values.getOutMsg(), "text/html", "utf-8", null);
		// The share button is optional in this layout, so the listener is attached only when it
		// exists.
		if (view.findViewById(R.id.share_btn) != null) {
			view.findViewById(R.id.share_btn).setOnClickListener(this);
		}
		// When BaseConfig.IS_MAKEOVER is set, the share row is hidden.
		if (BaseConfig.IS_MAKEOVER) {
			View ll = view.findViewById(R.id.ll_share);
			if(ll!=null){
				ll.setVisibility(View.GONE);
			}
		}
		againButton.setOnClickListener(this);
		resultDialog.setContentView(view);
		resultDialog.show();
	}

	/**
	 * This is a raw ResultUICallback, so onNext gets an Object and casts it to the String reply.
	 */
	private ResultUICallback<String> valuesCallback = new ResultUICallback(this) {
		@Override
		public void onNext(Object object) {
			handleResult ((String) object);
		}

		public void handleResult(String result) {
			if (result != null && StringUtils.HasData(result)) {
				values = GsonSingleton.getInstance().fromJson(result, SmSelfTestingValuesJson.class);
				if (values != null) {
					// A null parse result posts nothing, so the progress dialog stays up.
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			} else {
				// A null or empty reply is reported through onError as a ReturnJsonCodeException.
				onError(new ReturnJsonCodeException("获取数据失败"));
			}
		}
	};
	/**
	 * A UiCallback that parses a String response into values in the same way as valuesCallback and
	 * clears the image animation when it finishes.
	 */
	private class ValuesCallback extends UiCallback{

		public ValuesCallback(RxAppCompatActivity activity) {
			super(activity);
		}

		@Override
		public void handleResponse(Call call, String response) throws IOException {
			if (response != null && StringUtils.HasData(response)) {
				values = GsonSingleton.getInstance().fromJson(response, SmSelfTestingValuesJson.class);
				if (values != null) {
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		}

		@Override
		public void onFinished() {
			// Stops the rotate animation started by the test or again button.
			shakeImage.clearAnimation();
		}


	}

}
