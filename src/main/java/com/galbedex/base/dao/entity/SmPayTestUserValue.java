/*
 * Holds one paid test order together with the birth details of the person it is for. The fields
 * have no setters and are not filled anywhere in this class, so the values come from however the
 * object is filled. Only status can be changed afterwards, through setStatus. The birth moment is
 * split into separate int fields (year, month, day, hour, minute), so a caller that needs one date
 * value must combine them itself.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A paid test order with the person it was made for; status 1 means paid.
 */
public class SmPayTestUserValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id and status are boxed Integers, so either can be null when left unset, while the int
     * fields then read 0.
     */
    private Integer id;

    private Integer status;

    private int typeid;

    private String typename;

    private String typeimg;

    private double price;

    private String username;

    private int sex;

    private int year;

    private int month;

    private int day;

    private int hour;

    private int minute;

    private String animals;

    private String thislife;

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * The only setter in the class, so status is the one value a caller can change after the
     * object is filled.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTypename() {
        return typename;
    }

    public String getTypeimg() {
        return typeimg;
    }

    public double getPrice() {
        return price;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getAnimals() {
        return animals;
    }

    public String getThislife() {
        return thislife;
    }
}
