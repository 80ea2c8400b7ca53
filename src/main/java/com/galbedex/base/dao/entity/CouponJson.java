package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The coupon the server attaches to a paid order; the pages only check that one came back.
 */
public class CouponJson implements Serializable {
    private static final long serialVersionUID = 1L;
}
