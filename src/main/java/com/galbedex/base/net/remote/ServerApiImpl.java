/*
 * Implements ServerApi by turning each network call into a form POST to a path under
 * BaseNetConfig.GET_URL_NEW. Each request is queued through HttpHelper.enqueuePost with the
 * caller's Callback, so no response is returned to the caller directly. The class keeps no fields,
 * so calls do not depend on one another or on their order. createUserSystem is different: it sends
 * nothing and builds a UserSystem in memory from its arguments.
 */
package com.galbedex.base.net.remote;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.SmMingshu;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.util.ConstellationUtil;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;

public class ServerApiImpl implements ServerApi {

	/**
	 * Posts the Alipay order form, with payId sent as appuserId and goldFree sent as freegold.
	 */
	@Override
	public void payByAlipay(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"and_clt_zfbPay.html?doAction=getZfbPay";
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",payId+"")
				.addEncoded("money",money+"")
				.addEncoded("gold",gold+"")
				.addEncoded("freegold",goldFree+"");
		// buqiandate is sent only when vs is neither null nor empty. It goes through addEncoded,
		// so vs must already be form-encoded.
		if(!TextUtils.isEmpty(vs))
			builder.addEncoded("buqiandate",vs+"");
		// paytestid is left out when it is 0; any other value, negatives included, is sent.
		if(paytestid!=0)
			builder.addEncoded("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.build(),callback);
	}

	/**
	 * Same form and the same optional-field rules as payByAlipay, posted to the WeChat pay path.
	 */
	@Override
	public void payByWeixin(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid,Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"and_clt_weiXinPay.html?doAction=getWeiXinPay";
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",payId+"")
				.addEncoded("money",money+"")
				.addEncoded("gold",gold+"")
				.addEncoded("freegold",goldFree+"");
		if(!TextUtils.isEmpty(vs))
			builder.addEncoded("buqiandate",vs+"");
		if(paytestid!=0)
			builder.addEncoded("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.build(),callback);
	}

	/**
	 * Identical form again; only the URL differs, a bzsmpay path with no doAction parameter.
	 */
	@Override
	public void payByWeixinBzsm(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"bzsmpay/getweixin.html";
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",payId+"")
				.addEncoded("money",money+"")
				.addEncoded("gold",gold+"")
				.addEncoded("freegold",goldFree+"");
		if(!TextUtils.isEmpty(vs))
			builder.addEncoded("buqiandate",vs+"");
		if(paytestid!=0)
			builder.addEncoded("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.build(),callback);
	}

	/**
	 * Sends the user id and kind along with the fixed BaseNetConfig.prepaidlist value, which goes
	 * through addEncoded unchanged.
	 */
	@Override
	public void getGoldList(Context context, int uid, int kind, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"common/goldlist.html";
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",uid+"")
				.addEncoded("kind",kind+"")
				.addEncoded("prepaidlist",BaseNetConfig.prepaidlist);
		builder.add("debug", "1");
		HttpHelper.enqueuePost(url, builder.build(),callback);
	}

	/**
	 * Unlike the pay methods, this one also sends fixed clientType and paykind values that no
	 * parameter can change.
	 */
	@Override
	public void getTransId(Context context, int payId, int money, int gold, int goldFree,
						   String vs, int paytestid, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"iapppay/gettransid.html";
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",payId+"")
				.addEncoded("money",money+"")
				.addEncoded("freegold",goldFree+"")
				.addEncoded("clientType","1")
				.addEncoded("gold",gold+"")
				.addEncoded("paykind","5");
		// vs is checked only for null here, so an empty string is still sent as an empty
		// buqiandate, whereas payByAlipay would leave it out.
		if (vs != null) {
			builder.addEncoded("buqiandate",vs+"");
		}
		if (paytestid != 0) {
			builder.addEncoded("paytestid",paytestid+"");
		}
		HttpHelper.enqueuePost(url, builder.build(),callback);
	}

	/**
	 * dateyue + "" turns a null dateyue into the text "null" instead of throwing. Because it goes
	 * through addEncoded, the value is not percent-encoded.
	 */
	@Override
	public void getAlmanac(Context context, int userId, String dateyue, Callback callback) {
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",userId+"")
				.addEncoded("dateyue",dateyue+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"data/huangli.html", builder.build(),callback);
	}
	/**
	 * Posts only the user id.
	 */
	@Override
	public void getSignInInfo(Context context, int userId, Callback callback) {
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("appuserId",userId+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"appusersignin/getSignInInfo.html", builder.build(),callback);

	}
	/**
	 * uid comes from us and every other field from mingShu, so neither may be null. Free-text
	 * fields go through add so that OkHttp encodes them, and + "" sends any null object getter
	 * result as the text "null".
	 */
	@Override
	public void updateMingshu(UserSystem us, SmMingshu mingShu, Context context, Callback callback) {
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("uid",us.getUserId()+"")
				.add("un",mingShu.getUsername()+"")
				.add("sex",mingShu.getSex()+"")
				.add("bd",mingShu.getBirthday()+"")
				.add("addr",mingShu.getAddress()+"")
				.add("place",mingShu.getPlace()+"")
				.add("qq",mingShu.getQq()+"")
				.add("phone",mingShu.getPhone()+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"mingshu/update.html", builder.build(),callback);
	}

	/**
	 * Looks the record up by us.getUserId() alone, so us must not be null.
	 */
	@Override
	public void findMingshu(UserSystem us, Context context, Callback callback) {
		FormBody.Builder builder = new FormBody.Builder()
				.addEncoded("uid",us.getUserId()+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"mingshu/find.html", builder.build(), callback);
	}

	/**
	 * The limit argument is posted under the name mid, not under a name of its own.
	 */
	@Override
	public void getMessage(int userId, int limit, Callback callback) {
		String get_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/dmsg";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userid", String.valueOf(userId));
		builder.add("mid", String.valueOf(limit));
		HttpHelper.enqueuePost(get_mgs_url, builder.build(), callback);
	}

	@Override
	public void updateMessage(int userId, int id, Callback callback) {
		String update_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/updatemsg";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userid", String.valueOf(userId));
		builder.add("mid", String.valueOf(id));
		HttpHelper.enqueuePost(update_mgs_url,builder.build(), callback);
	}

	/**
	 * Posts only userid.
	 */
	@Override
	public void shareAward(int userid, Callback callback) {
		String addsharegold_url = BaseNetConfig.GET_URL_NEW+"share/addsharegold.html";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userid", String.valueOf(userid));
		HttpHelper.enqueuePost(addsharegold_url,builder.build(), callback);
	}

	/**
	 * Same path family as updateMessage, but without mid.
	 */
	@Override
	public void updateAllMessages(int userId, Callback callback) {
		String update_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/updatallmsg";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userid", String.valueOf(userId));
		HttpHelper.enqueuePost(update_mgs_url,builder.build(),callback);
	}

	/**
	 * String.valueOf on a null String returns "null", so a missing argument is posted as that
	 * text.
	 */
	@Override
	public void uploadErrorLog(String mob, String scode, String uid, String text, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"error/uploadlog";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("mob",String.valueOf(mob));
		builder.add("scode",String.valueOf(scode));
		builder.add("uid",String.valueOf(uid));
		builder.add("content",String.valueOf(text));
		HttpHelper.enqueuePost(url,builder.build(), callback);
	}

	/**
	 * uid is added first, then each entry of params in the map's iteration order. params must be
	 * non-null, and a key named "uid" would make that field appear twice in the form.
	 */
	@Override
	public void commitPayTest(int userId, Map<String, String> params, Callback callback) {
		String url = BaseNetConfig.GET_URL_NEW+"newselftest/commitpaytest";
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("uid",String.valueOf(userId));
		for(String key: params.keySet()){
			builder.add(key,params.get(key));
		}
		HttpHelper.enqueuePost(url,builder.build(), callback);
	}

	/**构建UserSystem的快捷方法*/
	@Override
	public UserSystem createUserSystem(String userName, String headUrl, String address, String frameof,
									  int sex, int year, int month, int day, String city, String loginName,
									  String marry, long latitude, long longitude){
		// Only non-null, non-empty strings are copied. For any other string argument, its setter
		// is never called.
		UserSystem us=new UserSystem();
		if(userName!=null && !"".equals(userName)){
			us.setUserName(userName);
		}
		if(headUrl!=null && !"".equals(headUrl)){
			us.setUserHeadUrl(headUrl);
		}
		if(frameof!=null && !"".equals(frameof)){
			us.setFrameOfMind(frameof);
		}
		us.setSex(sex);

		// Positive parts are joined with "-" and month and day are zero-padded. For example,
		// 1990/3/7 gives "1990-03-07", 0/3/7 gives "03-07", and 1990/0/0 gives "1990-". If all
		// three parts are 0, the birthday stays null.
		String bday = null;
		if (year > 0) {
			bday = year + "-";
		}
		if (month > 0) {
			if (bday == null) {
				bday = "";
			}
			if (month < 10) {
				bday = bday + "0" + month + "-";
			} else {
				bday = bday + month + "-";
			}
		}
		if (day > 0) {
			if (bday == null) {
				bday = "";
			}
			if (day < 10) {
				bday = bday + "0" + day;
			} else {
				bday = bday + day;
			}
		}
		us.setBirthday(bday);
		if(city!=null && !"".equals(city)){
			us.setCity(city);
		}
		// Needs a positive month and day, but not a year.
		if (month > 0 && day > 0) {
			us.setConstellation(ConstellationUtil.JudgeByTime(month, day));
		}

		if(loginName != null && !"".equals(loginName)){
			us.setLoginName(loginName);
		}
		// marry is written through setFrameOfMind, the same setter frameof uses, so a non-empty
		// marry replaces the frameof value set above.
		if(marry != null && !"".equals(marry)){
			us.setFrameOfMind(marry);
		}
		// Of these conditions only latitude != 0 can be false, since String.valueOf of a long is
		// always a run of digits. A coordinate of exactly 0 is therefore never set, and the same
		// holds for longitude.
		if(latitude!=0 && String.valueOf(latitude)!= null && !"".equals(String.valueOf(latitude)))
			us.setLatitude(latitude);
		if(longitude!=0 && String.valueOf(longitude) != null  && !"".equals(String.valueOf(longitude))){
			us.setLongitude(longitude);
		}
		return us;
	}
}
