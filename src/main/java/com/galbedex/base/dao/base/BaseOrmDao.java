/*
 * Declares an untyped contract for entity stores that are handed the ORMLite Dao on every call
 * instead of holding one, so implementers cast the raw Dao and Object to their own entity type;
 * every operation may throw SQLException.
 */
package com.galbedex.base.dao.base;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface BaseOrmDao {

	public abstract Object insertOrUpdate(Dao dao, Object object)
			throws SQLException;

	public abstract void insertObject(Dao dao, List object)
			throws SQLException;

	public abstract Object insertInto(Dao dao, Object object)
			throws SQLException;

	public abstract void update(Dao dao, Object object)
			throws SQLException;

	public abstract List selectAll(Dao dao) throws SQLException;

	public abstract Object select(Dao dao, int id) throws SQLException;

	public abstract int delete(Dao dao, Object object)
			throws SQLException;

	public abstract void deleteAll(Dao dao) throws SQLException;

}
