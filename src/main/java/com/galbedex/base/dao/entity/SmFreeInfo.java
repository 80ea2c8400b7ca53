package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A recommended free test of the free-test page. The pages pass it on whole; none of its fields is read yet.
 */
public class SmFreeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;

    private String content;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }
}
