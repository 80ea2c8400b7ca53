package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A social topic page. The pages pass it on whole; none of its fields is read yet.
 */
public class SmSocialTopicJson implements Serializable {
    private static final long serialVersionUID = 1L;
}
