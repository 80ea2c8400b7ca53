package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bounty amount offered when asking a question, stored in db_amountdescription. isvip 1 marks a
 * member-only amount, hidden 1 shows the hidden-question tip, status 1 the default choice.
 */
@DatabaseTable(tableName = "db_amountdescription")
public class AmountDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private int amount;

    @DatabaseField
    private int money;

    @DatabaseField
    private String description;

    @DatabaseField
    private String content;

    @DatabaseField
    private int isvip;

    @DatabaseField
    private int hidden;

    @DatabaseField
    private int status;

    public int getAmount() {
        return amount;
    }

    public int getMoney() {
        return money;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getIsvip() {
        return isvip;
    }

    public int getHidden() {
        return hidden;
    }

    public int getStatus() {
        return status;
    }
}
