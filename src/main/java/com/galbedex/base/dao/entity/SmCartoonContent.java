package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A page of a cartoon. The pages pass it on whole; none of its fields is read yet.
 */
public class SmCartoonContent implements Serializable {
    private static final long serialVersionUID = 1L;
}
