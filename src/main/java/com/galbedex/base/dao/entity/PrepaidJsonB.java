/*
 * Describes one purchasable gold package. Only id, content, jinbi, jine and payway can be changed
 * after construction; the other fields are read-only. Numeric fields default to 0 and strings to
 * null when not filled.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A gold package: jinbi gold for jine yuan, with the pay ways allowed ("1,2,5") and any free gold
 * or activity attached.
 */
public class PrepaidJsonB implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String content;

    private int jinbi;

    /**
     * Whole yuan as an int, so a fractional price such as 9.9 cannot be held here.
     */
    private int jine;

    private int freejinbi;

    private String freegift;

    /**
     * Comma-separated codes; test for a code by splitting on commas, since a plain substring check
     * for "1" would also match inside a code such as "12".
     */
    private String payway;

    private String infourl;

    /**
     * A plain int with no named values here; like the other ints it reads 0 when not filled.
     */
    private int isac;

    private String actitle;

    private String acdes;

    private String actimes;

    /**
     * An int with no unit given in this class; 0 is also what it reads when unset, so 0 cannot be
     * told apart from missing.
     */
    private int countdown;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getJinbi() {
        return jinbi;
    }

    public void setJinbi(int jinbi) {
        this.jinbi = jinbi;
    }

    public int getJine() {
        return jine;
    }

    public void setJine(int jine) {
        this.jine = jine;
    }

    public int getFreejinbi() {
        return freejinbi;
    }

    public String getFreegift() {
        return freegift;
    }

    public String getPayway() {
        return payway;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public String getInfourl() {
        return infourl;
    }

    public int getIsac() {
        return isac;
    }

    public String getActitle() {
        return actitle;
    }

    public String getAcdes() {
        return acdes;
    }

    public String getActimes() {
        return actimes;
    }

    public int getCountdown() {
        return countdown;
    }
}
