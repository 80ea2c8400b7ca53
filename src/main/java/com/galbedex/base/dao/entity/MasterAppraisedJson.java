/*
 * Carries one rating for display: the rater's name and picture, stname, the text, the level and
 * the time, all read-only.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A user's rating of a master: level, text and when (epoch milliseconds as text).
 */
public class MasterAppraisedJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;

    private String userhead;

    private String stname;

    private String maContent;

    /**
     * Integer rather than int, so an absent level comes back as null, and unboxing it into an int
     * then throws NullPointerException.
     */
    private Integer maLevel;

    private String createtime;

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getStname() {
        return stname;
    }

    public String getMaContent() {
        return maContent;
    }

    public Integer getMaLevel() {
        return maLevel;
    }

    public String getCreatetime() {
        return createtime;
    }
}
