/*
 * Shows a popup at the top of the screen announcing the current session user's login, with avatar,
 * name, a login-type label chosen from the login name, and the current time. Each show() call
 * rebuilds the content through init() and anchors it to the activity's decor view. It also starts
 * a three-second RxJava timer that dismisses the popup on the main thread. The timer's Disposable
 * is kept so that a later show() or cancel() can stop it, and a tap dismisses the popup before
 * forwarding the click to the optional listener.
 */
package com.galbedex.base.views.widget.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginReadyPopup extends PopupWindow {
	
	private Activity context;
	private View.OnClickListener listener;
	private Disposable subscription;
	private View baseView;

	public LoginReadyPopup(Activity context , View view) {
		// Spans the full window width, while the height follows the inflated content.
		super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.baseView = view;
	}
	
	private void init(){
		ViewGroup face = (ViewGroup) context.getWindow().getDecorView();
		View contentView = LayoutInflater.from(context)
				.inflate(R.layout.popup_login_ready, face, false);
		
		TextView popup_user_name = (TextView) contentView.findViewById(R.id.popup_user_name);
		TextView popup_user_message = (TextView) contentView.findViewById(R.id.popup_user_message);
		TextView popup_user_time = (TextView) contentView.findViewById(R.id.popup_user_time);
		ImageView popup_user_head = (ImageView) contentView.findViewById(R.id.popup_user_head);
		
		// Expects an active session whose user has a non-null login name, because both are
		// dereferenced below.
		UserSystem userSys = UserSessionManager.getInstance().getUserSystem();
		ImageLoader.getInstance().loadCircleHead(context,HttpStringUtil.getRealUrl(userSys.getUserHeadUrl()), popup_user_head,0,0);
		popup_user_name.setText(userSys.getUserName() +" 已登陆");
		// Underscores are stripped from each marker before matching, so "wx" + "sm__" is tested as
		// "wxsm". Checks run in order, the first substring match picks the label, and the phone
		// label is the fallback.
		String wx = "wx" + "sm__";
		String qq = "tx" + "sm__";
		String wb = "xl" + "sm__";
		String lsw = "yj";
		String loginName = userSys.getLoginName();
		if(loginName.contains(wx.replace("_", ""))){
			popup_user_message.setText("微信登录");
		}else if (loginName.contains(qq.replace("_", ""))) {
			popup_user_message.setText("QQ登录");
		}else if(loginName.contains(wb.replace("_", ""))){
			popup_user_message.setText("微博登录");
		}else if(loginName.contains(lsw)){
			popup_user_message.setText("游客登录");
		}else {
			popup_user_message.setText("手机登录");
		}
		
		// Takes the locale's date formatter and swaps in an hour:minute pattern, so 2:05 PM prints
		// as 14:05.
		SimpleDateFormat instance = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		instance.applyPattern("HH:mm");
		popup_user_time.setText(instance.format(new Date()));
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before forwarding, so the listener runs with the popup already closed.
				dismiss();
				if(listener!=null){
					listener.onClick(v);
				}
			}
		});
		
		setAnimationStyle(R.style.Animation_Popwindow_anim_top);
		setContentView(contentView);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
	}

	public void setOnPopupWindowClickListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	public void show(){
		init();
		showAtLocation(context.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		// Stops a timer left over from an earlier show() so it cannot dismiss this newer display
		// early.
		if(subscription!=null) subscription.dispose();
		Observable.just(0).delay(3, TimeUnit.SECONDS)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new SimpleSubscriber<Integer>() {

			@Override
			public void onSubscribe(Disposable d) {
				// Stored so that cancel() or the next show() can dispose this timer.
				subscription = d;
			}
			
			@Override
			public void onNext(Integer value) {
				dismiss();
			}
		});
	}

	public void cancel(){
		if(subscription!=null) subscription.dispose();
		dismiss();
	}
	
}
