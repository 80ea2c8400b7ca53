/*
 * Runs a shake-driven draw: ShakeDetector readings tilt an image, strong readings call
 * leftOpenLing.openLing, and enough zero readings after a shake post message 5. The test and again
 * buttons also reach message 5, after the rotate animation, cqOpenLing.openLing and a 400 ms
 * delay. Message 5 stops the detector, creates the progress dialog and requests values for testId.
 * valuesCallback parses the reply and, through a 2 s RxJava delay bound to the activity lifecycle,
 * posts message 0. Message 0 opens showQianDialog, whose button leads to showResolutionDialog.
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

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

public class MazuWaveActivityTwo extends BaseActivity implements OnClickListener {
	private ImageButton backButton;
	private ImageView shakeImage;
	private Button testButton;
	private OpenLingUtil leftOpenLing;
	private OpenLingUtil cqOpenLing = null;
	private boolean loaded = false;
	private SmProgressDialog progressDialog = null;
	/**
	 * Becomes true on the first reading beyond ±10 and stays true, so rest is only counted after a
	 * shake.
	 */
	private boolean shakeTriggered = false;
	/**
	 * Counts zero readings since the last strong one, which resets it to 0.
	 */
	private int shakeCount = 0;
	/**
	 * This is -1 when the intent has no "smSelfTestingId" extra.
	 */
	private int testId;
	private ShakeDetector shakeDetector;
	private TextView qianText;
	private Button resolutionButton;
	/**
	 * Parsed reply shared by both dialogs. It is set before the delayed message 0 is posted.
	 */
	private SmSelfTestingValuesJson values;
	private Dialog resultDialog;
	private WebView resultWeb;
	private Button againButton;
	private Animation rotateAnim;
	private SocialShareDialog shareDialog;

	@Override
	public int getLayoutId() {
		return R.layout.mazuwave_two;
	}

	@Override
	protected void initViewsAndEvents() {
		shareDialog = new SocialShareDialog(this);
		shareDialog.getShareInfoByShareKind(3);
		testId = getIntent().getIntExtra("smSelfTestingId", -1);
		try {
			// On SQLException the error is only printed and both OpenLingUtil fields stay null.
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
					// The test uses the raw reading. For example, -11 or 20 triggers, while 10
					// does not.
					if (value != 0 && (value < -10 || value > 10)) {
						leftOpenLing.openLing(MazuWaveActivityTwo.this);
						shakeTriggered = true;
						shakeCount = 0;
					}
					// Nonzero readings move 10 further from zero, so 4 becomes 14. Only an exact 0
					// counts as rest.
					if (value < 0)
						value -= 10;
					else if (value > 0)
						value += 10;
					shakeImage.setRotation(value);
					// after shaking, draw once the value has stayed at rest for several updates
					if (shakeTriggered && value == 0) {
						shakeCount++;
						// The sixth zero reading sends message 5, and later ones resend it until
						// message 5 unregisters the detector.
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
				// The detector stops before the animation so shakes cannot start a second draw.
				shakeDetector.unregister();
				cqOpenLing.openLing(this);
				shakeImage.startAnimation(rotateAnim);
				// The 400 ms delay lets the animation begin before the progress dialog appears.
				handler.sendEmptyMessageDelayed(5, 400);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		// The share and again buttons belong to the resolution dialog, which registers this
		// listener.
		case R.id.share_btn:
			if (null != resultDialog) {
				resultDialog.dismiss();
			}
			progressDialog.dismiss();
			shareDialog.show();
			break;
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
		// Unregisters before super.onDestroy so readings stop reaching a destroyed activity.
		shakeDetector.unregister();
		super.onDestroy();
	}

	/**
	 * The handler runs on the looper of the thread that creates the activity. Message 0 shows the
	 * result, 2 clears the progress dialog, 3 shows a sharing progress dialog, and 4 and 5 request
	 * values; 1 and 6 do nothing.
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
				progressDialog = new SmProgressDialog.Builder(MazuWaveActivityTwo.this).setMessage("分享中...").create();
				progressDialog.show();
			} else if (msg.what == 4) {
				NetManagers.getModeImpl().getValues(testId, null, valuesCallback);
			} else if (msg.what == 5) {
				// Repeated message 5 is ignored while a request's dialog is showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					return false;
				}
				shakeDetector.unregister();
				shakeImage.setRotation(0);
				// The dialog is always created, so a later message 0 or onPause has one to
				// dismiss. It is shown only if the activity is not finishing, and the request is
				// sent either way.
				progressDialog = new SmProgressDialog.Builder(MazuWaveActivityTwo.this).setMessage("出签中...").create();
				if (!isFinishing()) {
					progressDialog.show();
				}
				NetManagers.getModeImpl().getValues(testId, null, valuesCallback);
			} else if (msg.what == 6) {
			}
			return false;
		}
	});

	private void showQianDialog() {
		resultDialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.qian_dialog, null);
		qianText = (TextView) view.findViewById(R.id.text_qian);
		resolutionButton = (Button) view.findViewById(R.id.btn_resloution);
		// Concatenating with "" turns any tag value, null included, into text.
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

	private void showResolutionDialog() {
		// This replaces resultDialog, so later dismiss calls act on this dialog.
		resultDialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.resloution_to_dialog, null);
		againButton = (Button) view.findViewById(R.id.aval_again_test);
		resultWeb = (WebView) view.findViewById(R.id.aval_result_web);
		resultWeb.setBackgroundColor(1);
		
		// The HTML reply text is loaded with no base URL.
		resultWeb.loadDataWithBaseURL(null, values.getOutMsg(), "text/html", "utf-8", null);
		if (view.findViewById(R.id.share_btn) != null) {
			view.findViewById(R.id.share_btn).setOnClickListener(this);
		}
		// When BaseConfig.IS_MAKEOVER is set, the share row is hidden if the layout has one.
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
	 * This is a raw ResultUICallback, so onNext casts its Object to the String reply.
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
					// delay runs on RxJava's computation scheduler, so accept runs off the main
					// thread. Posting message 0 moves showQianDialog back onto the handler's
					// thread. bindToLifecycle ends the subscription at the paired lifecycle event,
					// so no message is posted after that.
					Observable.just(1).delay(2, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(new Consumer<Integer>() {
						@Override
						public void accept(@NonNull Integer n) throws Exception {
							handler.sendEmptyMessageDelayed(0, 0);
						}
					});
				}
			} else {
				// A null or empty reply is reported through onError.
				onError(new ReturnJsonCodeException("获取数据失败"));
			}
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Clears the rotate animation once the request stream completes.
			shakeImage.clearAnimation();
		}
	};
}
