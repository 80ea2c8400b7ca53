/*
 * Mutable holder of what one share shows, filled field by field through its setters before it is
 * handed on. isactivity is the only field without a setter. The picture can arrive as the imgurl
 * string, as an in-memory Bitmap, or as both. Nothing in this class decides which one takes
 * precedence.
 */
package com.galbedex.base.dao.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What a share shows: title, text, tips, link and picture (a URL or a drawn bitmap).
 * isactivity is the share's kind. The bitmap is never serialized.
 */
public class SmShare implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    private String tips;

    private String url;

    private String imgurl;

    private int isactivity;

    /**
     * Transient because Bitmap is not Serializable. After a serialize and restore round trip this
     * field is null, and only imgurl remains.
     */
    private transient Bitmap shareBitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getIsactivity() {
        return isactivity;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }
}
