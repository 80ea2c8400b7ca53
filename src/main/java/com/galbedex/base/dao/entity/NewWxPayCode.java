/*
 * Carries the fields of a WeChat payment order as nine strings: app and merchant ids, a nonce, a
 * callback address, the order number, the client IP, a timestamp, the API key and the goods text.
 * Only body has a setter, so every other field keeps the value the instance was built with and
 * reads null until filled.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The server's order for a WeChat payment, from which WXPay signs the unified order.
 */
public class NewWxPayCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appid;

    private String mch_id;

    private String nonce_str;

    private String notify_url;

    private String out_trade_no;

    private String spbill_create_ip;

    private String timestamp;

    private String WX_API_KEY;

    private String body;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWX_API_KEY() {
        return WX_API_KEY;
    }

    public String getBody() {
        return body;
    }

    /**
     * The one mutable field, so a caller can replace the goods text on an existing order object.
     */
    public void setBody(String body) {
        this.body = body;
    }
}
