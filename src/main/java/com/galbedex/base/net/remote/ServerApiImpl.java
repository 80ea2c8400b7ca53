package com.galbedex.base.net.remote;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.SmMingshu;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.util.ConstellationUtil;

import java.util.Map;

import okhttp3.f;
import okhttp3.s;

/**
 * Every call posts a form body to a path under BaseNetConfig.GET_URL_NEW through
 * HttpHelper.enqueuePost. Results come back only through callback; nothing is returned.
 */
public class ServerApiImpl implements ServerApi {

	@Override
	public void payByAlipay(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"and_clt_zfbPay.html?doAction=getZfbPay";
		s.a_2 builder = new s.a_2()
				.b("appuserId",payId+"")
				.b("money",money+"")
				.b("gold",gold+"")
				.b("freegold",goldFree+"");
		// Optional fields: an empty or null vs sends no buqiandate, and a paytestid of 0 sends no
		// paytestid field. payByWeixin and payByWeixinBzsm follow the same rule.
		if(!TextUtils.isEmpty(vs))
			builder.b("buqiandate",vs+"");
		if(paytestid!=0)
			builder.b("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.a(),callback);
	}

	@Override
	public void payByWeixin(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid,f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"and_clt_weiXinPay.html?doAction=getWeiXinPay";
		s.a_2 builder = new s.a_2()
				.b("appuserId",payId+"")
				.b("money",money+"")
				.b("gold",gold+"")
				.b("freegold",goldFree+"");
		if(!TextUtils.isEmpty(vs))
			builder.b("buqiandate",vs+"");
		if(paytestid!=0)
			builder.b("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.a(),callback);
	}

	@Override
	public void payByWeixinBzsm(Context context, int payId, int money, int gold, int goldFree, String vs, int paytestid, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"bzsmpay/getweixin.html";
		s.a_2 builder = new s.a_2()
				.b("appuserId",payId+"")
				.b("money",money+"")
				.b("gold",gold+"")
				.b("freegold",goldFree+"");
		if(!TextUtils.isEmpty(vs))
			builder.b("buqiandate",vs+"");
		if(paytestid!=0)
			builder.b("paytestid",paytestid+"");
		HttpHelper.enqueuePost(url, builder.a(),callback);
	}

	@Override
	public void getGoldList(Context context, int uid, int kind, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"common/goldlist.html";
		s.a_2 builder = new s.a_2()
				.b("appuserId",uid+"")
				.b("kind",kind+"")
				.b("prepaidlist",BaseNetConfig.prepaidlist);
		// Every gold-list request carries debug=1, whatever the caller passes.
		builder.a("debug", "1");
		HttpHelper.enqueuePost(url, builder.a(),callback);
	}

	@Override
	public void getTransId(Context context, int payId, int money, int gold, int goldFree,
						   String vs, int paytestid, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"iapppay/gettransid.html";
		// clientType and paykind are fixed here; callers cannot change them.
		s.a_2 builder = new s.a_2()
				.b("appuserId",payId+"")
				.b("money",money+"")
				.b("freegold",goldFree+"")
				.b("clientType","1")
				.b("gold",gold+"")
				.b("paykind","5");
		// Only a null vs is skipped here, so an empty string is still sent as buqiandate, unlike
		// the pay methods.
		if (vs != null) {
			builder.b("buqiandate",vs+"");
		}
		if (paytestid != 0) {
			builder.b("paytestid",paytestid+"");
		}
		HttpHelper.enqueuePost(url, builder.a(),callback);
	}

	@Override
	public void getAlmanac(Context context, int userId, String dateyue, f callback) {
		// String concatenation turns a null dateyue into the text "null".
		s.a_2 builder = new s.a_2()
				.b("appuserId",userId+"")
				.b("dateyue",dateyue+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"data/huangli.html", builder.a(),callback);
	}
	@Override
	public void getSignInInfo(Context context, int userId, f callback) {
		s.a_2 builder = new s.a_2()
				.b("appuserId",userId+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"appusersignin/getSignInInfo.html", builder.a(),callback);

	}
	@Override
	public void updateMingshu(UserSystem us, SmMingshu mingShu, Context context, f callback) {
		// us and mingShu must be non-null. Each getter result is concatenated with "", so a null
		// field is sent as the text "null".
		s.a_2 builder = new s.a_2()
				.b("uid",us.getUserId()+"")
				.b("un",mingShu.getUsername()+"")
				.b("sex",mingShu.getSex()+"")
				.b("bd",mingShu.getBirthday()+"")
				.b("addr",mingShu.getAddress()+"")
				.b("place",mingShu.getPlace()+"")
				.b("qq",mingShu.getQq()+"")
				.b("phone",mingShu.getPhone()+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"mingshu/update.html", builder.a(),callback);
	}

	@Override
	public void findMingshu(UserSystem us, Context context, f callback) {
		s.a_2 builder = new s.a_2()
				.b("uid",us.getUserId()+"");
		HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW+"mingshu/find.html", builder.a(), callback);
	}

	@Override
	public void getMessage(int userId, int limit, f callback) {
		String get_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/dmsg";
		s.a_2 builder = new s.a_2();
		builder.a("userid", String.valueOf(userId));
		// The limit value is posted under the mid field.
		builder.a("mid", String.valueOf(limit));
		HttpHelper.enqueuePost(get_mgs_url, builder.a(), callback);
	}

	@Override
	public void updateMessage(int userId, int id, f callback) {
		String update_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/updatemsg";
		s.a_2 builder = new s.a_2();
		builder.a("userid", String.valueOf(userId));
		builder.a("mid", String.valueOf(id));
		HttpHelper.enqueuePost(update_mgs_url,builder.a(), callback);
	}

	@Override
	public void addShareGold(int userid, f callback) {
		String addsharegold_url = BaseNetConfig.GET_URL_NEW+"share/addsharegold.html";
		s.a_2 builder = new s.a_2();
		builder.a("userid", String.valueOf(userid));
		HttpHelper.enqueuePost(addsharegold_url,builder.a(), callback);
	}

	@Override
	public void updateAllMessages(int userId, f callback) {
		String update_mgs_url = BaseNetConfig.GET_URL_NEW+"appuser/updatallmsg";
		s.a_2 builder = new s.a_2();
		builder.a("userid", String.valueOf(userId));
		HttpHelper.enqueuePost(update_mgs_url,builder.a(),callback);
	}

	@Override
	public void uploadErrorLog(String mob, String scode, String uid, String text, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"error/uploadlog";
		s.a_2 builder = new s.a_2();
		// String.valueOf turns a null argument into the text "null", so null values are still
		// sent.
		builder.a("mob",String.valueOf(mob));
		builder.a("scode",String.valueOf(scode));
		builder.a("uid",String.valueOf(uid));
		builder.a("content",String.valueOf(text));
		HttpHelper.enqueuePost(url,builder.a(), callback);
	}

	@Override
	public void commitPayTest(int userId, Map<String, String> params, f callback) {
		String url = BaseNetConfig.GET_URL_NEW+"newselftest/commitpaytest";
		s.a_2 builder = new s.a_2();
		builder.a("uid",String.valueOf(userId));
		// params must be non-null. Its entries are added after uid, in the map's key order.
		for(String key: params.keySet()){
			builder.a(key,params.get(key));
		}
		HttpHelper.enqueuePost(url,builder.a(), callback);
	}

	/**构建UserSystem的快捷方法*/
	@Override
	public UserSystem buildUserSystem(String userName, String headUrl, String address, String frameof,
									  int sex, int year, int month, int day, String city, String loginName,
									  String marry, long latitude, long longitude){
		// A null or empty string argument leaves its field unset, but sex is always set, even when
		// 0.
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

		// The birthday is built as year-month-day with month and day padded to two digits: 1990,
		// 3, 7 gives "1990-03-07". With all three non-positive it stays null, and a non-positive
		// day leaves a trailing dash, as in "1990-12-".
		String bday = null;
		if (year > 0) {
			bday = year + "-";
		}
		if (month > 0) {
			if (month < 10) {
				bday = bday + "0" + month + "-";
			} else {
				bday = bday + month + "-";
			}
		}
		if (day > 0) {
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
		// The constellation is set only when both month and day are positive.
		if (month > 0 && day > 0) {
			us.setConstellation(ConstellationUtil.JudgeByTime(month, day));
		}

		if(loginName != null && !"".equals(loginName)){
			us.setLoginName(loginName);
		}
		// A non-empty marry is stored through setFrameOfMind, so it replaces the value taken from
		// frameof above.
		if(marry != null && !"".equals(marry)){
			us.setFrameOfMind(marry);
		}
		// A latitude or longitude of 0 leaves that field unset.
		if(latitude!=0 && String.valueOf(latitude)!= null && !"".equals(String.valueOf(latitude)))
			us.setLatitude(latitude);
		if(longitude!=0 && String.valueOf(longitude) != null  && !"".equals(String.valueOf(longitude))){
			us.setLongitude(longitude);
		}
		return us;
	}
}
