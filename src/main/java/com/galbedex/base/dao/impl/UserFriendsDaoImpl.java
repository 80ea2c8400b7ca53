/*
 * Keeps the local friend list in one table keyed by an internal _id, with userId, loginName and
 * telephone used as lookup columns for single friends. Single-row reads match one column exactly
 * and act on the first row returned; writes insert a field-by-field copy made by copyOf, or update
 * a row that was read back with its id. importFriends merges an incoming list by userId and uses
 * syncFriends to drop the row for the user returned by the session's loadUser, while
 * createFriendFromUser builds an unsaved friend from a profile. Free-text search builds raw SQL on
 * SELECT_SQL and maps the string columns back through fromRow, so those two must list the same
 * columns in the same order.
 */
package com.galbedex.base.dao.impl;

import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.api.UserFriendsDao;
import com.galbedex.base.dao.entity.Messages;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFriendsDaoImpl implements UserFriendsDao {
	/**
	 * Column order here is the index order fromRow reads, from 0 for _id to 20 for status; adding
	 * or moving a column means changing both.
	 */
	private static final String SELECT_SQL = "select _id,userId,userName,userHeadUrl,frameOfMind,sex,birthday,city,aim,photos,impression,constellation,telephone,loginName,membershipLevel,lookCount,appraise,fssl,hssl,joinType,status from db_user_friends";

	@Override
	public Object insertOrUpdate(Dao dao, Object o) throws SQLException {
		UserFriends temp = (UserFriends) o;
		// An _id of 0 marks an unsaved friend: a copy is created and the id assigned to that copy
		// is written back onto the caller's object.
		if(temp.get_id() == 0) {
			UserFriends created = this.copyOf(temp);
			dao.create(created);
			temp.set_id(created.get_id());
		}else {
			this.update(dao, o);
		}
		
		return o;
	}

	// Replaces all stored friends with the given list.
	@Override
	public void insertObject(Dao dao, List list) throws SQLException {
		// Every stored row is deleted one by one before any insert, and the calls are separate, so
		// a failure part way leaves the table partly emptied or partly refilled.
		List tempList = this.selectAll(dao);
		int length = 0;
		if(tempList != null && tempList.size() > 0){
			length = tempList.size();
			
			for(int i = 0 ;i<length; i++) {
				this.delete(dao, tempList.get(i));
			}
		}
		// A null or empty list leaves the table empty.
		if(list != null && list.size() > 0) {
			length = list.size();
			for(int i = 0; i < length; i++) {
				this.insertInto(dao, list.get(i));
			}
		}
	}

	@Override
	public void importFriends(Dao dao, Dao<UserSystem, Integer> userDao, List list) throws SQLException {
		try {
			// A null or empty list returns at once and keeps the stored friends, unlike
			// insertObject.
			if(list == null || list.size() < 1) {
				return;
			}
			List tempList = this.selectAll(dao);
			
			int length = list.size();
			if(tempList != null && tempList.size() > 0) {
				UserSystem user = DaoManager.getUserManagerSession().loadUser(userDao, null);
				if(user != null) {
					// Drops the row whose userId equals the loaded user's from both the table and
					// tempList before matching starts.
					tempList = this.syncFriends(dao, tempList, user);
				}
				// The size is taken after syncFriends, which may have shortened tempList by one.
				int size = tempList.size();
				for(int i = 0; i < length; i++) {
					UserFriends temp = (UserFriends) list.get(i);
					boolean isCreate = true;
					for(int b = 0; b <size; b++) {
						UserFriends bb = (UserFriends) tempList.get(b);
						// Matching is by userId, and each incoming item scans all stored rows.
						// Example: stored userId 7 with _id 3 and incoming userId 7 give the
						// incoming object _id 3 and overwrite row 3 with every incoming field;
						// incoming userId 9 with no match is inserted.
						if(bb.getUserId() == temp.getUserId()) {
							temp.set_id(bb.get_id());
							this.update(dao, temp);
							isCreate = false;
							break;
						}
					}
					
					if(isCreate) {
						this.insertInto(dao, temp);
					}
				}
				
			} else {
				// With no stored friends, every incoming item is inserted without matching and
				// syncFriends is not called.
				for(int i = 0; i < length; i++) {
					this.insertInto(dao, list.get(i));
				}
			}
		} catch (Exception e) {
			// Any failure is printed and passed to the caller; rows written before it stay written.
			e.printStackTrace();
			throw new SQLException(e);
		}
		
	}
	
	@Override
	public Object insertInto(Dao dao, Object o) throws SQLException {
		UserFriends temp = (UserFriends) o;
		// Only the copy gets the new row's id; the caller's object comes back with its _id as it
		// was.
		dao.create(this.copyOf(temp));
		return o;
	}

	
	/**
	 * Copies the profile, count and status fields but not _id, so the copy is inserted as a new
	 * row.
	 */
	private UserFriends copyOf(UserFriends temp) {
		UserFriends dest = new UserFriends();
		dest.setUserId(temp.getUserId());
		dest.setUserName(temp.getUserName());
		dest.setUserHeadUrl(temp.getUserHeadUrl());
		dest.setFrameOfMind(temp.getFrameOfMind());
		dest.setSex(temp.getSex());
		dest.setBirthday(temp.getBirthday());
		dest.setCity(temp.getCity());
		dest.setAim(temp.getAim());
		dest.setPhotos(temp.getPhotos());
		dest.setImpression(temp.getImpression());
		dest.setConstellation(temp.getConstellation());
		dest.setTelephone(temp.getTelephone());
		dest.setLoginName(temp.getLoginName());
		dest.setMembershipLevel(temp.getMembershipLevel());
		dest.setLookCount(temp.getLookCount());
		dest.setAppraise(temp.getAppraise());
		dest.setFssl(temp.getFssl());
		dest.setHssl(temp.getHssl());
		dest.setJoinType(temp.getJoinType());
		dest.setStatus(temp.getStatus());
		dest.setConstellationType(temp.getConstellationType());
		dest.setAskCountStatus1(temp.getAskCountStatus1());
		dest.setAskCountStatus2(temp.getAskCountStatus2());
		dest.setReplyCountkind1(temp.getReplyCountkind1());
		dest.setReplyCountkind2(temp.getReplyCountkind2());
		return dest;
	}

	@Override
	public void update(Dao dao, Object o) throws SQLException {
		UserFriends temp = (UserFriends) o;
		dao.update(temp);
	}

	@Override
	public List selectAll(Dao dao) throws SQLException {
		// Returns null, not an empty list, when the table has no rows.
		List tempList = dao.queryForAll();
		if(tempList == null || tempList.size() <= 0)
			return null;
		return tempList;
	}

	@Override
	public Object select(Dao dao, int id) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("_id", id);
		
		List tempList = dao.queryForFieldValues(tempMap);
		
		if(tempList != null && tempList.size() > 0)
			return tempList.get(0);
		else
			return null;
	}

	@Override
	public int delete(Dao dao, Object o) throws SQLException {
		UserFriends temp = (UserFriends) o;
		dao.delete(temp);
		// Returns 0 whatever dao.delete reports.
		return 0;
	}

	@Override
	public void deleteAll(Dao dao) throws SQLException {
		List tempList = this.selectAll(dao);
		int length = 0;
		if(tempList != null && tempList.size() > 0) {
			length = tempList.size();
			
			for(int i = 0 ;i<length; i++) {
				this.delete(dao, tempList.get(i));
			}
		
		}
	}
	public void deleteById(Dao dao, int id) throws SQLException {
		
		UserFriends temp = (UserFriends) select(dao, id);
				
		if(temp != null)
			dao.delete(temp);
	}
	@Override
	public boolean isFriend(Dao<UserFriends, Integer> dao, int userId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", userId);
		// Any row with this userId counts, whatever its joinType or status.
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		
		return tempList != null && tempList.size() > 0;
	}

	@Override
	public UserFriends getFriendById(Dao<UserFriends, Integer> dao, int userId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", userId);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList == null || tempList.size() <= 0)
			return null;
		else
			return tempList.get(0);
	}


	@Override
	public void removeFriend(Dao<UserFriends, Integer> dao, int userId) throws SQLException {
		// Deletes every row with this userId, duplicates included; userId is an int, so the
		// concatenated SQL holds only a number.
		dao.executeRaw("delete from db_user_friends where userId="+userId);
	}

	@Override
	public List listFriendsByUser(Dao<UserFriends, Integer> dao, int joinType) throws SQLException {
		Map tempMap = new ArrayMap();
		// Filters on the joinType column; returns null rather than an empty list when nothing
		// matches.
		tempMap.put("joinType", joinType);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList == null || tempList.size() <= 0)
			return null;
		else
			return tempList;
	}

	@Override
	public void updateFriendStatus(Dao<UserFriends, Integer> dao, int currentStatus, int userId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", userId);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList != null && tempList.size() > 0) {
			UserFriends info = tempList.get(0);
			// Only the first row with this userId has its joinType changed; nothing happens when
			// no row matches.
			info.setJoinType(currentStatus);
			dao.update(info);
		}
	}

	// Duplicates are deleted, only the last match is kept.
	@Override
	public UserFriends findFriendByName(Dao<UserFriends, Integer> dao, String name) throws SQLException {
		Map tempMap = new ArrayMap();
		// Matches the telephone column. Example: with three matches the first two rows are deleted
		// and the third is returned.
		tempMap.put("telephone", name);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		UserFriends mUserInfo = null;
		if (tempList != null && tempList.size() > 1) {
			int size = tempList.size();
			for (int i = 0; i < size-1; i++) {
				delete(dao, tempList.get(i));
			}
			mUserInfo = tempList.get(tempList.size()-1);
		} else {
			mUserInfo = (tempList != null && tempList.size() > 0) ? tempList.get(0) : null;
		}
		return mUserInfo;
	}

	@Override
	public UserFriends getFriendByName(Dao<UserFriends, Integer> dao, String loginName) throws SQLException {
		Map tempMap = new ArrayMap();
		// Works like findFriendByName but on loginName, and it also deletes surplus matches, so a
		// plain read such as the one in createFriendFromUser can remove rows.
		tempMap.put("loginName", loginName);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		UserFriends mUserInfo = null;
		if (tempList != null && tempList.size() > 1) {
			int size = tempList.size();
			for (int i = 0; i < size-1; i++) {
				delete(dao, tempList.get(i));
			}
			mUserInfo = tempList.get(tempList.size()-1);
		} else {
			mUserInfo = (tempList != null && tempList.size() > 0) ? tempList.get(0) : null;
		}
		return mUserInfo;
	}
	@Override
	public boolean hasFriend(Dao<UserFriends, Integer> dao, int userId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", userId);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList != null && tempList.size() > 0) {
			UserFriends info = tempList.get(0);
			// True only when the first matching row has joinType 1, the value that
			// createFriendFromUser and updateFriendInfo set.
			return info.getJoinType() == 1;
		}
		return false;
	}

	@Override
	public UserFriends createFriendFromUser(Dao<UserSystem, Integer> userDao, Dao<UserFriends, Integer> friendDao, UserBase user) throws SQLException {
		UserFriends info = null;
		try {
			// Returns null for the user's own profile, and also when any exception is thrown,
			// including a null from loadUser; errors are printed here and not rethrown.
			if (DaoManager.getUserManagerSession().loadUser(userDao, null).getUserId() != user.getUserId()) {
				info = getFriendByName(friendDao, user.getLoginName());
				// An existing friend with the same loginName is returned as stored, without
				// refreshing its fields from user.
				if (info == null) {
					info = new UserFriends();
					info.setAim(user.getAim());
					info.setBirthday(user.getBirthday());
					info.setCity(user.getCity());
					info.setConstellation(user.getConstellation());
					info.setFrameOfMind(user.getFrameOfMind());
					info.setImpression(user.getImpression());
					// New friends get joinType 1; the object is not saved here, so the caller must
					// insert it.
					info.setJoinType(1);
					info.setLoginName(user.getLoginName());
					info.setPhotos(user.getPhotos());
					info.setSex(user.getSex());
					info.setTelephone(user.getTelephone());
					info.setUserHeadUrl(user.getUserHeadUrl());
					info.setUserId(user.getUserId());
					info.setUserName(user.getUserName());
					info.setMembershipLevel(user.getMembershipLevel());
					info.setLookCount(user.getLookCount());
					info.setAppraise(user.getAppraise());
					info.setConstellationType(user.getConstellationType());
					info.setAskCountStatus1(user.getAskCountStatus1());
					info.setAskCountStatus2(user.getAskCountStatus2());
					info.setReplyCountkind1(user.getReplyCountkind1());
					info.setReplyCountkind2(user.getReplyCountkind2());
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public UserFriends findFriendByMessage(Dao<UserFriends, Integer> dao, Messages message) throws SQLException {
		return null;
	}

	@Override
	public List<UserFriends> syncFriends(Dao<UserFriends, Integer> dao, List<UserFriends> friends, UserSystem user) throws SQLException {
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				UserFriends info = friends.get(i);
				// Only the first row whose userId equals the user's is deleted from the table and
				// removed from the list; the list passed in is changed in place and returned.
				if (info.getUserId() == user.getUserId()) {
					delete(dao, info);
					friends.remove(i);
					break;
				}
			}
		}
		return friends;
	}

	@Override
	public void setFriendFlag(Dao<UserFriends, Integer> dao, int friendId, int status) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", friendId);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList != null && tempList.size() > 0) {
			UserFriends info = tempList.get(0);
			// Sets status on the first row with this userId only, and does nothing when no row
			// matches.
			info.setStatus(status);
			dao.update(info);
		}
	}

	@Override
	public int countFriends(Dao<UserFriends, Integer> dao, int friendId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", friendId);
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList != null && tempList.size() > 0) {
			UserFriends info = tempList.get(0);
			// Returns the status field of the first row with this userId, or 0 when there is none;
			// it does not count rows.
			return info.getStatus();
		}
		return 0;
	}
	@Override
	public void updateFriendInfo(Dao<UserFriends, Integer> dao, UserBase user,int userId) throws SQLException {
		Map tempMap = new ArrayMap();
		tempMap.put("userId", userId);
		// Overwrites the profile fields of the first row with this userId from user and forces
		// joinType and status to 1; userId and _id stay as stored, and a missing row is left
		// alone.
		List<UserFriends> tempList = dao.queryForFieldValues(tempMap);
		if (tempList != null && tempList.size() > 0) {
			UserFriends info = tempList.get(0);
			info.setUserName(user.getUserName());
			info.setUserHeadUrl(user.getUserHeadUrl());
			info.setFrameOfMind(user.getFrameOfMind());
			info.setSex(user.getSex());
			info.setBirthday(user.getBirthday());
			info.setCity(user.getCity());
			info.setAim(user.getAim());
			info.setPhotos(user.getPhotos());
			info.setImpression(user.getImpression());
			info.setConstellation(user.getConstellation());
			info.setTelephone(user.getTelephone());
			info.setLoginName(user.getLoginName());
			info.setJoinType(1);
			info.setStatus(1);
			info.setMembershipLevel(user.getMembershipLevel());
			info.setLookCount(user.getLookCount());
			info.setAppraise(user.getAppraise());
			info.setConstellationType(user.getConstellationType());
			info.setAskCountStatus1(user.getAskCountStatus1());
			info.setAskCountStatus2(user.getAskCountStatus2());
			info.setReplyCountkind1(user.getReplyCountkind1());
			info.setReplyCountkind2(user.getReplyCountkind2());
			dao.update(info);
		}
	}

	@Override
	public List<UserFriends> listFriendsByGroup(Dao<UserFriends, Integer> dao, String group) throws SQLException {
		// quotes are doubled so the search text stays inside the SQL literals
		String escaped = group == null ? null : group.replace("'", "''");
		// Example: group "ab" yields userName like '%ab%' or userId like 'ab%' or loginName like
		// '%ab%', so userId is a prefix match while the names match anywhere; a null group becomes
		// the text null in all three patterns, and % or _ in group still act as wildcards.
		StringBuilder temp = new StringBuilder();
		temp.append(SELECT_SQL)
		.append(" where userName like '%")
		.append(escaped)
		.append("%'")
		.append(" or userId like '")
		.append(escaped)
		.append("%'")
		.append(" or loginName like '%")
		.append(escaped)
		.append("%'");
		return searchFriends(dao, temp.toString());
	}
	@Override
	public List<UserFriends> searchFriends(Dao<UserFriends, Integer> dao, String value) throws SQLException {
		// Expects value to select the SELECT_SQL columns in that order; returns an empty list,
		// never null, when no rows come back, unlike selectAll.
		GenericRawResults<String[]> rawResults = dao.queryRaw(value);
		List<String[]> rows = rawResults.getResults();
		List<UserFriends> list = new ArrayList<UserFriends>();
		if (rows != null && rows.size() > 0){
			int len = rows.size();
			for (int i = 0; i < len; i++){
				list.add(fromRow(rows.get(i)));
			}
		}
		return list;
	}
	/**
	 * Fields not in SELECT_SQL, such as constellationType and the ask and reply counts, are left
	 * unset on objects built here.
	 */
	private UserFriends fromRow(String[] row){
		UserFriends mUSERFRIENDS = new UserFriends();
		// Every column arrives as a string; a null numeric column leaves the field at its default,
		// and a non-numeric value throws NumberFormatException.
		if (row[0] != null){
			// Integer.decode also accepts a sign and a 0x or # hex prefix, while joinType and
			// status below use parseInt, which accepts only decimal.
			mUSERFRIENDS.set_id(Integer.decode(row[0]));
		}
		if (row[1] != null){
			mUSERFRIENDS.setUserId(Integer.decode(row[1]));
		}
		mUSERFRIENDS.setUserName(row[2]);
		mUSERFRIENDS.setUserHeadUrl(row[3]);
		mUSERFRIENDS.setFrameOfMind(row[4]);
		if (row[5] != null){
			mUSERFRIENDS.setSex(Integer.decode(row[5]));
		}
		mUSERFRIENDS.setBirthday(row[6]);
		mUSERFRIENDS.setCity(row[7]);
		mUSERFRIENDS.setAim(row[8]);
		mUSERFRIENDS.setPhotos(row[9]);
		mUSERFRIENDS.setImpression(row[10]);
		mUSERFRIENDS.setConstellation(row[11]);
		mUSERFRIENDS.setTelephone(row[12]);
		mUSERFRIENDS.setLoginName(row[13]);
		if (row[14] != null){
			mUSERFRIENDS.setMembershipLevel(Integer.decode(row[14]));
		}
		if (row[15] != null){
			mUSERFRIENDS.setLookCount(Integer.decode(row[15]));
		}
		mUSERFRIENDS.setAppraise(row[16]);
		if (row[17] != null){
			mUSERFRIENDS.setFssl(Integer.decode(row[17]));
		}
		if (row[18] != null){
			mUSERFRIENDS.setHssl(Integer.decode(row[18]));
		}
		
		if (row[19] != null){
			mUSERFRIENDS.setJoinType(Integer.parseInt(row[19]));
		}
		if (row[20] != null){
			mUSERFRIENDS.setStatus(Integer.parseInt(row[20]));
		}
		
		return mUSERFRIENDS;
	}

}
