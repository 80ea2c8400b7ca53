package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A headline of the news list. The pages pass it on whole; none of its fields is read yet.
 */
public class ZixunToutiaoJson implements Serializable {
    private static final long serialVersionUID = 1L;
}
