package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A star sign reading row of db_constellationresults. SmDbOpenHelper creates the table; no code reads or
 * writes its rows, so it holds only the generated key.
 */
@DatabaseTable(tableName = "db_constellationresults")
public class ConstellationResultS implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;
}
