package com.galbedex.base.dao.api;

import java.sql.SQLException;
import java.util.List;

/**
 * @description 通用操作方法接口
 */
public interface GenericDao<T> {
	/**
	 * 增加一条数据
	 * @param o
	 * @return
	 * @throws SQLException
	 */
	public T create(T o) throws SQLException;
	
	/**
	 * 创建或更新
	 * @param o
	 * @return
	 * @throws SQLException
	 */
	public T createOrUpdate(T o) throws SQLException;
	
	/**
	 * 更新一个
	 * @param object
	 * @throws SQLException
	 */
	public void update(T object) throws SQLException;
	
	/**
	 * 查找所有
	 * @return
	 * @throws SQLException
	 */
	public List<T> queryAll() throws SQLException;
	
	/**
	 * 查找指定字段数据
	 * @param field 字段名
	 * @param fieldValue 字段值
	 * @return
	 * @throws SQLException
	 */
	public List<T> queryByField(String field,String fieldValue) throws SQLException;

	/**
	 * 删除一个
	 * @param o
	 * @throws SQLException
	 */
	public int delete(T o) throws SQLException;
	
	/***
	 * 删除指定字段数据
	 * @param field
	 * @param fieldValues
	 * @throws SQLException
	 */
	public void deleteByField(String field,String fieldValues) throws SQLException;
	
	/**
	 * 删除全部
	 * @throws SQLException
	 */
	public int deleteAll() throws SQLException;
	
	/**
	 * 新增一组数据
	 * @param objs
	 * @throws SQLException 
	 */
	public void createAll(List<T> objs) throws SQLException;
	
	/**
	 * 删除一组数据
	 * @param objs
	 * @throws SQLException
	 */
	public void deleteList(List<T> objs) throws SQLException;
	
}
