/*
 * Holds an Alipay order as five strings plus an attached coupon object; with getters only, its
 * values stay as built and each reads null until filled.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The server's order for an Alipay payment.
 */
public class PayCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String out_trade_no;

    private String body;

    private String notify_url;

    private String seller_email;

    private String private_key;

    /**
     * Nested coupon data; null unless filled, so check before reading from it.
     */
    private CouponJson couponjson;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getBody() {
        return body;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getSeller_email() {
        return seller_email;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public CouponJson getCouponjson() {
        return couponjson;
    }
}
