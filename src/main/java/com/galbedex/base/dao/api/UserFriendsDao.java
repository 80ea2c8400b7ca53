package com.galbedex.base.dao.api;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.base.BaseOrmDao;
import com.galbedex.base.dao.entity.Messages;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;

import java.sql.SQLException;
import java.util.List;

/**
 * @description 操作MyFriends
 */
public interface UserFriendsDao extends BaseOrmDao{

	/**
	 * 查找是否为好友
	 * @param friendsDao
	 * @param friendNo
	 * @return
	 * @throws SQLException
	 */
	public boolean isFriend(Dao<UserFriends, Integer> friendsDao,int friendNo) throws SQLException;
	
	/**
	 * 查找指定的好友
	 * @param friendsDao
	 * @param friendNo
	 * @return
	 * @throws SQLException
	 */
	public UserFriends getFriendById(Dao<UserFriends, Integer> friendsDao,int friendNo)throws SQLException;
	
	/**
	 * 查询指定的好友
	 * @param friendsDao
	 * @param nickname
	 * @return
	 * @throws SQLException
	 */
	public UserFriends getFriendByName(Dao<UserFriends, Integer> friendsDao, String nickname) throws SQLException;
	
	/**
	 * 更新某一个好友的信息
	 * @param friendsDao
	 * @param friend
	 * @param state
	 * @throws SQLException
	 */
	public void setFriendFlag(Dao<UserFriends, Integer> friendsDao,int friend,int state)throws SQLException;
	
	/**
	 * 查询指定分组的好友
	 * @param friendsDao
	 * @param group
	 * @return
	 * @throws SQLException
	 */
	public List<UserFriends> listFriendsByGroup(Dao<UserFriends, Integer> friendsDao, String group)throws SQLException;
	
	/**
	 * 删除某个好友
	 * @param friendsDao
	 * @param friendNo
	 * @throws SQLException
	 */
	public void removeFriend(Dao<UserFriends, Integer> friendsDao,int friendNo)throws SQLException;

	
	/**
	 * 查询当前用户的所有好友
	 * @param friendsDao
	 * @param user_id
	 * @return
	 * @throws SQLException
	 */
	public List listFriendsByUser(Dao<UserFriends, Integer> friendsDao, int user_id) throws SQLException;

	/**
	 * 新增介绍人为好友的信息
	 * @param userDao
	 * @param userSystemDao
	 * @param friendsusers
	 * @throws SQLException
	 */
	public void importFriends(Dao userDao, Dao<UserSystem, Integer> userSystemDao,List friendsusers) throws SQLException;

	/**
	 * 查询指定userId的好友
	 * @param friendsDao
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	List<UserFriends> searchFriends(
			Dao<UserFriends, Integer> friendsDao, String userId) throws SQLException;

	/**
	 * Takes userId as an int, while searchFriends takes it as a String.
	 */
	boolean hasFriend(Dao<UserFriends, Integer> friendsDao, int userId)
			throws SQLException;

	/**
	 * 更新该好友的信息
	 * @param friendsDao
	 * @param friend
	 * @param userId
	 * @throws SQLException
	 */
	public void updateFriendInfo(Dao<UserFriends, Integer> friendsDao, UserBase friend,int userId) throws SQLException ;

	/**
	 * 与某个message关联的好友
	 * @param friendsDao
	 * @param e
	 * @return
	 * @throws SQLException
	 */
	public UserFriends findFriendByMessage(Dao<UserFriends, Integer> friendsDao, Messages e) throws SQLException;
	
	/**
	 * 与某个message关联的好友
	 * @param friendsDao
	 * @param peerName
	 * @return
	 * @throws SQLException
	 */
	public UserFriends findFriendByName(Dao<UserFriends, Integer> friendsDao, String peerName)throws SQLException;
	
	/**
	 * 新增介绍人为好友信息
	 * @param userSystemDao
	 * @param friendsDao
	 * @param friend
	 * @return
	 * @throws SQLException
	 */
	public UserFriends createFriendFromUser(Dao<UserSystem, Integer> userSystemDao,
			Dao<UserFriends, Integer> friendsDao, UserBase friend) throws SQLException;
	
	/**
	 * 执行好友同步操作
	 * @param dao
	 * @param friendsusers
	 * @param user
	 * @return
	 * @throws SQLException
	 */
	public List<UserFriends> syncFriends(Dao<UserFriends, Integer> dao,
			List<UserFriends> friendsusers, UserSystem user) throws SQLException ;
	
	/**
	 * 统计当前用户的所有好友
	 * @param f_dao
	 * @param userid
	 * @return
	 * @throws SQLException
	 */
	public int countFriends(Dao<UserFriends, Integer> f_dao,int userid) throws SQLException;
	
	/**
	 * 更新好友访问时间及其他的操作
	 * @param f_dao
	 * @param userid
	 * @param frid
	 * @throws SQLException
	 */
	public void updateFriendStatus(Dao<UserFriends, Integer> f_dao,int userid,int frid)throws SQLException;
}
