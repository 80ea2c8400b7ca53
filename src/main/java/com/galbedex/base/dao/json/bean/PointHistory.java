/*
 * Holds one gold record as a serializable bean. Only dates and msg have setters. Java code can
 * read gold, shareds and type but never set them, so they stay 0 or null unless deserialization
 * writes the fields.
 */
package com.galbedex.base.dao.json.bean;

import java.io.Serializable;

/**
 * A gold record: date text, message, amount and type (0 is income).
 */
public class PointHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dates;

    private String msg;

    private int gold;

    private String shareds;

    private int type;

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getGold() {
        return gold;
    }

    public String getShareds() {
        return shareds;
    }

    public int getType() {
        return type;
    }
}
