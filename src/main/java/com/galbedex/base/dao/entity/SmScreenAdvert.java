package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The launch-screen advert, stored in db_smscreenadvert once its image is downloaded to
 * localUrl. time is how long it shows, 0 for the default.
 */
@DatabaseTable(tableName = "db_smscreenadvert")
public class SmScreenAdvert implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String imgurl;

    @DatabaseField
    private String weburl;

    @DatabaseField
    private String title;

    @DatabaseField
    private String localUrl;

    @DatabaseField
    private int time;

    public String getImgurl() {
        return imgurl;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getTime() {
        return time;
    }
}
