package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A memo row of db_memoryjson. SmDbOpenHelper creates the table; no code reads or
 * writes its rows, so it holds only the generated key.
 */
@DatabaseTable(tableName = "db_memoryjson")
public class MemoryJson implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;
}
