package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A bank a withdrawal card can belong to.
 */
public class BankType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int banktypeId;

    private String bankname;

    public int getBanktypeId() {
        return banktypeId;
    }

    public String getBankname() {
        return bankname;
    }
}
