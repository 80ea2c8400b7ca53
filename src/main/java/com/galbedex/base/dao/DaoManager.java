/*
 * Hands out one shared instance per DAO interface, building it on first request and keeping it in
 * a static map under a string key. Each getter looks up its key. On a hit it casts the cached
 * object to its interface. On a miss it constructs the implementation and stores it, so later
 * calls get the same object. The database open helper is cached the same way, but it is obtained
 * from ORMLite's OpenHelperManager with the caller's Context rather than constructed.
 */
package com.galbedex.base.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galbedex.base.dao.api.SmAskQuestionJsonDao;
import com.galbedex.base.dao.api.SyhcDao;
import com.galbedex.base.dao.api.UserFriendsDao;
import com.galbedex.base.dao.api.UserManagerSession;
import com.galbedex.base.dao.api.VirtualGoodsDao;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.impl.SmAskQuestionJsonDaoImpl;
import com.galbedex.base.dao.impl.SyhcDaoImpl;
import com.galbedex.base.dao.impl.UserFriendsDaoImpl;
import com.galbedex.base.dao.impl.UserServiceImpl;
import com.galbedex.base.dao.impl.VirtualGoodsDaoImpl;

import java.util.Map;

/**
 * @description 统一管理全部的Dao
 */
public class DaoManager {
	
	/**
	 * 每个Dao Impl实现类都只有一个实例，所以可以用一个Map缓存它们
	 */
	private static final Map daoCache = new ArrayMap();
	
	private static final String MESSAGES_DAO_KEY = "MessagesDao";
	
	/**
	 * Each getter must use its own key. The map is raw, so an object cached by one getter would be
	 * cast to another getter's interface and fail with ClassCastException.
	 */
	private static final String SYHC_DAO_KEY = "SyhcDao";
	
	private static final String USER_FRIENDS_DAO_KEY = "UserFriendsDao";
	
	private static final String VIRTUAL_GOODS_DAO_KEY = "VirtualGoodsDao";
	
	/**
	 * This key is public, unlike the others, so code outside this class can name the helper's
	 * cache entry.
	 */
	public static final String SM_DB_OPEN_HELPER_KEY = "SmDbOpenHelper";
	
	private static final String SM_ASK_QUESTION_JSON_DAO_KEY = "SmAskQuestionJsonDaoSessionImpl";
	
	private static final String MEMORY_JSON_DAO_KEY = "MemoryJsonDao";
	
	private static final String USER_MANAGER_SESSION_KEY = "UserManagerDaoSession";
	
	
	
	/**
	 * 获取SmAskQuestionJsonDao实现类
	 * @param context
	 * @return
	 */
	public static SmAskQuestionJsonDao getSmAskQuestionJsonDao(Context context) {
		// This lookup-then-put pattern is shared by every getter here. Only a non-null entry
		// counts as a hit, so an absent key leads to construction, and the new object is stored
		// before it is returned.
		Object scObj = daoCache.get(SM_ASK_QUESTION_JSON_DAO_KEY);
		SmAskQuestionJsonDao ret = null;
		if (scObj != null) {
			ret = (SmAskQuestionJsonDao) scObj;
		}else{
			ret = new SmAskQuestionJsonDaoImpl();
			daoCache.put(SM_ASK_QUESTION_JSON_DAO_KEY, ret);
		}
		return ret;
	}
	
	/**
	 * 获取UserManagerSession实现类
	 * @return
	 */
	public static UserManagerSession getUserManagerSession(){
		Object scObj = daoCache.get(USER_MANAGER_SESSION_KEY);
		UserManagerSession ret = null;
		if (scObj != null) {
			ret = (UserManagerSession) scObj;
		}else{
			// The session is backed by UserServiceImpl and needs no Context, so this getter takes
			// none.
			ret = new UserServiceImpl();
			daoCache.put(USER_MANAGER_SESSION_KEY, ret);
		}
		return ret;
	}
	
	
	/**
	 * 获取SyhcDao的实现类
	 * @param context
	 * @return
	 */
	public static SyhcDao getSyhcDao(Context context) {
		Object scObj = daoCache.get(SYHC_DAO_KEY);
		SyhcDao ret = null;
		if (scObj != null) {
			ret = (SyhcDao) scObj;
		}else{
			ret = new SyhcDaoImpl();
			daoCache.put(SYHC_DAO_KEY, ret);
		}
		return ret;
	}
	
	/**
	 * 获取UserFriendsDao的实现类
	 * @param context
	 * @return
	 */
	public static UserFriendsDao getUserFriendsDao(Context context) {
		Object scObj = daoCache.get(USER_FRIENDS_DAO_KEY);
		UserFriendsDao ret = null;
		if (scObj != null) {
			ret = (UserFriendsDao) scObj;
		}else{
			ret = new UserFriendsDaoImpl();
			daoCache.put(USER_FRIENDS_DAO_KEY, ret);
		}
		return ret;
	}
	
	
	/**
	 * 获取VirtualGoodsDao的实现类
	 * @param context
	 * @return
	 */
	public static VirtualGoodsDao getVirtualGoodsDao(Context context) {
		Object scObj = daoCache.get(VIRTUAL_GOODS_DAO_KEY);
		VirtualGoodsDao ret = null;
		if (scObj != null) {
			ret = (VirtualGoodsDao) scObj;
		}else{
			ret = new VirtualGoodsDaoImpl();
			daoCache.put(VIRTUAL_GOODS_DAO_KEY, ret);
		}
		return ret;
	}
	
	
	public static SmDbOpenHelper getSmDbOpenHelper(Context context){
		Object scObj = daoCache.get(SM_DB_OPEN_HELPER_KEY);
		SmDbOpenHelper ret = null;
		if (scObj == null) {
			// Only the first call's Context reaches OpenHelperManager. If a call passes context A
			// and a later call passes context B, both get the helper created for A.
			ret = OpenHelperManager.getHelper(context, SmDbOpenHelper.class);
			daoCache.put(SM_DB_OPEN_HELPER_KEY, ret);
		}else{
			ret = (SmDbOpenHelper) scObj;
		}
		return ret;
	}
    
}
