package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The state of a master chat: its price and the price of upgrading it to the full service.
 */
public class QinceConversationJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mid;

    private String masterId;

    private int price;

    private int upprice;

    public String getMid() {
        return mid;
    }

    public String getMasterId() {
        return masterId;
    }

    public int getPrice() {
        return price;
    }

    public int getUpprice() {
        return upprice;
    }
}
