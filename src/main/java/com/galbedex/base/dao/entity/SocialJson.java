/*
 * Read-only holder of one feed post: the author's name and avatar, the text, tag and creation
 * time, three engagement counters, and optional media. With no setters, missing strings stay null
 * and missing counters read 0.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A post of the social feed.
 */
public class SocialJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String username;

    private String userhead;

    private String content;

    private String tag;

    private String createtime;

    private int likecount;

    private int replycount;

    private int sharecount;

    /**
     * photourls is a single String, not a list, and this class defines no format for holding
     * several URLs in it.
     */
    private String photourls;

    private String videourl;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getLikecount() {
        return likecount;
    }

    public int getReplycount() {
        return replycount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public String getPhotourls() {
        return photourls;
    }

    public String getVideourl() {
        return videourl;
    }
}
