package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The result text of a finished fun test.
 */
public class ExamResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }
}
