/*
 * Stores one unsent reply as a local table row through ORMLite: each annotated field becomes a
 * column and _id is assigned by the database on insert. Every persisted field has a getter and
 * setter except _id, which has neither, so code outside cannot read a draft's key through this
 * class. The user id and type are Integer and may be null, while stId, parentsId and toappuser are
 * ints that read 0 when not set.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reply draft the user has not sent yet, kept in the ReplyTempBean table: the target
 * question (stId), the reply it answers (parentsId, 0 for a new floor) and its author
 * (toappuser).
 */
@DatabaseTable(tableName = "ReplyTempBean")
public class ReplyTempBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * generatedId makes the database fill this on insert; a new object leaves it at 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private Integer appUserId;

    @DatabaseField
    private Integer appUserType;

    @DatabaseField
    private int stId;

    @DatabaseField
    private int parentsId;

    @DatabaseField
    private int toappuser;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String content;

    /**
     * Creation time kept as text; ordering drafts by it compares strings, so the stored format
     * decides whether that order is chronological.
     */
    @DatabaseField
    private String creattime;

    public Integer getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(Integer appUserId) {
        this.appUserId = appUserId;
    }

    public Integer getAppUserType() {
        return appUserType;
    }

    public void setAppUserType(Integer appUserType) {
        this.appUserType = appUserType;
    }

    public int getStId() {
        return stId;
    }

    public void setStId(int stId) {
        this.stId = stId;
    }

    public int getParentsId() {
        return parentsId;
    }

    public void setParentsId(int parentsId) {
        this.parentsId = parentsId;
    }

    public int getToappuser() {
        return toappuser;
    }

    public void setToappuser(int toappuser) {
        this.toappuser = toappuser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }
}
