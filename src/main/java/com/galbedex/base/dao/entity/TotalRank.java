/*
 * Serializable bean for one ranking entry: a user id, name, points, profile text, avatar, answer
 * counts, rating, price, level, and online and trial flags. None of its fields carry ORMLite
 * annotations, so it is not mapped to a table here.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared and no warning is suppressed, so Java computes the identifier
 * from the class shape.
 */
public class TotalRank  implements Serializable{
	/**
	 * 这个没有做表存储
	 */
	private Integer appuserId;
	
	/**
	 * 用户名
	 */
	private String firstname;
	
	/**
	 * 积分
	 */
	private Long totalPoints;
	
	/**
	 * 简介
	 */
	private String frameOfMind;
	
	/**
	 * 头像
	 */
	private String userHeadUrl;
	
	/**
	 * 解答数
	 */
	private Integer cnts;
	
	/**
	 * 好评率
	 */
	private String goodOdds;
	
	/**
	 * 每次的价格
	 */
	private double qc_price;
	
	/**
	 * 等级
	 */
	private Integer mlevel;
	
	/**
	 * 回答问题数据
	 */
	private Integer answercount;
	
	/**
	 * 是否在线
	 */
	private int online;
	
	/**
	 * 是否有免费试听
	 */
	private int trial;
	
	/**
	 * 试听语音
	 */
	private String trialimg;

	/**
	 * online and trial are plain ints that read as 0 until set; nothing here limits them to
	 * particular values.
	 */
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getTrial() {
		return trial;
	}

	public void setTrial(int trial) {
		this.trial = trial;
	}

	public Integer getAppuserId() {
		return appuserId;
	}

	/**
	 * The parameter is spelled appuseId but writes the appuserId field.
	 */
	public void setAppuserId(Integer appuseId) {
		this.appuserId = appuseId;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public Long getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(Long totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getFrameOfMind() {
		return frameOfMind;
	}

	public void setFrameOfMind(String frameOfMind) {
		this.frameOfMind = frameOfMind;
	}

	public Integer getCnts() {
		return cnts;
	}

	public void setCnts(Integer cnts) {
		this.cnts = cnts;
	}

	public String getGoodOdds() {
		return goodOdds;
	}

	public void setGoodOdds(String goodOdds) {
		this.goodOdds = goodOdds;
	}

	/**
	 * qc_price is a primitive double, 0.0 when unset, while goodOdds is kept as text rather than a
	 * number.
	 */
	public double getQc_price() {
		return qc_price;
	}

	public void setQc_price(double qc_price) {
		this.qc_price = qc_price;
	}

	public Integer getMlevel() {
		return mlevel;
	}

	public void setMlevel(Integer mlevel) {
		this.mlevel = mlevel;
	}

	public Integer getAnswercount() {
		return answercount;
	}

	public void setAnswercount(Integer answercount) {
		this.answercount = answercount;
	}

	public String getTrialimg() {
		return trialimg;
	}

	public void setTrialimg(String trialimg) {
		this.trialimg = trialimg;
	}


}
