/*
 * Adapts an ORMLite Dao with Integer ids to the GenericDao interface. Single-row operations go
 * straight to the wrapped Dao. List operations loop and call create or delete once per element.
 * There is no surrounding transaction, so an exception midway leaves the earlier rows already
 * written or removed.
 */
package com.galbedex.base.dao;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.api.GenericDao;

import java.sql.SQLException;
import java.util.List;

/**
 * @description 数据库操作父类
 */
public class GenericOrmDao<T> implements GenericDao<T> {
	private Dao<T, Integer> dao;
	
	public GenericOrmDao(Dao<T, Integer> dao){
		this.dao = dao;
	}
	
	@Override
	public void createAll(List<T> objs) throws SQLException {
		// A null or empty list returns at once, without touching the database.
		if(objs == null || objs.size() <=0){
			return;
		}
		int len = objs.size();
		for(int i = 0; i < len; i++){
			T obj = objs.get(i);
			create(obj);
		}
	}

	@Override
	public T create(T o) throws SQLException {
		dao.create(o);
		// Returns the same instance it was given. For a generated-id field, ORMLite writes the new
		// id into it during create.
		return o;
	}
	
	@Override
	public void update(T dataPlatDTO) throws SQLException {
		dao.update(dataPlatDTO);
	}
	
	@Override
	public void deleteList(List<T> objs) throws SQLException {
		if(objs == null){
			return;
		}
		for(T obj: objs){
			delete(obj);
		}
	}

	/**
	 * Tries update first. If update changes zero rows, it falls back to create; an exception from
	 * update is passed to the caller. Returns null when create also reports zero rows.
	 */
	@Override
	public T createOrUpdate(T o) throws SQLException {
		int num = dao.update(o);
		if (num == 0) {
			num = dao.create(o);
		}
		if (num == 0) {
			return null;
		}
		return o;
	}

	@Override
	public List<T> queryAll() throws SQLException {
		List<T> result = dao.queryForAll();
		// An empty result becomes null, so callers must check for null rather than call isEmpty.
		// deleteAll depends on this.
		if (result == null || result.size() <= 0) {
			return null;
		}
		return result;
	}

	@Override
	public List<T> queryByField(String field, String fieldValue) throws SQLException {
		return dao.queryBuilder().where().eq(field, fieldValue).query();
	}

	@Override
	public int delete(T o) throws SQLException {
		return dao.delete(o);
	}
	
	@Override
	public void deleteByField(String field, String fieldValues) throws SQLException {
		// The matches are fetched first and then removed one at a time through deleteList.
		List<T> objs = dao.queryBuilder().where().eq(field, fieldValues).query();
		if(objs!=null){
			deleteList(objs);
		}
	}

	@Override
	public int deleteAll() throws SQLException {
		List<T> objs = this.queryAll();
		if(objs!=null){
			for(T obj: objs){
				this.delete(obj);
			}
			// Returns the number of rows queried, not the sum of delete's counts. For example, if
			// three rows are fetched, the result is 3.
			return objs.size();
		}else{
			return 0;
		}
	}
}
