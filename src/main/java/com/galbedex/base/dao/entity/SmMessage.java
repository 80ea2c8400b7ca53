/*
 * Keeps one message record; every field is read-only except status, the one value code can change,
 * as when a message is marked read.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A platform message: kind picks the page it opens, mid the item it is about, status 1 is read.
 */
public class SmMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private int kind;

    private int mid;

    private String title;

    private String tips;

    private String content;

    private String replyvoice;

    private String contenturl;

    /**
     * A long, so it can hold epoch values beyond the int range; the unit is not stated here.
     */
    private long createtime;

    /**
     * Reads 0 when missing, which is not 1, so an unset message counts as unread.
     */
    private int status;

    public int getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public int getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String getContent() {
        return content;
    }

    public String getReplyvoice() {
        return replyvoice;
    }

    public String getContenturl() {
        return contenturl;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
