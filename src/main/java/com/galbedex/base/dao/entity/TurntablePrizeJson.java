/*
 * ORMLite row for the table TurntablePrizeJson describing one prize: its id, name, remark, display
 * percentage, sort order, count and type, with plain accessors.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TurntablePrizeJson")
public class TurntablePrizeJson implements Serializable  {
	
	/**
	 * Matches the field name disPlayPercent, which ORMLite uses as the column name by default, so
	 * queries can name that column through this constant; renaming the field means changing both.
	 */
	public static final String DISPLAY_PERCENT_FIELD_NAME = "disPlayPercent";
	
	private static final long serialVersionUID = -5806681783914228056L;
	/**
	 * Generated key that ORMLite fills in on insert; it is independent of prizeid, which callers
	 * set.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int prizeid;
	@DatabaseField
	private String prizename;
	@DatabaseField
	private int remark;
	@DatabaseField
	private int disPlayPercent;
	@DatabaseField
	private int sort;
	
	@DatabaseField
	private int prizecount;
	@DatabaseField
	private int prizetype;
	public int getPrizeid() {
		return prizeid;
	}
	public void setPrizeid(int prizeid) {
		
		this.prizeid = prizeid;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort=sort;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPrizename() {
		return prizename;
	}
	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}
	public int getRemark() {
		return remark;
	}
	public void setRemark(int remark) {
		this.remark = remark;
	}
	public int getDisPlayPercent() {
		return disPlayPercent;
	}
	public void setDisPlayPercent(int disPlayPercent) {
		this.disPlayPercent = disPlayPercent;
	}
	public int getPrizecount() {
		return prizecount;
	}
	public void setPrizecount(int prizecount) {
		this.prizecount = prizecount;
	}
	public int getPrizetype() {
		return prizetype;
	}
	public void setPrizetype(int prizetype) {
		this.prizetype = prizetype;
	}
	
}
