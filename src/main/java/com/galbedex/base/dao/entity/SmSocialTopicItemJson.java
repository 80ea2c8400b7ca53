/*
 * Read-only holder of one topic's title, image URL and description text. With no setters or
 * constructor, any field left unfilled stays null.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A topic of the social topic list.
 */
public class SmSocialTopicItemJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String imgurl;

    private String content;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getContent() {
        return content;
    }
}
