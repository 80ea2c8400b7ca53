/*
 * Holds one master service as nine read-only values; with no setters, a service object keeps what
 * it was built with.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A service a master offers: title, price in gold, pictures and how many have booked it.
 */
public class SmMasterType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int stid;

    private String title;

    /**
     * Whole gold as an int, while pristr holds a separate text form; nothing here keeps the two in
     * step.
     */
    private int price;

    private String pristr;

    private String content;

    private int count;

    private String imgurl;

    private String bigimg;

    /**
     * A colour as text; its format is not checked here, so parsing it can fail on bad input.
     */
    private String bgcolor;

    public int getStid() {
        return stid;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public String getPristr() {
        return pristr;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBigimg() {
        return bigimg;
    }

    public String getBgcolor() {
        return bgcolor;
    }
}
