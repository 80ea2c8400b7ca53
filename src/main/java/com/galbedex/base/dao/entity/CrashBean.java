/*
 * Holds one crash report as an OrmLite row: the setters fill mode, scode, uid and content, and the
 * generated _id keys the row, so each saved report gets its own row.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A crash report waiting in db_crashbean until it is uploaded.
 */
@DatabaseTable(tableName = "db_crashbean")
public class CrashBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * generatedId lets the database assign the key on insert; the field stays 0 until then and has
     * no accessor here.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String mode;

    @DatabaseField
    private String scode;

    @DatabaseField
    private String uid;

    @DatabaseField
    private String content;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
