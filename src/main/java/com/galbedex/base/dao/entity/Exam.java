package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A fun test: its id and its questions.
 */
public class Exam implements Serializable {
    private static final long serialVersionUID = 1L;

    private int examid;

    private List<ExamTopic> examTopics;

    public int getExamid() {
        return examid;
    }

    public List<ExamTopic> getExamTopics() {
        return examTopics;
    }
}
