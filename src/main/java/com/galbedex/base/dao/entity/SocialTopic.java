/*
 * Read-only holder of a pinned topic's title and image URL. Both stay null if left unfilled.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A pinned topic of the social feed.
 */
public class SocialTopic implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String imgurl;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
