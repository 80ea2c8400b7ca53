package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A question type shown on the home page and the ask page, with its small and big pictures.
 */
public class MainAskTypeJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int smaskquestiontypeid;

    private String smaskquestiontypename;

    private String description;

    private String simg;

    private String bimg;

    public int getSmaskquestiontypeid() {
        return smaskquestiontypeid;
    }

    public String getSmaskquestiontypename() {
        return smaskquestiontypename;
    }

    public String getDescription() {
        return description;
    }

    public String getSimg() {
        return simg;
    }

    public String getBimg() {
        return bimg;
    }
}
