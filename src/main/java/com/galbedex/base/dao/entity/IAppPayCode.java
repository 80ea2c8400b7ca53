/*
 * Holds the order number the server issued for one payment, together with the coupon returned with
 * it; both fields are read-only here.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The server's order for an iApppay payment.
 */
public class IAppPayCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String out_trade_no;

    private CouponJson couponjson;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public CouponJson getCouponjson() {
        return couponjson;
    }
}
