package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of a social post (dynamics/replylist): the post itself and one page of its replies.
 */
public class SmSocialDetailJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private SocialJson social;

    private List<SmUserDynamicsReplyJson> replys;

    public SocialJson getSocial() {
        return social;
    }

    public List<SmUserDynamicsReplyJson> getReplys() {
        return replys;
    }
}
