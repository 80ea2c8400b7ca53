package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A personal fortune reading: the name and sex it was made for, the index and the text.
 */
public class CustomFortuneJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String firstname;

    private String sex;

    private String allindex;

    private String context;

    private String createtime;

    private String overallfortune;

    public String getFirstname() {
        return firstname;
    }

    public String getSex() {
        return sex;
    }

    public String getAllindex() {
        return allindex;
    }

    public String getContext() {
        return context;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOverallfortune() {
        return overallfortune;
    }
}
