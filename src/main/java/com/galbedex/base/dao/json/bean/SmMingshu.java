/*
 * Carries the personal details sent for a reading as a serializable bean, with a plain getter and
 * setter for each of its seven fields. It does no checks or conversions, so callers must pass
 * values already in the form the receiver expects.
 */
package com.galbedex.base.dao.json.bean;

import java.io.Serializable;

/**
 * The personal data sent for a destiny book reading.
 */
public class SmMingshu implements Serializable {
    /**
     * Java serialization compares this value when reading an object back, so it only matches as
     * long as the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String username;

    /**
     * A bare int; this class defines no meaning or range for its values.
     */
    private int sex;

    /**
     * Kept as text; no date format is enforced or parsed here.
     */
    private String birthday;

    private String address;

    private String place;

    private String qq;

    private String phone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
