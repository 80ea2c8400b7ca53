package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A social topic page (dynamics/worddetail): the topic's title, image and description, and one
 * page of the posts tagged with it.
 */
public class SmSocialTopicJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String imgurl;

    private String content;

    private List<SocialJson> list;

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getContent() {
        return content;
    }

    public List<SocialJson> getList() {
        return list;
    }
}
