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

    public String getScode() {
        return scode;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }
}
