package com.galbedex.base.dao.api;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.base.BaseOrmDao;
import com.galbedex.base.dao.entity.Syhc;

import java.sql.SQLException;
import java.util.List;

/**
 * 缓存的dao 接口
 */
public interface SyhcDao extends BaseOrmDao{

	/**
	 * 查询所有
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	List queryList(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 删除所有
	 * @param dao
	 * @throws SQLException
	 */
	void clearAll(Dao<Syhc, Integer> dao)throws SQLException;

	/**
	 * put操作
	 * @param dao
	 * @param key
	 * @param value
	 * @throws SQLException
	 */
	void putValue(Dao<Syhc, Integer> dao, String key, String value) throws SQLException;
	/**
	 * 设置标记
	 * @param syhcDao
	 * @param flag
	 * @throws SQLException
	 */
	void setFlag(Dao<Syhc, Integer> syhcDao, boolean flag) throws SQLException;
	
	/**
	 * 查询某一key不为空对象
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	Syhc getSyhc(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 更新
	 * @param dao
	 * @param key
	 * @param value
	 * @throws SQLException
	 */
	void updateValue(Dao<Syhc, Integer> dao, String key, String value) throws SQLException;	
	/**
	 * 判断一条记录是否存在
	 * @param syhcDao
	 * @return
	 * @throws SQLException
	 */
	boolean hasRecord(Dao<Syhc, Integer> syhcDao) throws SQLException;
	
	/**
	 * 删除某一个key的操作
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void removeKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 判断是否标记完成
	 * @param syhcDao
	 * @return
	 * @throws SQLException
	 */
	boolean isEnabled(Dao<Syhc, Integer> syhcDao) throws SQLException;


	/**
	 * 删除某个key中的某一条记录
	 * @param dao
	 * @param key
	 * @throws SQLException
	 */
	void deleteKey(Dao<Syhc, Integer> dao, String key) throws SQLException;
	/**
	 * 存储标记对象
	 * @param syhcDao
	 * @param flag
	 * @throws SQLException
	 */
	void saveFlag(Dao<Syhc, Integer> syhcDao, boolean flag) throws SQLException;

	/**
	 * 是否关闭铃声（ling_open 标记）
	 * @param syhcDao
	 * @return
	 * @throws SQLException
	 */
	boolean isMuted(Dao<Syhc, Integer> syhcDao) throws SQLException;

	/**
	 * 验证key是否存在
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	boolean containsKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;
	
	/**
	 * 重置key值的操作
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void resetKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;
	/**
	 * put一个boolean值
	 * @param dao
	 * @param key
	 * @throws SQLException
	 */
	void markKey(Dao<Syhc, Integer> dao, String key) throws SQLException;


	/**
	 * 启用某一个key
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void enableKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 查询某一个key是否可用
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	boolean isKeyEnabled(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 禁用某一个key
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void disableKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 触发key操作
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void touchKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 判断key是否失效
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	boolean isKeyLocked(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 锁定key
	 * @param syhcDao
	 * @param key
	 * @throws SQLException
	 */
	void lockKey(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 验证是否有效
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	boolean isKeyValid(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 判断某一个key验证操作
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	boolean isKeyDone(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

	/**
	 * 获取key值的操作
	 * @param syhcDao
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	String getValue(Dao<Syhc, Integer> syhcDao, String key) throws SQLException;

}
