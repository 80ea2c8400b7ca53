package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The floating "god" picture for the desktop shrine: its URL and the local copy.
 */
public class FloatJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String godurl;

    private String godLocalImage;

    public String getGodurl() {
        return godurl;
    }

    public String getGodLocalImage() {
        return godLocalImage;
    }
}
