/*
 * Generic ORMLite helpers that fetch a Dao for an entity class from the application-wide
 * SmDbOpenHelper on every call and run one operation on it. Each method is synchronized on the
 * MyBaseDao instance, so calls through one instance run one at a time, while separate instances do
 * not exclude each other. SQLExceptions are logged and swallowed, so int results fall back to -1,
 * lists to an empty list and booleans to false. Callers must check those values, since there is
 * nothing to catch.
 */
package com.galbedex.base.dao.base;

import android.content.ContentValues;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.galbedex.base.SmApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBaseDao<T> {
	public synchronized int create(T bean) {
		SmDbOpenHelper helper = SmApplication.getHelper();
		int res = -1;
		try
		{
			// The Dao is looked up by the bean's runtime class through an unchecked cast, so a
			// subclass instance resolves to the subclass's Dao.
			Dao<T, Integer> userDao = helper.getDao((Class<T>)bean.getClass());
			res = userDao.create(bean);
		}
		catch (SQLException e)
		{
			// The failure is only logged, so the caller sees -1 rather than the row count ORMLite
			// returns on success.
			Log.e(null, null, e);
		}
		return res;
	}

	/**
	 * 是否包含一行记录
	 * 
	 * @param bean
	 * @param params
	 * @return 数据库中包含
	 */
	public synchronized boolean exists(T bean, Map<String, Object> params) {
		// The bean only selects the Dao and its field values are not compared; params maps column
		// names to values, and queryForFieldValues matches rows where all of them are equal.
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao((Class<T>)bean.getClass());
			List<T> list = userDao.queryForFieldValues(params);
			if (list.size() > 0)
			{
				return true;
			}
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return false;
	}

	/**
	 * 带条件的查询
	 * select * from table where column = parameter
	 * @param columnName 列名
	 * @param parameter 参数
	 * @return 查询结果
	 */
	public synchronized List<T> queryForEq(Class<T> clazz,String columnName, Object parameter) {
		// This empty list is what the caller gets if the query throws, so an error and "no rows"
		// look the same.
		List<T> beans = new ArrayList<T>();
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao(clazz);
			beans = userDao.queryForEq(columnName, parameter);
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return beans;
	}

	/**
	 * 从数据库中删除实体对象的一行记录
	 * 
	 * @param bean
	 * @return 删除的行数
	 */
	public synchronized int remove(T bean) {
		int res = -1;
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao((Class<T>)bean.getClass());
			// ORMLite deletes by the bean's id, so the result is 1 when the row existed and 0 when
			// it did not.
			res = userDao.delete(bean);
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return res;
	}

	/**
	 * 根据传入的参数值更新记录
	 * 
	 * @param whereCol 需要满足的列 where eg:id
	 * @param whereColValue 需要满足的值 eg:234
	 * @return 更新的行数
	 */
	public synchronized int update(Class<T> clazz, ContentValues values, String whereCol, Object whereColValue) {
		int updatenum = -1;
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao(clazz);
			UpdateBuilder<T, Integer> updateBuilder = userDao.updateBuilder();
			// Every row whose whereCol equals whereColValue is changed, not just one. For example,
			// values {name:"a"} with whereCol "id" and value 234 becomes UPDATE ... SET name='a'
			// WHERE id=234.
			Where<T, Integer> where = updateBuilder.where();
			where.eq(whereCol, whereColValue);
			for (Map.Entry<String, Object> set : values.valueSet())
			{
				updateBuilder.updateColumnValue(set.getKey(), set.getValue());
			}
			// Returns the number of rows changed, or -1 if building or running the statement
			// failed.
			updatenum = updateBuilder.update();
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return updatenum;
	}

	public synchronized int update(T bean) {
		int res = -1;
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			// Updates the row whose id matches the bean, writing all of its mapped fields.
			Dao<T, Integer> userDao = helper.getDao((Class<T>)bean.getClass());
			res = userDao.update(bean);
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return res;
	}

	public synchronized List<T> queryForAll(Class<T> clazz) {
		List<T> beans = new ArrayList<T>();
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao(clazz);
			beans = userDao.queryForAll();
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return beans;
	}

	/**
	 * delete from table where column = parameter
	 * @return 是否全部删除成功
	 */
	public synchronized boolean deleteForEq(Class<T> clazz, String columnName,
	    Object parameter) {
		boolean isSuccess = false;
		SmDbOpenHelper helper = SmApplication.getHelper();
		try
		{
			Dao<T, Integer> userDao = helper.getDao(clazz);
			// Rows are fetched first and then deleted one statement at a time. An exception
			// partway through leaves the earlier deletions in place and returns false.
			List<T> results = userDao.queryForEq(columnName, parameter);
			int delCount = 0;
			for (T t : results)
			{
				delCount += userDao.delete(t);
			}
			// True only if the per-row delete counts add up to the number found. This is also true
			// when nothing matched, because 0 equals 0.
			isSuccess = delCount == results.size() ? true : false;
		}
		catch (SQLException e)
		{
			Log.e(null, null, e);
		}
		return isSuccess;
	}
}
