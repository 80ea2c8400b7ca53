/*
 * Read-only holder of three strings: title, tips and content. With no setters or constructor, any
 * field left unfilled stays null.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A section of a paid test reading.
 */
public class SmPayTestValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String tips;

    private String content;

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String getContent() {
        return content;
    }
}
