/*
 * Plain holder that pairs a list of SocialJson in the field date with a list of SocialTopic in
 * top; nothing here is persisted.
 */
package com.galbedex.base.dao.entity;

import java.util.List;

public class SocialMainJson {
	/**
	 * 详情数据
	 */
	private List<SocialJson> date;
	/**
	 * 置顶话题
	 */
	private List<SocialTopic> top;
	
	public List<SocialTopic> getTop() {
		return top;
	}
	public void setTop(List<SocialTopic> top) {
		this.top = top;
	}
	public List<SocialJson> getDate() {
		return date;
	}
	public void setDate(List<SocialJson> date) {
		this.date = date;
	}
}
