/*
 * Parses a JSON array into Account objects with the shared Gson instance, stores them in the given
 * ORMLite dao through AccountDaoImpl, and returns the parsed list.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.api.AccountDao;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.impl.AccountDaoImpl;
import com.galbedex.base.net.service.AccountQuery;
import com.galbedex.base.util.GsonSingleton;

import java.sql.SQLException;
import java.util.List;

public class AccountListLoader implements AccountQuery {

    @Override
    public List<Account> queryAccounts(Context context, String jsonResponse, Dao<Account, Integer> dao) throws SQLException {
        List<Account> accounts = GsonSingleton.getInstance().fromJson(jsonResponse, new TypeToken<List<Account>>() {
        }.getType());
        //insert to db.
        AccountDao accountService = new AccountDaoImpl();
        // A null parse result or an empty array skips the insert and returns null. Callers must
        // treat null as "nothing received" and not expect an empty list.
        if (null != accounts && accounts.size() > 0) {
            accountService.insertObject(dao, accounts);
        } else {
            accounts = null;
        }
        return accounts;
    }
}
