package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The floating "god" picture for the desktop shrine: the shrine's page (godurl), the picture on
 * the server (godimg) and its local copy.
 */
public class FloatJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String godurl;

    private String godimg;

    private String godLocalImage;

    public String getGodurl() {
        return godurl;
    }

    public String getGodimg() {
        return godimg;
    }

    public String getGodLocalImage() {
        return godLocalImage;
    }

    public void setGodLocalImage(String godLocalImage) {
        this.godLocalImage = godLocalImage;
    }
}
