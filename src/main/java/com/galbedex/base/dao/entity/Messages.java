package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A push message kept in db_messages for the user whose id is myUserId.
 */
@DatabaseTable(tableName = "db_messages")
public class Messages implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private int myUserId;
}
