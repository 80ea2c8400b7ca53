/*
 * Declares one operation that saves an Account through an ORMLite Dao the caller passes in, plus
 * BaseOrmDao's members.
 */
package com.galbedex.base.dao.api;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.base.BaseOrmDao;
import com.galbedex.base.dao.entity.Account;

import java.sql.SQLException;

public interface AccountDao extends BaseOrmDao{
	/**
	 * 保存一个Account对象
	 * @param dao
	 * @param account
	 * @throws SQLException
	 */
	public void saveAccount(Dao<Account, Integer> dao,Account account) throws SQLException ;
}
