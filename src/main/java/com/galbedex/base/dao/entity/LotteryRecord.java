package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A turntable lottery record row of db_lotteryrecord. SmDbOpenHelper creates the table; no code reads or
 * writes its rows, so it holds only the generated key.
 */
@DatabaseTable(tableName = "db_lotteryrecord")
public class LotteryRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;
}
