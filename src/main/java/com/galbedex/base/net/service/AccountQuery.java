/*
 * Declares an Account lookup keyed by trxId, run through the caller's ORMLite Dao, which may throw
 * SQLException.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.entity.Account;

import java.sql.SQLException;
import java.util.List;

public interface AccountQuery {

    List<Account> queryAccounts(Context context, String trxId, Dao<Account, Integer> dao) throws SQLException;
}
