/*
 * Shows a share preview built from an SmShare passed in the Intent, then snapshots it and shares
 * the image to the chosen platform. initViewsAndEvents fills the header views by type and calls
 * loadHtml, which renders the HTML content with images fetched over HTTP. Once the rendered text
 * is set, a 500 ms delay on the main thread leads to startToShare. That method checks storage
 * permission, captures shareScrollView as a bitmap and hands smShare to ThirdShareManager, and
 * success or failure of the share closes the activity.
 */
package com.galbedex.base.views;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.PermissionUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * 分享预览界面
 * 
 */
public class SharePreviewActivity extends BaseActivity {
	public static final String SHARE_M = "SHARE_M";
	public static final String TYPE = "type";
	public static final String SMSHARE = "smShare";

	/**
	 * Values for the TYPE extra; they pick the header icon, and TYPE_PAY also skips the
	 * empty-field hiding below.
	 */
	public static final int TYPE_FREE = 1; // 免费
	public static final int TYPE_PAY = 2; // 付费
	public static final int TYPE_FUN = 3; // 趣味

	private SmShare smShare;
	private SHARE_MEDIA shareMedia;

	ImageView activityShareTopIv;
	TextView activityShareTopTitle;
	TextView activityShareTopChoose;
	TextView activityShareTopAnswer;

	NestedScrollView shareScrollView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_share_preview;
	}

	@Override
	protected void initViewsAndEvents() {

		// A missing TYPE extra gives 0, which matches no icon branch but still takes the non-pay
		// path below.
		int type = getIntent().getIntExtra(TYPE, 0);
		String string = getIntent().getStringExtra(SHARE_M);
		smShare = (SmShare) getIntent().getSerializableExtra(SMSHARE);
		shareMedia = getShareMedia(string);

		activityShareTopIv = (ImageView) findViewById(R.id.activity_share_top_iv);
		activityShareTopTitle = (TextView) findViewById(R.id.activity_share_top_title);
		activityShareTopChoose = (TextView) findViewById(R.id.activity_share_top_choose);
		activityShareTopAnswer = (TextView) findViewById(R.id.activity_share_top_answer);

		shareScrollView = (NestedScrollView) findViewById(R.id.activity_share_top_sv);

		if (type == TYPE_FREE) {
			activityShareTopIv.setImageResource(R.drawable.icon_mianfei);
		} else if (type == TYPE_PAY) {
			activityShareTopIv.setImageResource(R.drawable.icon_zhineng);
			activityShareTopTitle.setText(smShare.getTitle());
			activityShareTopChoose.setText(smShare.getTips());
			loadHtml(activityShareTopAnswer);
		} else if (type == TYPE_FUN) {
			activityShareTopIv.setImageResource(R.drawable.icon_quwei);
		}

		// For the non-pay types, an empty title or tips hides that view instead of showing blank
		// text.
		if (type != TYPE_PAY) {

			if (TextUtils.isEmpty(smShare.getTitle()))
				activityShareTopTitle.setVisibility(View.GONE);
			else
				activityShareTopTitle.setText(smShare.getTitle());

			if (TextUtils.isEmpty(smShare.getTips()))
				activityShareTopChoose.setVisibility(View.GONE);
			else
				activityShareTopChoose.setText(smShare.getTips());

			loadHtml(activityShareTopAnswer);
		}
	}

	private void loadHtml(final TextView tv) {

		// Sets the content at once without images, so text is visible while the image version is
		// built.
		tv.setText(Html.fromHtml(smShare.getContent()));
		final SmProgressDialog progressDialog = new SmProgressDialog.Builder(
				this).setCancelable(false).show();

		BackgroundTask<Spanned> task = new BackgroundTask<Spanned>() {
			@Override
			public Spanned doSomethingBackground() {
				// Each img source is fetched with OkHttp's synchronous execute(), so this getter
				// blocks until the download finishes.
				return Html.fromHtml(smShare.getContent(),
						new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								Drawable drawable;
								try {
									Request request = new Request.Builder()
											.url(source).build();
									InputStream stream = HttpHelper
											.getClient().newCall(request).execute()
											.body().byteStream();
									drawable = Drawable
											.createFromStream(stream, "src");
									stream.close();
									// Bounds are eight times the drawable's minimum size, e.g. a
									// 20x10 image is drawn at 160x80.
									drawable.setBounds(
											0,
											0,
											drawable.getMinimumWidth() * 8,
											drawable.getMinimumHeight() * 8);
								} catch (Exception ignored) {
									// Any download or decode error yields a null drawable for that
									// image only; the rest of the content still renders.
									drawable = null;
								}
								return drawable;
							}
						}, null);
			}

			@Override
			public void onNext(Spanned spanned) {
				// The snapshot is taken 500 ms after the image-bearing text is set, and runs on
				// the main thread, where the dialog is dismissed first.
				tv.setText(spanned);
				// 稍作延迟后在主线程截图并分享
				Observable.just(0)
						.delay(500L, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new SimpleSubscriber<Integer>() {
							@Override
							public void onNext(Integer integer) {
								progressDialog.dismiss();
								startToShare();
							}
						});
			}
		};
		task.execute();

	}

	/**
	 * Maps the platform name from the SHARE_M extra; "SINA" gives SINA, while an empty or unknown
	 * name such as "FOO" falls back to QQ.
	 */
	private SHARE_MEDIA getShareMedia(String string) {
		if (TextUtils.isEmpty(string))
			return SHARE_MEDIA.QQ;
		if (TextUtils.equals(SHARE_MEDIA.QQ.name(), string))
			return SHARE_MEDIA.QQ;
		if (TextUtils.equals(SHARE_MEDIA.QZONE.name(), string))
			return SHARE_MEDIA.QZONE;
		if (TextUtils.equals(SHARE_MEDIA.WEIXIN.name(), string))
			return SHARE_MEDIA.WEIXIN;
		if (TextUtils.equals(SHARE_MEDIA.WEIXIN_CIRCLE.name(), string))
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		if (TextUtils.equals(SHARE_MEDIA.SINA.name(), string))
			return SHARE_MEDIA.SINA;
		return SHARE_MEDIA.QQ;
	}

	private void startToShare() {
		// The first Runnable runs only if WRITE_EXTERNAL_STORAGE is granted; otherwise the second
		// shows a toast and the activity stays open.
		PermissionUtil.runWithPermission(this, new Runnable() {
			@Override
			public void run() {
				try {
					// Captures the scroll view's content as the share image; if that throws, the
					// user is told and the activity closes without sharing.
					Bitmap bitmapByView = BitmapUtil.getBitmapByView(
							shareScrollView, true);
					smShare.setShareBitmap(bitmapByView);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// Replaces the HTML content with the title after the snapshot, so the shared text
				// is the title and smShare no longer holds the HTML.
				smShare.setContent(smShare.getTitle());
				ThirdShareManager.share(SharePreviewActivity.this, smShare,
						shareMedia, new ThirdShareManager.OnShareResultListener() {
							@Override
							public void onFailed(Throwable throwable) {
								// A failed share closes the activity with no message.
								finish();
							}
							@Override
							public void onSuccess(SHARE_MEDIA share_media) {
								Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "没有获得相应的权限，分享失败", Toast.LENGTH_SHORT)
						.show();
			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	protected void onResume() {
		// Lifecycle calls are forwarded to ThirdShareManager before the base class handles them.
		ThirdShareManager.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ThirdShareManager.onDestroy();
		super.onDestroy();
	}
}
