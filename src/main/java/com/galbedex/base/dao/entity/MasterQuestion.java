/*
 * Filled step by step through its setters while a booking is built. id, mUserid, price and
 * isassess are Integer, so they can be absent as null, while userid, stid, sex and status are int
 * and default to 0. id, bgcolor, askusername, createtime and isassess have only getters, and
 * phonenum and masterheadurl only setters, so this class only reads the first group and only
 * writes the second.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A booking with a master: what the user asks (type, price, personal data) and, once placed, the
 * order, its status and whether it has been rated.
 */
public class MasterQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Integer with no setter: on a locally built object it stays null, and unboxing it before a
     * value is present throws NullPointerException.
     */
    private Integer id;

    private int userid;

    private Integer mUserid;

    private int stid;

    /**
     * Integer, so getPrice can return null; check it before doing arithmetic.
     */
    private Integer price;

    private String typeimg;

    private String typename;

    private String bgcolor;

    private int sex;

    private String birthday;

    private String incunabulum;

    private String username;

    private String askusername;

    private String content;

    private String phonenum;

    private String photos;

    /**
     * int, so an order with no status set reads as 0.
     */
    private int status;

    private String orderid;

    private String masterheadurl;

    private String mastername;

    /**
     * A java.util.Date rather than text; getCreatetime returns the held instance, so changing that
     * Date changes this object.
     */
    private Date createtime;

    /**
     * Integer with no setter, so an unset value is null rather than 0.
     */
    private Integer isassess;

    public Integer getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public Integer getmUserid() {
        return mUserid;
    }

    public void setmUserid(Integer mUserid) {
        this.mUserid = mUserid;
    }

    public int getStid() {
        return stid;
    }

    public void setStid(int stid) {
        this.stid = stid;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getTypeimg() {
        return typeimg;
    }

    public void setTypeimg(String typeimg) {
        this.typeimg = typeimg;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIncunabulum() {
        return incunabulum;
    }

    public void setIncunabulum(String incunabulum) {
        this.incunabulum = incunabulum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAskusername() {
        return askusername;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setMasterheadurl(String masterheadurl) {
        this.masterheadurl = masterheadurl;
    }

    public String getMastername() {
        return mastername;
    }

    public void setMastername(String mastername) {
        this.mastername = mastername;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public Integer getIsassess() {
        return isassess;
    }
}
