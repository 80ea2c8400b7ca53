/*
 * Read-only carrier of the fields a WeChat payment request needs, plus a coupon object. None of
 * the fields has a setter, so the values come only from how the object is filled. Every payment
 * field, timestamp included, is a String, so the values can be passed on without conversion.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A WeChat prepay order as the server signs it, ready for PayReq.
 */
public class WxPayEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appid;

    private String partnerid;

    private String prepayid;

    private String package_sm;

    private String noncestr;

    private String timestamp;

    private String sign;

    private CouponJson couponjson;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_sm() {
        return package_sm;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public CouponJson getCouponjson() {
        return couponjson;
    }
}
