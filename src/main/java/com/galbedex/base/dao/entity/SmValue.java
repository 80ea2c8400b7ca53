package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The changed values of the signed-in user. The pages pass it on whole; none of its fields is read yet.
 */
public class SmValue implements Serializable {
    private static final long serialVersionUID = 1L;
}
