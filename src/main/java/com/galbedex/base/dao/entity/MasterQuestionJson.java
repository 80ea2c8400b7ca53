/*
 * A read-only view of one master booking order: every field has only a getter except status, the
 * one field code can change after the object is built. Ids and numbers are ints and the three
 * ratings are doubles, all defaulting to 0 when absent. Times, sex, price and ordergold are kept
 * as text exactly as sent.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The detail of a master booking order as the order page shows it. price is text such as "￥30";
 * jllv, zqlv and hylv are the three ratings.
 */
public class MasterQuestionJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private int uid;

    /**
     * uid and masteruid are ints, so a missing id reads as 0 and cannot be told apart from a real
     * 0.
     */
    private int masteruid;

    private int stid;

    private String orderid;

    private int status;

    private String orderstatus;

    private int isassess;

    /**
     * Kept as a String, unlike the Date in MasterQuestion, so it must be parsed before any date
     * arithmetic.
     */
    private String createtime;

    private String askusername;

    private String mastername;

    private String masterhead;

    private String userheadurl;

    private String mastertype;

    private String username;

    private String sex;

    private String birthday;

    private String addr;

    private String content;

    private String quesphotos;

    /**
     * Being text, price is shown as it is; arithmetic needs it parsed first, for example stripping
     * the currency sign from "￥30" leaves 30.
     */
    private String price;

    private String ordergold;

    /**
     * The ratings are doubles, so a fractional value such as 4.5 is kept whole.
     */
    private double jllv;

    private double zqlv;

    private double hylv;

    private String photos;

    private String macontent;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getMasteruid() {
        return masteruid;
    }

    public int getStid() {
        return stid;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public int getIsassess() {
        return isassess;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getAskusername() {
        return askusername;
    }

    public String getMastername() {
        return mastername;
    }

    public String getMasterhead() {
        return masterhead;
    }

    public String getUserheadurl() {
        return userheadurl;
    }

    public String getMastertype() {
        return mastertype;
    }

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddr() {
        return addr;
    }

    public String getContent() {
        return content;
    }

    public String getQuesphotos() {
        return quesphotos;
    }

    public String getPrice() {
        return price;
    }

    public String getOrdergold() {
        return ordergold;
    }

    public double getJllv() {
        return jllv;
    }

    public double getZqlv() {
        return zqlv;
    }

    public double getHylv() {
        return hylv;
    }

    public String getPhotos() {
        return photos;
    }

    public String getMacontent() {
        return macontent;
    }
}
