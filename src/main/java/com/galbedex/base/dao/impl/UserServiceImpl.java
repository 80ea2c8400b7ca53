/*
 * Implements UserManagerSession for the locally stored user profile, which is kept in the
 * UserSystem table through GenericOrmDao. loginUser replaces any stored user with the given one,
 * and loadUser returns the first stored row after deleting the rest. getCurrentUser flags the
 * first row as logged in and the others as not. loginFromArray copies numeric counters from a
 * string array into the session's UserSystem and saves it, and loadFriendsForUser parses a JSON
 * friend list, stores it, marks the "UserFriends" key and reads friends back. loginUser,
 * registerUser and loadUser build their GenericOrmDao from SmApplication's helper rather than from
 * the Dao they are given.
 */
package com.galbedex.base.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.api.UserManagerSession;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.exceptions.BearException;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserManagerSession {

	@Override
	public int saveUserSession(Context context, UserSystem session) {
		
		// Only validates and returns a code, writing nothing: 1 for a null session, 3 for a blank
		// login name, 4 for a blank user name, and 10 when both names are present.
		if (session == null) {
			return 1;
		}
		
		// Trimming makes a whitespace-only name such as "  " count as blank, which returns 3.
		if (session.getLoginName() == null || session.getLoginName().trim().equals("")) {
			return 3;
		}
		if (session.getUserName() == null || session.getUserName().trim().equals("")) {
			return 4;
		}
		
		return 10;
	}

	@Override
	public UserSystem loginUser(Context context, UserSystem user, Dao<UserSystem, Integer> userSystemDao) throws Exception {
		// A null user is returned as null and storage is left untouched.
		if(user != null){
			GenericOrmDao<UserSystem> orm = new GenericOrmDao<UserSystem>(SmApplication.getHelper().getUserSystemDao());
			UserManagerSession userSession = DaoManager.getUserManagerSession();
			// The user that loadUser returns, if any, is deleted before the new one is created, so
			// the table ends up holding the new login.
			UserSystem sysuser = userSession.loadUser(userSystemDao,context);
			if(sysuser != null){
				orm.delete(sysuser);
			}
			user = orm.create(user);
		}
		return user;
	}
	@Override
	public UserSystem loginFromArray(Context context, String[] array,
			Dao<UserSystem, Integer> userSystemDao) throws SQLException {
		UserSystem user = null;
		// The array needs at least 4 entries; a null or shorter array returns null without
		// touching storage. Entries past index 7 have no case and are ignored.
		if(array != null && array.length >3 ){
			try {
				GenericOrmDao<UserSystem> orm = new GenericOrmDao<UserSystem>(userSystemDao);
				// Values are written into the in-memory session user. If the session has none,
				// nothing is saved and null is returned.
				user = UserSessionManager.getInstance().getUserSystem();
				if(user != null){
					for(int i = 0; i < array.length; i++){
						// Null, blank, non-digit (including a leading minus) or out-of-range entries
						// keep the old value. For example, {"12","300","","5"} sets lookCount 12,
						// totalPoints 300 and fssl 5, and leaves hadUsePoints as it was.
						if(array[i] == null || array[i].trim().length() == 0 || !TextUtils.isDigitsOnly(array[i]) || !fitsField(array[i], i)){
							continue;
						}
						switch (i) {
						case 0:
							user.setLookCount(Integer.parseInt(array[i]));
							break;
						case 1:
							user.setTotalPoints(Integer.parseInt(array[i]));
							break;
						case 2:
							user.setHadUsePoints(Long.parseLong(array[i]));
							break;
						case 3:
							user.setFssl(Integer.parseInt(array[i]));
							break;
						case 4:
							user.setHssl(Integer.parseInt(array[i]));
							break;
						case 5:
							user.setProgold(Integer.valueOf(array[i]));
							break;
						case 6:
							user.setPoint(Integer.valueOf(array[i]));
							break;
						case 7:
							user.setUnreadcount(Integer.valueOf(array[i]));
							break;
						}
					}
					// Saved once, after all fields have been applied.
					orm.createOrUpdate(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a parse error, reaches the caller as a SQLException,
				// wrapped when it is not already one.
				throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
			}
		}
		return user;
	}

	/**
	 * The digit check before this call rejects only signs and non-digits, so this catches values
	 * too large for the field. Index 2 holds the long hadUsePoints and every other index an int.
	 * For example, "3000000000" fits index 2 but not index 1, because it exceeds 2147483647.
	 */
	private static boolean fitsField(String value, int index) {
		try {
			if (index == 2) {
				Long.parseLong(value);
			} else {
				Integer.parseInt(value);
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	public void registerUser(Context context,int isLoginUser,String headUrl,String nick,String account,String email,String telephone,String birthday,String sex,Dao<UserSystem, Integer> userSystemDao) throws BearException,SQLException {
		// Requires a stored user, since loadUser returns null when the table is empty. sex must
		// parse as an int, or parseInt throws NumberFormatException.
		UserSystem user = loadUser(userSystemDao,context);
		user.setUserHeadUrl(headUrl);
		user.setUserName(account);
		user.setTelephone(telephone);
		user.setBirthday(birthday);
		user.setSex(Integer.parseInt(sex));
		GenericOrmDao<UserSystem> orm = new GenericOrmDao<UserSystem>(SmApplication.getHelper().getUserSystemDao());
		orm.createOrUpdate(user);
	}


	@Override
	public ArrayList<UserFriends> loadFriendsForUser(Context context,String json, Dao<UserFriends, Integer> userFriendDao, Dao<Syhc, Integer> syhcDao)throws Exception {
		// The TypeToken carries the element type UserFriends through to Gson, which erasure would
		// otherwise lose.
		ArrayList<UserFriends> userFriends = GsonSingleton.getInstance().fromJson(json,	 new TypeToken<ArrayList<UserFriends>>() {}.getType());
		DaoManager.getUserFriendsDao(context).insertObject(userFriendDao,userFriends);
		DaoManager.getSyhcDao(context).markKey(syhcDao,"UserFriends");
		// The returned list is whatever is read back from the store, not the list just parsed.
		ArrayList<UserFriends> users =(ArrayList<UserFriends>) DaoManager.getUserFriendsDao(context).listFriendsByUser(userFriendDao,1);
		return users;
	}
	
	@Override
	public UserSystem loadUser(Dao<UserSystem, Integer> userSystemDao,Context context)throws SQLException {
		try {
			GenericOrmDao<UserSystem> orm = new GenericOrmDao<UserSystem>(SmApplication.getHelper().getUserSystemDao());
			List<UserSystem> users= orm.queryAll();
			if(users!=null&&users.size()>0){
				// only the first stored user is kept, the rest are deleted
				if(users.size()>1){
					for(int i = 1;i<users.size();i++){
						orm.delete(users.get(i));
					}
				}
				// The kept user is the first row in query order.
				return users.get(0);
			}
		} catch (SQLException e) {
			// Errors are printed and give null, the same result as an empty table.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public UserSystem getCurrentUser() {
		// Stays null when the table is empty or the query fails.
		UserSystem loginUser=null;
		try {
			GenericOrmDao<UserSystem> orm = new GenericOrmDao<UserSystem>(SmApplication.getHelper().getUserSystemDao());
			List<UserSystem> users= orm.queryAll();
			if(users==null){
				Logger.e("获取登录用户数据空");
			}else{
				// The first row gets isLoginUser 1 and each other row gets 0. Each row is written
				// back with its own update, so a failure partway leaves the flags partly changed.
				for(int i = 0;i<users.size();i++){
					if(i==0){
						loginUser=users.get(i);
						loginUser.setIsLoginUser(1);
						orm.update(loginUser);
					}else{
						UserSystem user=users.get(i);
						user.setIsLoginUser(0);
						orm.update(user);
					}
				}
				Logger.e("获取登录用户数据成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return loginUser;
	}

	
}
