/*
 * Plain Serializable bean for one tarot card with no ORMLite annotations, so it is not mapped to a
 * table by itself. It only carries values through its getters and setters.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * 塔罗牌工具表
 */
@SuppressWarnings("serial")
public class Tarot implements Serializable{
    /**
     * 塔罗牌编号
     */
	private int tarotid;
    /**
     * 种类
     */
	private int kind;
    /***
     * 塔罗牌的图片地址
     */
	private String tarotimage;
    /**
     * 塔罗牌的名字
     */
	private String tarotname;
    /**
     * 同义词
     */
	private String relatedwords;
    /**
     * 星象
     */
	private String horoscope;
    /**
     * 释义
     */
	private String interpret;
    /**
     * 究竟意义
     */
	private String moral;
    /***
     * 创建表的时间
     */
	private String createtime;
    
	/**
	 * tarotid and kind are primitives and read as 0 until set, while the seven String fields stay
	 * null.
	 */
	public int getTarotid() {
		return tarotid;
	}
	public void setTarotid(int tarotid) {
		this.tarotid = tarotid;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	/**
	 * tarotimage holds an address string as given; nothing here loads or checks it.
	 */
	public String getTarotimage() {
		return tarotimage;
	}
	public void setTarotimage(String tarotimage) {
		this.tarotimage = tarotimage;
	}
	public String getTarotname() {
		return tarotname;
	}
	public void setTarotname(String tarotname) {
		this.tarotname = tarotname;
	}
	public String getRelatedwords() {
		return relatedwords;
	}
	public void setRelatedwords(String relatedwords) {
		this.relatedwords = relatedwords;
	}
	public String getHoroscope() {
		return horoscope;
	}
	public void setHoroscope(String horoscope) {
		this.horoscope = horoscope;
	}
	public String getInterpret() {
		return interpret;
	}
	public void setInterpret(String interpret) {
		this.interpret = interpret;
	}
	public String getMoral() {
		return moral;
	}
	public void setMoral(String moral) {
		this.moral = moral;
	}
	/**
	 * createtime is held as raw text; nothing here parses or checks its format.
	 */
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
