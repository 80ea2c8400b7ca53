package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The detail of a social post. The pages pass it on whole; none of its fields is read yet.
 */
public class SmSocialDetailJson implements Serializable {
    private static final long serialVersionUID = 1L;
}
