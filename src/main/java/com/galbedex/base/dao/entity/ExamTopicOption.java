package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * An option of a fun test question. byname is its letter; jump, when set, is the next question.
 */
public class ExamTopicOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private int examtopicoptionid;

    private int examtopicid;

    private int number;

    private String byname;

    private String content;

    private String jump;

    public int getExamtopicoptionid() {
        return examtopicoptionid;
    }

    public int getExamtopicid() {
        return examtopicid;
    }

    public int getNumber() {
        return number;
    }

    public String getByname() {
        return byname;
    }

    public String getContent() {
        return content;
    }

    public String getJump() {
        return jump;
    }
}
