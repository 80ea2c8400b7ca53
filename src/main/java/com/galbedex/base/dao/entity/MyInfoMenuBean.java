package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A row of the "me" page menu: mid identifies the entry, itemType picks the row layout (1, the
 * default, is the plain row; 3 is a spacer), redCorner is the unread badge.
 */
public class MyInfoMenuBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mid;

    private String title;

    private int iconRes;

    private String message;

    private int itemType = 1;

    private int redCorner;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getRedCorner() {
        return redCorner;
    }

    public void setRedCorner(int redCorner) {
        this.redCorner = redCorner;
    }
}
