/*
 * Stores Account records through an ORMLite Dao passed into each call, so the class keeps no state
 * of its own. Every insert goes through copy, which builds a fresh Account without _id so the
 * database assigns a new key; insertOrUpdate writes that key back to the caller's object. Bulk
 * replacement and saveAccount delete first and then insert, and deleteAll depends on selectAll
 * giving null for an empty table.
 */
package com.galbedex.base.dao.impl;

import android.support.v4.util.ArrayMap;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.dao.api.AccountDao;
import com.galbedex.base.dao.entity.Account;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class AccountDaoImpl implements AccountDao {

    @Override
    public Object insertOrUpdate(Dao dao, Object object) throws SQLException {
        Account account=(Account)object;
        // An _id of 0 marks an account that is not yet stored; any other value is treated as an
        // existing row and passed to update.
        if(account.get_id()==0){
            // The stored copy's new _id is given back to the account, so a second call updates.
            Account created=copy(account);
            dao.create(created);
            account.set_id(created.get_id());
        }else{
            update(dao, object);
        }
        return account;
    }
    
    @Override
    public void insertObject(Dao dao, List objectList) throws SQLException {
        // Every existing row is removed before the list is inserted, so the table ends up holding
        // exactly the given accounts, or nothing when the list is null or empty.
        deleteAll(dao);
        if(objectList!=null&&objectList.size()>0){
            for(int i=0,j=objectList.size();i<j;i++){
                insertInto(dao, objectList.get(i));
            }
        }
    }
    
    @Override
    public Object insertInto(Dao dao, Object object) throws SQLException {
        Account account=(Account)object;
        // The caller's object is returned as it came in; the key generated for the copy is not
        // written back to it, unlike in insertOrUpdate.
        dao.create(copy(account));
        return account;
    }
    
    // copies every field except _id, so a new row is created
    private Account copy(Account account){
        Account account2=new Account();
        account2.setCashaccountId(account.getCashaccountId());
        account2.setAccountType(account.getAccountType());
        account2.setAccountTypeName(account.getAccountTypeName());
        account2.setBankType(account.getBankType());
        account2.setBankTypeName(account.getBankTypeName());
        account2.setBanknumber(account.getBanknumber());
        account2.setName(account.getName());
        account2.setIsdefault(account.getIsdefault());
        account2.setDeleted(account.getDeleted());
        account2.setPhonenumber(account.getPhonenumber());
        account2.setRemarks(account.getRemarks());
        return account2;
    }

    @Override
    public void update(Dao dao, Object object) throws SQLException {
        Account account=(Account)object;
        dao.update(account);
    }

    @Override
    public List selectAll(Dao dao) throws SQLException {
        List<Account> list=dao.queryForAll();
        // An empty table gives null rather than an empty list, so callers must check for null
        // before iterating.
        if(list==null||list.size()<=0)return null;
        return list;
    }

    @Override
    public Object select(Dao dao, int id) throws SQLException {
        return null;
    }

    @Override
    public int delete(Dao dao, Object object) throws SQLException {
        return dao.delete((Account)object);
    }

    @Override
    public void deleteAll(Dao dao) throws SQLException {
        // Rows are removed one at a time, each through delete by its own key.
        List<Account> accounts=selectAll(dao);
        if(accounts!=null&&accounts.size()>0){
            for(int i=0,j=accounts.size();i<j;i++){
                delete(dao, accounts.get(i));
            }
        }
    }

    public void deleteById(Dao dao, int id) throws SQLException {
    }

    @Override
    public void saveAccount(Dao<Account, Integer> accountDao, Account account)
            throws SQLException {
        // Every stored account with the same cashaccountId is removed first, so after the insert
        // exactly one row carries that id.
        Map<String, Object> map=new ArrayMap<String, Object>();
        map.put("cashaccountId", account.getCashaccountId());
        List<Account> list=accountDao.queryForFieldValues(map);
        if(list!=null&&list.size()>0){
            for(int i=0,j=list.size();i<j;i++){
                delete(accountDao, list.get(i));
            }
        }
        insertInto(accountDao, account);
    }
    
}
