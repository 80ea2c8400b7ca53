/*
 * Read-only holder of a partner test's display name, target link and image URL. None of them has a
 * setter, so an unset field stays null.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A partner test advertised under a ring quiz.
 */
public class SmThirdTest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String link;

    private String imgurl;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImgurl() {
        return imgurl;
    }
}
