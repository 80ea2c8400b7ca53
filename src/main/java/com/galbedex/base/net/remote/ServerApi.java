/*
 * Declares the client's calls to the backend: user notices, share rewards, test orders, the
 * mingshu record, sign-in info, almanac data, error logs, diamond lists and payment orders. Every
 * method except createUserSystem returns void and takes an OkHttp Callback, so their results
 * arrive only through that callback. createUserSystem is the only method that returns a value.
 */
package com.galbedex.base.net.remote;

import android.content.Context;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.SmMingshu;

import java.util.Map;

import okhttp3.Callback;

/**
 * 服务器基本接口
 */
public interface ServerApi {

	/**构建UserSystem的快捷方法*/
	UserSystem createUserSystem(String userName, String headUrl, String address, String frameof,
							   int sex, int year, int month, int day, String city, String loginName,
							   String marry, long latitude, long longitude);

	/** 获取用户通知下发的数据。 */
	void getMessage(int userId, int limit, Callback callback);

	/**
	 * Acts on one notice chosen by id for userId. The implementation posts it as mid, the same
	 * field name getMessage uses for its limit.
	 */
	void updateMessage(int userId, int id, Callback callback);

	/**
	 * Works like updateMessage but names no single notice, so only the user id is sent.
	 */
	void updateAllMessages(int userId, Callback callback);

	/**分享后增加用户金币*/
	void shareAward(int userId, Callback callback);

	/** ========================== 测试订单 ============================= * */

	void commitPayTest(int userId, Map<String, String> params, Callback callback);

	/** ========================== 命书信息 ============================= * */

	/**
	 * 获取命书信息
	 */
	void findMingshu(UserSystem us, Context context, Callback callback);

	/**
	 * 更新命书
	 */
	void updateMingshu(UserSystem us, SmMingshu mingShu, Context context, Callback callback);

	/**
	 * 获取签到的信息
	 */
	void getSignInInfo(Context context, int userId, Callback callback);

	/**
	 * 万年历
	 */
	void getAlmanac(Context context, int userId, String dateyue, Callback callback);

	/** ========================== 支付相关接口 ============================= * */
	/**
	 * 上传错误日志
	 */
	void uploadErrorLog(String mob, String scode, String uid, String text, Callback callback);

	/**
	 * 获取钻石列表
	 *
	 * @param kind
	 *            获取的钻石列表的种类
	 */
	void getGoldList(Context context, int uid, int kind, Callback callback);

	/**
	 * 获取交易号
	 *
	 * @param gold
	 *            gold 当前充值的钻石数量
	 * @param goldFree
	 *            freeGold 当前免费赠送的钻石数量
	 */
	void getTransId(Context context, int payId, int money, int gold, int goldFree, String vs,
					int paytestid, Callback callback);

	/**
	 * 获取支付宝支付参数
	 *
	 * @param gold
	 *            gold 当前充值的钻石数量
	 * @param goldFree
	 *            freeGold 当前免费赠送的钻石数量
	 */
	void payByAlipay(Context context, int payId, int money, int gold, int goldFree, String vs,
					 int paytestid, Callback callback);

	/**
	 * Takes the same parameters as payByAlipay, and the implementation posts the same form fields
	 * to the WeChat pay path. payByWeixinBzsm differs from it only in its URL.
	 */
	void payByWeixin(Context context, int payId, int money, int gold, int goldFree, String vs,
					 int paytestid, Callback callback);

	/** 微信充值（bzsmpay 接口）。 */
	void payByWeixinBzsm(Context context, int payId, int money, int gold, int goldFree, String vs,
						 int paytestid, Callback callback);
}
