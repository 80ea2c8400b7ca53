/*
 * Read-only holder of one checked answer: the question title, the given result, the right result,
 * and two int flags, share and status. With no setters, unfilled strings stay null and the ints
 * read 0.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The checked answer of a ring quiz question; status 1 is right.
 */
public class SmRingReturnJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String result;

    private String rightresult;

    private int share;

    private int status;

    public String getTitle() {
        return title;
    }

    public String getResult() {
        return result;
    }

    public String getRightresult() {
        return rightresult;
    }

    public int getShare() {
        return share;
    }

    public int getStatus() {
        return status;
    }
}
