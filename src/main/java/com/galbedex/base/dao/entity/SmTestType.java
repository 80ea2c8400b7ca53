/*
 * Maps one row of the ORMLite table db_smtesttype, with each annotated field stored as a column
 * named after it and a plain getter and setter for each. ORMLite fills _id when the row is
 * inserted; callers copy in the other columns. Primitive int fields read as 0 when never set,
 * while the boxed Integer, Short, Double and String fields stay null and are stored as NULL.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * removing a field changes it for serialized instances.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "db_smtesttype")
public class SmTestType implements Serializable{
    @DatabaseField
    private int typeid;

    @DatabaseField
    private int popularity;
    
    @DatabaseField
	private int w_popularity;

	@DatabaseField
	private Integer needpoint;

	@DatabaseField
	private Short pageid;

	@DatabaseField
	private Short valuetype;

	@DatabaseField
	private String voiceurl;

	@DatabaseField
	private String msg;

	@DatabaseField
	private String bagimgurl;

	@DatabaseField
	private Integer sortby;

	@DatabaseField
	private String pagemodel;

	@DatabaseField
	private Integer fatherid;

	@DatabaseField
	private Double versioncode;

	@DatabaseField
	private String banner;

	/**
	 * Generated key: unset before insertion and assigned by ORMLite on create. It is separate from
	 * typeid and smSelfTestingId, which callers set.
	 */
	@DatabaseField(generatedId = true)
	private Integer _id;

	@DatabaseField
	private Integer istop;

	@DatabaseField
	private String linkurl;
	
	@DatabaseField
	private String imgUrl;

    @DatabaseField
    private int smSelfTestingId;

    @DatabaseField
    private String selfTestingName;

	public int getSmSelfTestingId() {
		return smSelfTestingId;
	}

	public void setSmSelfTestingId(int smSelfTestingId) {
		this.smSelfTestingId = smSelfTestingId;
	}

	public String getSelfTestingName() {
		return selfTestingName;
	}

	public void setSelfTestingName(String selfTestingName) {
		this.selfTestingName = selfTestingName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getW_popularity() {
		return w_popularity;
	}

	public void setW_popularity(int w_popularity) {
		this.w_popularity = w_popularity;
	}

    public Integer getNeedpoint() {
		return needpoint;
	}

	public void setNeedpoint(Integer needpoint) {
		this.needpoint = needpoint;
	}

	public Short getPageid() {
		return pageid;
	}

	public void setPageid(Short pageid) {
		this.pageid = pageid;
	}

	public Short getValuetype() {
		return valuetype;
	}

	public void setValuetype(Short valuetype) {
		this.valuetype = valuetype;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBagimgurl() {
		return bagimgurl;
	}

	public void setBagimgurl(String bagimgurl) {
		this.bagimgurl = bagimgurl;
	}

	public Integer getSortby() {
        return sortby;
    }

    public void setSortby(Integer sortby) {
        this.sortby = sortby;
    }

	public String getPagemodel() {
		return pagemodel;
	}

	public void setPagemodel(String pagemodel) {
		this.pagemodel = pagemodel;
	}

	public Integer getFatherid() {
		return fatherid;
	}

	public void setFatherid(Integer fatherid) {
		this.fatherid = fatherid;
	}

	public Double getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(Double versioncode) {
		this.versioncode = versioncode;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public Integer getIstop() {
		return istop;
	}

	public void setIstop(Integer istop) {
		this.istop = istop;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	/**
	 * Unboxes _id, so it needs an instance that has been saved or loaded; on a fresh object _id is
	 * null and the unboxing throws NullPointerException.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
