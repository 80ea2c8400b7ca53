package com.galbedex.base.dao.json.bean;

import java.io.Serializable;

/**
 * A ranking tab (kind) with its list as JSON text.
 */
public class OverallSituation implements Serializable {
    private static final long serialVersionUID = 1L;

    private int kind;

    private String json;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
