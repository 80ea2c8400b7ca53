/*
 * ORMLite row for db_tarotparaphrase describing one card's name, related words, horoscope and
 * meanings, with separate text for the upright and reversed positions. The generated _id is the
 * table key; tarotNo is an ordinary column without a unique constraint, so two rows can share a
 * card number.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 塔罗牌释义的实体类
 */
@DatabaseTable(tableName = "db_tarotparaphrase")
public class TarotParaphrase implements Serializable {
	/**
	 * A fixed serialVersionUID, so adding fields does not by itself change the stream identifier.
	 */
	private static final long serialVersionUID = 6861758535291782303L;
	@DatabaseField(generatedId = true)
	private int _id;
	/** 塔罗牌的编号 */
	@DatabaseField
	private int tarotNo;
	/** 塔罗牌的名字 */
	@DatabaseField
	private String tarotName;
	/** 同义词 */
	@DatabaseField
	private String relatedWords;
	/** 星象 */
	@DatabaseField
	private String horoscope;
	/** 释义 */
	@DatabaseField
	private String interpret;
	/** 正位时的释义 */
	@DatabaseField
	private String upright;
	/** 逆位时的释义 */
	@DatabaseField
	private String reversed;

	/**
	 * ORMLite assigns this when the row is inserted; it is 0 on a new object.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getTarotNo() {
		return tarotNo;
	}

	public void setTarotNo(int tarotNo) {
		this.tarotNo = tarotNo;
	}

	public String getTarotName() {
		return tarotName;
	}

	public void setTarotName(String tarotName) {
		this.tarotName = tarotName;
	}

	public String getRelatedWords() {
		return relatedWords;
	}

	public void setRelatedWords(String relatedWords) {
		this.relatedWords = relatedWords;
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

	public String getUpright() {
		return upright;
	}

	public void setUpright(String upright) {
		this.upright = upright;
	}

	public String getReversed() {
		return reversed;
	}

	public void setReversed(String reversed) {
		this.reversed = reversed;
	}

}
