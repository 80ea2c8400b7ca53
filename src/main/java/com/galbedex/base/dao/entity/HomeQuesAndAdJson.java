package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The home page data: top banners, questions and question types. The server sends each part as
 * a JSON string (top, list, questype); SmDataProvider parses them into the three lists.
 */
public class HomeQuesAndAdJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String top;

    private String list;

    private String questype;

    private List<Smmaintip> topList;

    private List<SmAskQuestionJson> quesList;

    private List<MainAskTypeJson> askTypeList;

    public String getTop() {
        return top;
    }

    public String getList() {
        return list;
    }

    public String getQuestype() {
        return questype;
    }

    public List<Smmaintip> getTopList() {
        return topList;
    }

    public void setTopList(List<Smmaintip> topList) {
        this.topList = topList;
    }

    public List<SmAskQuestionJson> getQuesList() {
        return quesList;
    }

    public void setQuesList(List<SmAskQuestionJson> quesList) {
        this.quesList = quesList;
    }

    public List<MainAskTypeJson> getAskTypeList() {
        return askTypeList;
    }

    public void setAskTypeList(List<MainAskTypeJson> askTypeList) {
        this.askTypeList = askTypeList;
    }
}
