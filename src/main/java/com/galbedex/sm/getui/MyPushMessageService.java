/*
 * Handles commands sent to this started service, picked by the int "what" extra: binding a push
 * client id to the stored user, broadcasting a new-message signal, or routing a pass-through JSON
 * payload to a screen. onCreate gets the database helper and the user and message DAOs, and loads
 * the current user; the other handlers rely on userSystemDao from that step. Binding reloads the
 * user and reports the id as an analytics event when nobody is logged in. Otherwise it sets push
 * tags and asks the server to save the binding, writing the id into the local user row only when
 * the server answers "1". Pass-through payloads carry a "pageGoto" number that picks the activity
 * to open, with the message center as the fallback.
 */
package com.galbedex.sm.getui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.j256.ormlite.dao.Dao;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.Messages;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.myinfo.FollowAndFansActivity;
import com.galbedex.sm.ui.views.myinfo.MentionRecordActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;

import io.rong.imkit.RongIMManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @功能描述: 个推消息推送的处理服务
 */
public class MyPushMessageService extends Service {
	/**
	 * Filled once from the application's shared helper and only replaced while it is still null.
	 */
	private SmDbOpenHelper dbHelper = null;
	/**
	 * Reloaded in onCreate, in registerCid and in pageGoto case 3, so each of these sees the login
	 * state at that moment.
	 */
	private UserSystem currentUser;
	private Dao<UserSystem, Integer> userSystemDao;
	
	protected Dao<Messages, Integer> messagesDao;
	private Context context;
	/**
	 * Extra that selects one of the TYPE_ constants below; a missing extra reads as 0 and falls to
	 * the default branch, which does nothing.
	 */
	public static final String WHAT_KEY = "what";//动作
	public static final String MESSAGE_KEY = "message";
	public static final String USER_ID_KEY = "user_id";
	public static final String CUSTOM_CONTENT_KEY = "customContentString";
	public static final int TYPE_BIND_CID = 1;
	public static final int TYPE_SHOW_MESSAGE = 2;
	public static final int TYPE_PAGE_GOTO = 3;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.context = this;
		// A failure at any step is only printed, so the fields assigned after it keep their null
		// defaults.
		try {
			if(dbHelper==null) {
				dbHelper = SmApplication.getHelper();
			}
			userSystemDao = dbHelper.getUserSystemDao();
			currentUser = NetManagers.getUserManager().loadUser(userSystemDao,
					getApplicationContext());		
			messagesDao = dbHelper.getMessagesDao();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; work arrives only through onStartCommand
		// intents.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			try {				
				int what = intent.getIntExtra(WHAT_KEY, 0);
				switch (what) {
					case TYPE_BIND_CID:
						String uid = intent.getStringExtra(USER_ID_KEY);
						registerCid(uid);
						break;
					case TYPE_SHOW_MESSAGE:
						String message = intent.getStringExtra(MESSAGE_KEY);
						String customContent = intent.getStringExtra(CUSTOM_CONTENT_KEY);
						sendQsBroadcast(message, customContent);
						break;
					case TYPE_PAGE_GOTO:
						String content = intent.getStringExtra(CUSTOM_CONTENT_KEY);
						handlePassThrough(content);
						break;
					default:
						break;
				}
				
			} catch (Exception e) {
				// Any exception thrown while dispatching stops the service.
				stopSelf();
				e.printStackTrace();
			} 
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void registerCid(final String cid) {
		try {
			// Reloading here picks up a login or logout that happened after onCreate.
			currentUser = NetManagers.getUserManager().loadUser(userSystemDao,
					getApplicationContext());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// 未登录时上报cid
		if(currentUser == null) {
			// With no logged-in user, the id is only recorded as a "getui_cid" analytics event and
			// nothing is bound.
			Map<String, String> map = new ArrayMap<>();
			map.put("cid", cid);
			AppEnvUtil.sendEvent(this, "getui_cid", map);
		} else {
			com.orhanobut.logger.Logger.e("个推推送注册,uiId:" + cid);
			com.orhanobut.logger.Logger.e("当前帐号userid:" + currentUser.getUserId());
			// When the stored id already equals cid, tagging and the server call are skipped;
			// TextUtils.equals also treats two nulls as equal.
			if(TextUtils.equals(cid, currentUser.getGetuiId())) return;
			setPushTags(currentUser, cid);
			NetManagers.getModeImpl().savePushBindInfo(currentUser.getUserId(), cid, new ResultUICallback() {

				@Override
				public void onNext(Object o) {
					// The server result is cast to String, and only the exact value "1" counts as
					// a successful binding.
					String result = (String) o;
					handleBindResult(result);
				}

				public void handleBindResult (String result){
					if (!TextUtils.isEmpty(result) && "1".equals(result)) {
						try {
							com.orhanobut.logger.Logger.d("个推推送服务启动，绑定的uid和cid："+currentUser.getUserId()+"----->"+cid);

							// Storing the id locally makes a later call with the same cid return
							// early at the equality check above.
							GenericOrmDao<UserSystem> bindDao = new GenericOrmDao<UserSystem>(userSystemDao);
							currentUser.setGetuiId(cid);
							bindDao.update(currentUser);

						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}

			}.unShowDefaultMessage());
		}
	}
	
	
	
	private void setPushTags(UserSystem user, String uicd) {
		// Each user gets exactly three tags: the fixed registered-user tag, one of two role tags,
		// and one login-type tag.
		List<String> tagList = new ArrayList<>();
		tagList.add("注册用户");
		if(user.getAppraiseType() == 1){
			tagList.add("认证大师");
		}else{
			tagList.add("普通用户");
		}
		
		String loginName = user.getLoginName();
		// The replace strips the underscores, so this tests for "wxsm". The first matching marker
		// wins and the phone tag is the default; for example, loginName "wxsm123" yields the
		// WeChat tag.
		if(loginName.contains("wxsm__".replace("_",""))){
			tagList.add("微信登录");
		}else if(loginName.contains("txsm__".replace("_",""))){
			tagList.add("QQ登录");
		}else if(loginName.contains("xlsm__".replace("_",""))){
			tagList.add("微博登录");
		}else if(loginName.contains("yj")){
			tagList.add("游客登录");
		}else{
			tagList.add("手机登录");
		}
		
		String[] tagNames = tagList.toArray(new String[tagList.size()]);
		Tag[] tags = new Tag[tagNames.length];
		for (int i = 0; i < tagNames.length; i++) {
			Tag t = new Tag();
			t.setName(tagNames[i]);
			tags[i] = t;
		}
		// The SDK's result code only picks the log message below; failures are not retried.
		int result = PushManager.getInstance().setTag(this, tags, uicd);
		// Kept for any code the switch does not list.
		String w = "设置标签失败,未知异常";
		switch (result) {
			case 0 :
				w = "设置标签成功";
				break;
			case 20001:
				w = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;
			case 20002 :
				w = "设置标签失败, 频率过快, 两次间隔应大于1s";
				break;
			case 20003 :
				w = "设置标签失败, 标签重复";
				break;
			case 20004 :
				w = "设置标签失败, 服务未初始化成功";
				break;
			case 20005 :
				w = "设置标签失败, 未知异常";
				break;
			case 20006 :
				w = "设置标签失败, tag 为空";
				break;
			case 20008 :
				w = "还未登陆成功";
				break;
			case 20009 :
				w = "该应用已经在黑名单中,请联系售后支持!";
				break;
			case 20010 :
				w = "已存 tag 超过限制";
				break;
			default :
				break;
		}
		com.orhanobut.logger.Logger.t("getui").d(w);
	}
	

	
	/**
	 * 处理透传
	 * 
	 * @param pageGoto
	 */
	private void handlePassThrough(String pageGoto) {

		com.orhanobut.logger.Logger.t("sm_getui").d("透传带有:pageGoto：" + pageGoto);
		// The unread-message broadcast is sent for every pass-through, before any navigation.
		BaseConfig.sendUnreadMessageBroadcast(getApplicationContext());

		//处理跳页
		handleNotification(pageGoto);

		// The service stops after a single pass-through has been handled.
		stopSelf();
	}

	private void handleNotification(String pageGoto){
		try {
			// A null or empty payload opens nothing.
			if (pageGoto != null && !TextUtils.isEmpty(pageGoto)) {

				JSONObject jsonObject = new JSONObject(pageGoto);
				// A missing "pageGoto" leaves id at 0, which reaches the default branch and opens
				// the message center.
				int id = 0;
				if (!jsonObject.isNull("pageGoto")) {
					id = jsonObject.getInt("pageGoto");
				}
				Intent mIntent = null;
				String title = "";
				String url = null;
				Map<String,String> paramsMap = null;
				// Cases 2, 6, 7 and 8 all open question detail from "smqId". If that key is
				// missing, getInt throws, the catch below logs it, and no screen opens.
				switch (id) {

					case 1:// 打开主界面
						mIntent = new Intent(getApplicationContext(), MainFragmentActivity.class);
						// NEW_TASK is required because the activity is started from a Service
						// context rather than from an activity.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						return;
					case 6://打开问题详情页
						openQuestionDetail(jsonObject.getInt("smqId"));
						return;
					case 3:// 打开我的关注或粉丝页面
						currentUser = NetManagers.getUserManager().loadUser(userSystemDao,
								getApplicationContext());
						mIntent = new Intent(getApplicationContext(), FollowAndFansActivity.class);
						mIntent.putExtra("intentvalue", 1);
						mIntent.putExtra("userId", currentUser.getUserId());
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						return;
					case 7://跳转至问题详情页
						openQuestionDetail(jsonObject.getInt("smqId"));
						return;
					case 13: // 直接打开客户端内另一个h5
						mIntent = new Intent(getApplicationContext(), WebViewActivity.class);

						// An h5 payload without "url" falls back to the message center instead of
						// opening an empty page.
						if(jsonObject.isNull("url")) {
							openMessageCenter();
							return;
						}

						if (!jsonObject.isNull("title")) {
							title = jsonObject.getString("title");
						}
						url = jsonObject
								.getString("url");
						mIntent.putExtra("title", title);
						mIntent.putExtra("url", url);

						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						return;
					// The optional "params" value is itself a JSON string, parsed into a string
					// map and passed to the route. An empty url breaks out to the message center.
					case 14://打开指定的url
						if (!jsonObject.isNull("url")) {
							url = jsonObject.getString("url");
						}

						if (!jsonObject.isNull("params")) {
							paramsMap = GsonSingleton.getInstance().fromJson(jsonObject.getString("params"), new TypeToken<Map<String, String>>() {
							}.getType());
						}
						if (!TextUtils.isEmpty(url)) {
							ActivityRoute.startActivity(this, url, paramsMap, true, 0);
							return;
						}
						break;
					case 12://打开提及我的帖子界面
						mIntent = new Intent(getApplicationContext(),MentionRecordActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						return;
					case 2://跳转到某一问题详情页
						//解析问题id
						openQuestionDetail(jsonObject.getInt("smqId"));
						return;
					case 8://跳转到某一问题详情页
						//解析问题id
						openQuestionDetail(jsonObject.getInt("smqId"));
						return;
					default:
						break;

				}

				// Reached for unlisted ids and for case 14 without a url.
				openMessageCenter();
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("TestData", "MyPushMessageService-onNotification-error:" + e);
		}
	}

	/**
	 * 打开消息页
	 */
	private void openMessageCenter() {

		// Uses the context field set in onCreate.
		RongIMManager.getInstance().startMyMessageActivity(context, false, true);
	}

	/**
	 * 打开大师问题详情页
	 */
	private void openQuestionDetail(int smAskQuestionId){
		Intent questionDetailIntent = new Intent(getApplicationContext(), QuestionDetailActivity.class);
		questionDetailIntent.putExtra("smAskQuestionId", smAskQuestionId);
		questionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(questionDetailIntent);
	}
	
	
	
	
	/**
	 * 发送 com.master.openqs 广播后停止服务
	 */
	private void sendQsBroadcast(String title, String customContent) {
		// The title and custom content arguments are not used; the broadcast carries only the
		// "red" extra set to 1.
		Intent intent = new Intent("com.master.openqs");
		intent.putExtra("red", 1);
		sendBroadcast(intent);
		stopSelf();
	}
}
