/*
 * Holds one withdrawal account as an ORMLite row that can also be serialized: each annotated field
 * is a db_account column, and every getter and setter only reads or writes its field with no
 * checks or conversions.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A cash withdrawal account (bank card or Alipay) of a master, stored in db_account.
 * cashaccountId is the server's id and stays null for an account not yet saved there.
 */
@DatabaseTable(tableName = "db_account")
public class Account implements Serializable {
    /**
     * Fixed so that serialized Account objects stay readable while the class keeps compatible
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A local key that ORMLite assigns when the row is created; it is separate from cashaccountId.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Boxed so the column can hold null; unboxing getCashaccountId() into an int throws when it is
     * null.
     */
    @DatabaseField
    private Integer cashaccountId;

    /**
     * Neither setter updates the other, so a caller changing accountType must also set
     * accountTypeName.
     */
    @DatabaseField
    private int accountType;

    @DatabaseField
    private String accountTypeName;

    /**
     * As with accountType, bankType and bankTypeName are stored independently and must be kept in
     * step by the caller.
     */
    @DatabaseField
    private int bankType;

    @DatabaseField
    private String bankTypeName;

    @DatabaseField
    private String banknumber;

    @DatabaseField
    private String name;

    /**
     * A plain int column, 0 until it is set.
     */
    @DatabaseField
    private int isdefault;

    @DatabaseField
    private int deleted;

    @DatabaseField
    private String phonenumber;

    @DatabaseField
    private String remarks;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Integer getCashaccountId() {
        return cashaccountId;
    }

    public void setCashaccountId(Integer cashaccountId) {
        this.cashaccountId = cashaccountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public String getBankTypeName() {
        return bankTypeName;
    }

    public void setBankTypeName(String bankTypeName) {
        this.bankTypeName = bankTypeName;
    }

    public String getBanknumber() {
        return banknumber;
    }

    public void setBanknumber(String banknumber) {
        this.banknumber = banknumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
