package com.galbedex.base.dao.entity;

/**
 * The server's envelope: code 1 with the answer in content, or code 0 with the reason.
 */
public class ReturnJson {
    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
