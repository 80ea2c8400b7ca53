/*
 * Read-only holder of one reply: its own id, the id of the post it belongs to, sender and
 * recipient ids with their display names, the text, and the creation time as a raw string.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A reply in a social post: from fid (fusername) to tid (tusername) in post did.
 */
public class SmUserDynamicsReplyJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private int did;

    /**
     * fid is the only boxed id, so it alone can be null when absent; id, did and tid read 0
     * instead.
     */
    private Integer fid;

    private int tid;

    private String fusername;

    private String tusername;

    private String content;

    private String createtime;

    public int getId() {
        return id;
    }

    public int getDid() {
        return did;
    }

    public Integer getFid() {
        return fid;
    }

    public int getTid() {
        return tid;
    }

    public String getFusername() {
        return fusername;
    }

    public String getTusername() {
        return tusername;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
