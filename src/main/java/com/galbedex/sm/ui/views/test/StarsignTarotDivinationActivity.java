/*
 * Runs an animated single-card tarot draw. The card moves down, then ten draggable cards are dealt
 * one at a time from a worker thread. The user picks a slot, the card flips to the fetched card
 * image, and it shrinks into a result page showing the name, orientation, keywords, zodiac sign
 * and meaning. An int state field decides what a tap on the card and each finished card transition
 * do: a round passes through 2, 3, -1 and 0, and the again button returns through 1. Layout
 * results and dealing steps reach the views as numbered messages handled in handleMessage. The
 * card is fetched per round for the logged-in user and kept in the tarot field.
 */
package com.galbedex.sm.ui.views.test;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.Tarot;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.service.MultiRequest;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.tarot.DragableMoveTarotImageView;
import com.galbedex.sm.ui.util.tarot.RotateTarotImageView;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

/**
 * Acts as its own handler callback, click, flip, transition and slot listener, and as the Runnable
 * for the dealing thread, so every step works on the shared fields below.
 */
public class StarsignTarotDivinationActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener,
		RotateTarotImageView.OnFlipListener,
		RotateTarotImageView.OnTransitionListener,
		DragableMoveTarotImageView.OnSlotSelectedListener, Runnable {
	private static final String TAG = "StarsignTarotDivinationActivity";

	// 塔罗牌展示外层布局
	private LinearLayout tarotLayout;
	// logo布局
	private LinearLayout logoLayout;
	// 塔罗牌布局
	private FrameLayout divinationLayout;
	// 提示信息布局
	private TextView tipsText;
	// 塔罗牌选择容器
	private LinearLayout selectLayout;
	// 塔罗牌图片展示控件
	private RotateTarotImageView tarotImage;
	// 拖动布局
	private AbsoluteLayout dragLayout;
	// 结果容器
	private ScrollView resultScroll;
	// 结果图片
	private ImageView resultImage;
	// 塔罗牌名称
	private TextView nameText;
	// 塔罗牌正逆位
	private TextView directionText;
	// 塔罗牌关键字
	private TextView relatedWordsText;
	// 塔罗牌星座
	private TextView horoscopeText;
	// 塔罗牌寓意
	private TextView moralText;
	// 重新抽按钮
	private Button againButton;
	// 分享按钮
	private Button shareButton;

	/**
	 * Built with this activity as callback, so each numbered message is handled in handleMessage
	 * on the thread that created it.
	 */
	private Handler handler;

	/**
	 * The ten draggable cards keyed by slot 0 to 9, rebuilt for each deal in onTransition(2).
	 */
	private SparseArray<View> tarotViews;

	/**
	 * Slots not yet dealt; run removes one at random per step until it is empty.
	 */
	private List<Integer> shuffleList;
	/**
	 * Slots already dealt, kept sorted so run can find the card that a new one must be inserted
	 * before.
	 */
	private List<Integer> selectedOrder;

	// 与UI相关的参数
	private int state = -1;
	private int screenWidth;
	private int logoHeight;
	private int divinationHeight;
	private int divinationTop;
	/**
	 * Set once in setupTarotLayout from the measured card area.
	 */
	private int tarotWidth;
	private int tarotHeight;

	private MultiRequest tarotApi;
	private UserSystem loginUser;

	/**
	 * Card for the current round: cleared when a deal starts in state 2 and set by the request
	 * callback in drawTarot.
	 */
	private Tarot tarot;

	/**
	 * One size shared by every dealt card, created with the deck in onTransition(2).
	 */
	private FrameLayout.LayoutParams dragParams;

	/**
	 * Codes: 0 sizes views once measured, 1 appends a dealt card, 2 inserts one at a child index,
	 * 3 swaps the deck for the selection area, 4 fills the result page, 5 shows it, 6 and 7 open
	 * and close the share progress dialog. Always returns true, so the message counts as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			setupTarotLayout();
			break;
		case 1: {// add last(without calculation)
			View imageView = (View) msg.obj;
			// The largest slot so far is placed last and brought to front, so it draws above the
			// others.
			dragLayout.addView(imageView, dragParams);
			dragLayout.bringChildToFront(imageView);
		}
			break;
		case 2: {// then add others(with calculation)
			View imageView = (View) msg.obj;
			int toIndex = msg.arg1;
			// toIndex is the current position of the next larger slot's card, so inserting there
			// keeps the children in ascending slot order.
			dragLayout.addView(imageView, toIndex, dragParams);
		}
			break;
		case 3: {// one card left: hide the deck and show the selection area
			// Ends any animation still held by the centre card before it is hidden.
			tarotImage.clearAnimation();
			tarotImage.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			selectLayout.startAnimation(anim);
			selectLayout.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.str_tarot_divination_second);
		}
			break;
		case 4:
			showTarotResult();
			break;
		case 5:
			tarotLayout.setVisibility(View.GONE);
			resultScroll.setVisibility(View.VISIBLE);
			break;
		case 6:
			// 启动分享
			progressDialog = new SmProgressDialog.Builder(this).setMessage("分享中...").show();
			break;
		case 7:
			try {
				// 关闭分享进度条
				if (progressDialog != null && progressDialog.isShowing()) {
					// Nulled after dismissing, so onPause and later checks skip a closed dialog.
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public int getStatusBarColor() {
		return R.color.color_795ab7;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_starsign_tarot_divination;
	}

	@Override
	protected void initViewsAndEvents() {
		shareDialog = new SocialShareDialog(StarsignTarotDivinationActivity.this);
		shareDialog.getShareInfoByShareKind(7);

		handler = new Handler(this);

		findViewById(R.id.ib_back).setOnClickListener(this);

		tarotLayout = (LinearLayout) findViewById(R.id.ll_tarot_divination);
		logoLayout = (LinearLayout) findViewById(R.id.ll_tarot_logo);

		divinationLayout = (FrameLayout) findViewById(R.id.fl_tarot_divination);
		tipsText = (TextView) findViewById(R.id.tv_tarot_tips);
		selectLayout = (LinearLayout) findViewById(R.id.ll_tarot_select);
		tarotImage = (RotateTarotImageView) findViewById(R.id.rtiv_tarot);
		dragLayout = (AbsoluteLayout) findViewById(R.id.al_tarot_drag);

		// Used to give the result image one third of the screen width.
		screenWidth = DensityUtil.getScreenWidth(this);

		tarotApi = NetManagers.getStarsignTarotManager();
		loginUser = UserSessionManager.getInstance().getUserSystem();

		resultScroll = (ScrollView) findViewById(R.id.sv_tarot_result);
		resultImage = (ImageView) findViewById(R.id.iv_tarot_result);
		nameText = (TextView) findViewById(R.id.tv_tarot_name);
		directionText = (TextView) findViewById(R.id.tv_tarot_ditection);
		relatedWordsText = (TextView) findViewById(R.id.tv_tarot_related_word);
		horoscopeText = (TextView) findViewById(R.id.tv_tarot_horoscope);
		moralText = (TextView) findViewById(R.id.tv_tarot_des);
		againButton = (Button) findViewById(R.id.btn_again);
		againButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.gv_share);
		shareButton.setOnClickListener(this);

		// Sizes are only known after layout. The first pass records them, removes the listener so
		// it runs once, then posts message 0 to size the card views.
		divinationLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						divinationHeight = divinationLayout.getHeight();
						logoHeight = logoLayout.getHeight();

						int[] location = new int[2];
						divinationLayout.getLocationOnScreen(location);
						// location[1] is the screen y of the card area; each draggable card
						// receives it.
						divinationTop = location[1];
						Logger.t(TAG).d("② height:" + divinationHeight + " top:"
								+ divinationTop);

						divinationLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						handler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * 在塔罗牌布局加载完成之后需要根据塔罗牌布局的尺寸进行UI适配
	 */
	private void setupTarotLayout() {
		// Example: divinationHeight 1000 gives tarotHeight 400 and tarotWidth 400*243/422 = 230
		// with integer division, keeping the 243:422 card ratio.
		tarotHeight = (int) (divinationHeight / 2.5);
		tarotWidth = tarotHeight * 243 / 422;
		Logger.t(TAG).d("②tarotWidth:" + tarotWidth + " tarotHeight:"
				+ tarotHeight);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
		params.gravity = Gravity.CENTER;
		tarotImage.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		selectLayout.setLayoutParams(params);

		// The result image uses the same ratio at a third of the screen width, e.g. 360 by 625 on
		// a 1080 px screen.
		int resultW = (int) (screenWidth / 3f);
		int resultH = (int) (screenWidth / 3f * 422f / 243);
		Logger.t(TAG).d("resultW " + resultW + " resultH " + resultH);
		LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(
				resultW, resultH);

		resultImage.setLayoutParams(aParams);

		tarotImage.setFlipListener(this, 0);
		tarotImage.setTransCallback(this);

		// The card gets its click listener only after sizing, and state 2 makes the first tap
		// start a deal.
		state = 2;
		tarotImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_again: {
			// Returns from the result page. toScale is the inverse of the factor in
			// onFlipFinished, e.g. 230 / 360 ≈ 0.64, and onTransition(1) pins the card once the
			// move ends.
			resultScroll.scrollTo(0, 0);
			tarotImage.setVisibility(View.VISIBLE);
			resultScroll.setVisibility(View.GONE);
			state = 1;
			
			int delta = DensityUtil.dip2px(this, 16f);
			float toScale = tarotWidth / (screenWidth / 3f);
			Logger.t(TAG).d("toScale " + toScale);
			float translateX = screenWidth / 2 - tarotWidth / 2 - delta
					+ tarotWidth * toScale;
			float translateY = divinationHeight / 2 - tarotHeight / 2
					+ logoHeight - delta / 2 + tarotHeight * toScale;
			tarotImage.translateAndScale(translateX, translateY, state, toScale);
			break;
		}
		case R.id.gv_share:
			if(!shareDialog.isShowing()){
				shareDialog.show();
			}
			break;
		case R.id.rtiv_tarot: {
			// State 2 starts a round: it drops the old card, moves down, blocks taps until a slot
			// is picked and prefetches without showing. State -1 reveals the card, flipping to the
			// cached image or fetching first if nothing has arrived.
			if (2 == state) {
				tarot = null;
				tarotImage.translateTo(0, 3 * tarotHeight / 4, state);
				tarotImage.setEnabled(false);
				drawTarot(false);
			} else if (-1 == state) {
				if (tarot == null) {
					drawTarot(true);
				} else {
					tarotImage.flipToImage(tarot.getTarotimage());
					tarotImage.setEnabled(false);
					handler.sendEmptyMessage(4);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onTransition(int state) {
		if (2 == state) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
			params.leftMargin = screenWidth / 2 - tarotWidth / 2;
			params.topMargin = 3 * tarotHeight / 2;
			tarotImage.setLayoutParams(params);
			tarotImage.clearAnimation();

			// initiate slots
			shuffleList = new ArrayList<Integer>();
			tarotViews = new SparseArray<View>();
			for (int i = 0; i < 10; i++) {
				// The list starts as 9 down to 0. Only its contents matter, since run picks
				// positions at random.
				shuffleList.add(i, 9 - i);
				DragableMoveTarotImageView imageView = new DragableMoveTarotImageView(
						this, screenWidth, divinationHeight, tarotWidth,
						tarotHeight, i, divinationTop, this);
				tarotViews.put(i, imageView);
			}
			selectedOrder = new ArrayList<Integer>();
			dragParams = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
			// Dealing runs on its own thread so its 300 ms pauses stay off the UI thread. Views
			// are added only through handler messages.
			new Thread(this).start();
		} else if (3 == state) {
			// The card is back in the centre after a slot was picked. State -1 makes the next tap
			// reveal it.
			tipsText.setText(R.string.str_tarot_divination_third);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
			params.leftMargin = screenWidth / 2 - tarotWidth / 2;
			params.topMargin = 3 * tarotHeight / 4;
			tarotImage.setLayoutParams(params);
			tarotImage.clearAnimation();

			this.state = -1;
			tarotImage.setEnabled(true);
			tarotImage.setOnClickListener(this);
		} else if (0 == state) {
			// The card now sits at the result image's size and margins, and the result page fades
			// in over it. The card is hidden when the fade ends.
			int delta = DensityUtil.dip2px(this, 16f);
			int resultH = (int) (screenWidth / 3f * 422f / 243);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 3, resultH);
			params.leftMargin = delta;
			params.topMargin = delta;
			tarotImage.setLayoutParams(params);
			tarotImage.clearAnimation();

			resultScroll.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.fade_in);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tarotImage.setVisibility(View.GONE);
				}
			});
			resultScroll.startAnimation(anim);
		} else if (1 == state) {
			// Restores the centre card and shows it mirrored. flipToImage then turns it using the
			// tarot kept from the round just shown.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
			params.leftMargin = screenWidth / 2 - tarotWidth / 2;
			params.topMargin = 3 * tarotHeight / 4;
			tarotImage.setLayoutParams(params);
			tarotImage.showMirrored();

			logoLayout.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.str_tarot_divination_first);
			tipsText.setVisibility(View.VISIBLE);

			this.state = -1;
			tarotImage.flipToImage(tarot.getTarotimage());
			tarotImage.setEnabled(false);
		}
	}

	@Override
	public void run() {
		// Trace: slot 5 dealt first gives [5] and message 1; slot 2 next gives [2,5], i = 0, and
		// it is inserted at card 5's index via message 2.
		while (shuffleList.size() > 0) {
			int index = randomInt(0, shuffleList.size());
			int slot = shuffleList.get(index);
			View addImage = tarotViews.get(slot);

			selectedOrder.add(slot);
			Collections.sort(selectedOrder);
			int i = selectedOrder.indexOf(slot);

			if (i == selectedOrder.size() - 1) {
				handler.obtainMessage(1, addImage).sendToTarget();
			} else {
				int nextSlot = selectedOrder.get(i + 1);
				View view = tarotViews.get(nextSlot);
				int toIndex = dragLayout.indexOfChild(view);
				handler.obtainMessage(2, toIndex, 0, addImage).sendToTarget();
			}

			shuffleList.remove(index);

			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}

			// Sent while one slot is still left, so the selection area appears as the last card is
			// being dealt.
			if (shuffleList.size() == 1) {
				Logger.t(TAG).d("④ :");
				handler.sendEmptyMessage(3);
			}
		}

		// Empties the lists so no dealt slots carry over into the next deal.
		shuffleList.clear();
		selectedOrder.clear();
	}

	@Override
	public void onSlotSelected(int slot) {
		selectLayout.setVisibility(View.GONE);
		tarotImage.setVisibility(View.VISIBLE);
		dragLayout.removeAllViews();
		state = 3;
		tarotImage.translateTo(0, -3 * tarotHeight / 4, state);
	}

	/**
	 * 显示塔罗牌结果
	 */
	private void showTarotResult() {
		// With no fetched card, nothing on the result page changes.
		if (tarot != null) {
			String tarotImageUrl = tarot.getTarotimage();
			if (!TextUtils.isEmpty(tarotImageUrl)) {
				// Values starting with "http:" or "https:" are used as they are; anything else is
				// treated as a path under the media base.
				String imageUrl = (tarotImageUrl.startsWith("http:")
						|| tarotImageUrl.startsWith("https:")) ? tarotImageUrl
						: "http://test.example/sm/media/" + tarotImageUrl;
				ImageLoader.getInstance().load(this, imageUrl, resultImage);
			}

			resultImage.setOnClickListener(this);

			String name = String.format(getResources().getString(
					R.string.str_tarot_name), tarot.getTarotname());
			nameText.setText(name);

			// kind 1 is shown as upright; any other value is shown as reversed.
			String direction = String.format(getResources().getString(
					R.string.str_tarot_direction), (tarot.getKind() == 1 ? "正位"
					: "逆位"));
			directionText.setText(direction);

			String words = String.format(getResources().getString(
					R.string.str_tarot_relatedwords), tarot.getRelatedwords());
			relatedWordsText.setText(words);

			String horoscope = String.format(getResources().getString(
					R.string.str_tarot_horoscope), tarot.getHoroscope());
			horoscopeText.setText(horoscope);

			moralText.setText(tarot.getMoral());

			// Listeners are set again here, as well as in initViewsAndEvents.
			againButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFlipFinished(boolean finished, int direction) {
		if (finished) {
			logoLayout.setVisibility(View.GONE);
			tipsText.setVisibility(View.GONE);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tarotWidth, tarotHeight);
			params.leftMargin = screenWidth / 2 - tarotWidth / 2;
			params.topMargin = 3 * tarotHeight / 4 + logoHeight;
			tarotImage.setLayoutParams(params);
			tarotImage.resetImage();

			state = 0;
			

			int delta = DensityUtil.dip2px(this, 16f);
			// Example: 360 / 230 ≈ 1.565 grows the 230 px card to the 360 px result width.
			float toScale = (screenWidth / 3f) / tarotWidth;
			Logger.t(TAG).d("toScale " + toScale);
			Logger.t(TAG).d("resultW " + tarotWidth * toScale + " resultH "
					+ tarotHeight * toScale);

			// The negated offsets move the card up and left toward the delta margin used by
			// onTransition(0), allowing for its growth.
			float translateX = -(screenWidth / 2 - tarotWidth / 2 - delta
					- tarotWidth * (toScale - 1));
			float translateY = -(divinationHeight / 2 - tarotHeight / 2
					+ logoHeight - delta / 2 - tarotHeight * (toScale - 1));

			tarotImage.translateAndScale(translateX, translateY, state, toScale);
		} else {
			this.state = 2;
			tarotImage.setEnabled(true);
			tarotImage.setOnClickListener(this);
		}
	}

	/**
	 * 根据情况选择是直接获取还是网络获取
	 * 
	 * @param show
	 *            获取后是否显示结果
	 */
	public void drawTarot(final boolean show) {
		// With show set and a card cached, the result is shown without a request.
		if (show && tarot != null) {
			handler.sendEmptyMessage(4);
		} else {
			loginUser = getLoginUser();
			// Without a logged-in user it opens login and stops; tarot stays unchanged.
			if (loginUser==null) {
				ActivityRoute.goToLoginActivity(this);
				return;
			}
			// The callback stores the returned card in the activity and posts message 4 only when
			// show is set.
			tarotApi.cancelRequest(this, loginUser.getUserId(), 0,
					new ApiCallback<Tarot>(this) {
						@Override
						public void _onResponse(Call call, Tarot result)
								throws IOException {
							Tarot tarot = (Tarot) result;
							onTarotLoaded(call, tarot);
						}

						public void onTarotLoaded(Call call, Tarot tarot)
								throws IOException {
							StarsignTarotDivinationActivity.this.tarot = tarot;
							if (show) {
								handler.sendEmptyMessage(4);
							}
						}
					});
		}
	}

	/**
	 * nextInt(max) already lies in 0..max-1, so with min 0 the modulo by max+1 keeps it, e.g. max
	 * 4 gives 0 to 3, a valid list index.
	 */
	public static int randomInt(int min, int max) {
		Random random = new Random();
		return random.nextInt(max) % (max - min + 1) + min;
	}
	SocialShareDialog shareDialog;
	private SmProgressDialog progressDialog;



	@Override
	public void onPause() {
		super.onPause();
		// Closes a share progress dialog left open when the activity pauses.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}

	}
}
