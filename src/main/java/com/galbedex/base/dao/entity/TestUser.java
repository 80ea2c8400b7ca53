/*
 * Maps one stored person record through ORMLite. Three ids coexist: id is the local row key the
 * database generates on insert, and it is separate from both appuserid and testuserid. The
 * editable details (owner, name, sex, birth time and place) have setters. testuserid and isdefault
 * have no setter, so they hold values only when the object is loaded or filled from outside.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A person a question is asked about (name, sex, birth time and place), kept in db_testuser
 * for the user appuserid. testuserid is the server's id, null until the server has saved it.
 */
@DatabaseTable(tableName = "db_testuser")
public class TestUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int appuserid;

    /**
     * Boxed Integer so a row can hold no server id at all; unboxing it without a null check
     * throws.
     */
    @DatabaseField
    private Integer testuserid;

    @DatabaseField
    private String realname;

    @DatabaseField
    private String sex;

    /**
     * The birth time is one free-form string, and this class does not check its format.
     */
    @DatabaseField
    private String birthtime;

    @DatabaseField
    private String birthaddress;

    /**
     * Boxed and without a setter, so this field stays null unless a loaded row or filled data
     * supplies it.
     */
    @DatabaseField
    private Integer isdefault;

    public int getId() {
        return id;
    }

    public int getAppuserid() {
        return appuserid;
    }

    public void setAppuserid(int appuserid) {
        this.appuserid = appuserid;
    }

    public Integer getTestuserid() {
        return testuserid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthtime() {
        return birthtime;
    }

    public void setBirthtime(String birthtime) {
        this.birthtime = birthtime;
    }

    public String getBirthaddress() {
        return birthaddress;
    }

    public void setBirthaddress(String birthaddress) {
        this.birthaddress = birthaddress;
    }

    public Integer getIsdefault() {
        return isdefault;
    }
}
