/*
 * Describes one paid test with ten read-only values; nothing in the class can change them after
 * construction.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A paid test of the shop: its pictures, text, price and counters.
 */
public class SmPayTest implements Serializable {
    private static final long serialVersionUID = 1L;

    private int paytypeid;

    private String title;

    private String content;

    private String banner;

    private String img;

    /**
     * A double, so amounts like 9.9 may be inexact; activityprice is separate text and must be
     * parsed before it can be compared with this.
     */
    private double price;

    private String activityprice;

    private String link;

    /**
     * hot and recent are boxed Integers; null means unset, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer hot;

    private Integer recent;

    public int getPaytypeid() {
        return paytypeid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBanner() {
        return banner;
    }

    public String getImg() {
        return img;
    }

    public double getPrice() {
        return price;
    }

    public String getActivityprice() {
        return activityprice;
    }

    public String getLink() {
        return link;
    }

    public Integer getHot() {
        return hot;
    }

    public Integer getRecent() {
        return recent;
    }
}
