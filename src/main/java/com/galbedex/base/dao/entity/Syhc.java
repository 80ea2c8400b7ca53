/*
 * ORMLite row for db_syhc that pairs a table name with a text value in updateDate, which isKeep
 * also reads as a boolean.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "db_syhc")
public class Syhc implements Serializable {
	private static final long serialVersionUID = 622129002309216L;
	
    @DatabaseField(generatedId = true)
	private int _id;
	
    @DatabaseField
	private String tableName;
	
    @DatabaseField
	private String updateDate;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so null, "false" or any other text
	 * returns false.
	 */
	public boolean isKeep(){
		return updateDate != null ? Boolean.parseBoolean(updateDate) : false;
	}

}
