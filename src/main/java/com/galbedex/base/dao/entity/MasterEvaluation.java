/*
 * A mutable holder for one rating: callers set the question, master, reply and replier ids, the
 * level, the text and isDefault, then pass the filled object on. Every field is a primitive or a
 * String, so a number left unset reads as 0 and the text as null.
 */
package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * A rating of a master's accepted reply, sent with addMasterAppraise. isDefault -1 marks the
 * automatic five-star rating.
 */
public class MasterEvaluation implements Serializable {
    private static final long serialVersionUID = 1L;

    private int smAskQuestionId;

    private int master_UserId;

    private int reply_id;

    private int reply_userId;

    /**
     * There is no range check here; whatever level is set is kept as given.
     */
    private int ma_level;

    private String ma_content;

    /**
     * Stays 0 unless it is set; only the value -1 has a stated meaning.
     */
    private int isDefault;

    public int getSmAskQuestionId() {
        return smAskQuestionId;
    }

    public void setSmAskQuestionId(int smAskQuestionId) {
        this.smAskQuestionId = smAskQuestionId;
    }

    public int getMaster_UserId() {
        return master_UserId;
    }

    public void setMaster_UserId(int master_UserId) {
        this.master_UserId = master_UserId;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getReply_userId() {
        return reply_userId;
    }

    public void setReply_userId(int reply_userId) {
        this.reply_userId = reply_userId;
    }

    public int getMa_level() {
        return ma_level;
    }

    public void setMa_level(int ma_level) {
        this.ma_level = ma_level;
    }

    public String getMa_content() {
        return ma_content;
    }

    public void setMa_content(String ma_content) {
        this.ma_content = ma_content;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
