package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * One answer of a fun test or ring quiz as it is sent to the server.
 */
public class AnswerJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int examtopicid;

    private int topicnumber;

    private int optionnumber;

    private int examtopicoptionid;

    public AnswerJson(int examtopicid, int topicnumber, int optionnumber, int examtopicoptionid) {
        this.examtopicid = examtopicid;
        this.topicnumber = topicnumber;
        this.optionnumber = optionnumber;
        this.examtopicoptionid = examtopicoptionid;
    }
}
