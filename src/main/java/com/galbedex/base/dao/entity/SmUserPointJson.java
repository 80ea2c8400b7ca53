/*
 * Read-only holder of one points history line. amount and createtime are raw strings, so summing
 * amounts or ordering by date requires parsing them first.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A line of the points history.
 */
public class SmUserPointJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;

    private String amount;

    private String createtime;

    public String getContent() {
        return content;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreatetime() {
        return createtime;
    }
}
