/*
 * Groups the deposit page's header texts with its list of PrepaidJsonB packages; all six fields
 * are read-only here.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The gold deposit page: packages (list), exchange rate, descriptions and the activity banner.
 */
public class PrepaidJsonA implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityimg;

    private String gotopage;

    /**
     * The exchange rate is kept as text, not a number, so any arithmetic on it needs parsing
     * first.
     */
    private String huilv;

    private String description1;

    private String description2;

    /**
     * Null until filled rather than an empty list; check before iterating.
     */
    private List<PrepaidJsonB> list;

    public String getActivityimg() {
        return activityimg;
    }

    public String getGotopage() {
        return gotopage;
    }

    public String getHuilv() {
        return huilv;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public List<PrepaidJsonB> getList() {
        return list;
    }
}
