/*
 * Maps one row of the ORMLite table db_smmaintip, with one column per annotated field and only
 * getter and setter pairs. It has two integer identifiers: id, an ordinary column the caller sets,
 * and _id, the key ORMLite generates on insert.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form depends on the computed default.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "db_smmaintip")
public class Smmaintip implements Serializable{
    @DatabaseField
	private Integer id;
    
    @DatabaseField
	private String imgurl;
	
    @DatabaseField
	private String weburi;
	
    @DatabaseField
	private Integer kind;
    
    @DatabaseField(generatedId = true)
	private Integer _id;
    
    @DatabaseField
    private Integer status;
    
    @DatabaseField
    private String title;
    
    @DatabaseField
    private Integer mid;
    
    @DatabaseField
	private Integer questionid;
    
    @DatabaseField
	private String timgurl;
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getWeburi() {
		return weburi;
	}
	public void setWeburi(String weburi) {
		this.weburi = weburi;
	}
	public Integer getKind() {
		return kind;
	}
	public void setKind(Integer kind) {
		this.kind = kind;
	}
	/**
	 * Returns the boxed Integer, so it is null until ORMLite has inserted or loaded the row.
	 */
	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public Integer getMid() {
		return mid;
	}
	public void setMid(Integer mid) {
		this.mid = mid;
	}
	public Integer getQuestionid() {
		return questionid;
	}
	public void setQuestionid(Integer questionid) {
		this.questionid = questionid;
	}
	public String getTimgurl() {
		return timgurl;
	}
	public void setTimgurl(String timgurl) {
		this.timgurl = timgurl;
	}
    
   
}
