/*
 * One fun-test question as received: examtopicid identifies it, number gives its position and
 * examTopicOptions holds its choices; all fields are read-only here.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a fun test, with its options.
 */
public class ExamTopic implements Serializable {
    private static final long serialVersionUID = 1L;

    private int examtopicid;

    private int number;

    private String content;

    /**
     * The getter returns this same list instance, so a change made by a caller alters this
     * question.
     */
    private List<ExamTopicOption> examTopicOptions;

    public int getExamtopicid() {
        return examtopicid;
    }

    public int getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public List<ExamTopicOption> getExamTopicOptions() {
        return examTopicOptions;
    }
}
