package com.galbedex.base.dao.api;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.exceptions.BearException;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * @description 对于用户（UserSystem）的管理接口类
 */
public interface UserManagerSession {
	
	/** 
	 * @description  登录时获取上次登录的用户
	 */
	public UserSystem loadUser(Dao<UserSystem, Integer> systemDao,Context context) throws SQLException ;
	
	/** 
	 * @description  成功登录获取该用户所有的好友数据并存到表中
	 */
	public ArrayList<UserFriends> loadFriendsForUser(Context context,
			String userid,Dao<UserFriends, Integer> friendsDao,Dao<Syhc, Integer> syhcDao) throws Exception;
	
	/**
	 * 登录时将上次登录或注册的用户信息存储
	 */
	public int saveUserSession(Context context,UserSystem user);
	
	/** 
	 * @description  登录成功，获取登录用户的数据并保存
	 * @throws SQLException 
	 */
	public UserSystem loginFromArray(Context context,String[] userArrays,Dao<UserSystem, Integer> systemDao) throws SQLException;
	
	/** 
	 * 登录成功后回调
	 */
	public UserSystem loginUser(Context context,UserSystem user,Dao<UserSystem, Integer> systemDao)throws Exception ;
	
	/**
	 * 获取当前用户
	 */
	public UserSystem getCurrentUser();
	
	/**
	 * 注册成功，对用户的详细信息进行存储
	 */
	public void registerUser(Context context,int userId,String token,String nutype,String nickname,
			String headImg,String mcompanyId,String mCompanyPwd,String mtoken,Dao<UserSystem, Integer> systemDao) throws BearException,SQLException;
			
}
