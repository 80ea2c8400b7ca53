/*
 * Maps one reply onto db_smaskreplyjson through ORMLite and also carries two nested lists that are
 * not columns, so they are null on an object read back from the table. Every stored field has a
 * getter, but only czCount and isCz have setters, so those two are the only stored values code can
 * change on an existing object; _id has no accessor at all. The Integer ids may be null, while the
 * many int fields read 0 when unset.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A reply to a question as the server sends it, with its sub-replies. The scalar fields are the
 * columns of db_smaskreplyjson; displayedSubReplyJsons is the part of subAskReplyJsons a list
 * currently shows.
 */
@DatabaseTable(tableName = "db_smaskreplyjson")
public class SmAskReplyJson implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private Integer smAskReplyId;

    /**
     * Links the reply to its question by value only; no ORMLite foreign key is declared, so
     * nothing checks that the question exists.
     */
    @DatabaseField
    private Integer smAskQuestionId;

    @DatabaseField
    private Integer appuserId;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String userHeadUrl;

    @DatabaseField
    private int userKind;

    @DatabaseField
    private int kind;

    @DatabaseField
    private String replyDes;

    @DatabaseField
    private String replyTime;

    @DatabaseField
    private String imgUrl;

    @DatabaseField
    private String voiceUrl;

    @DatabaseField
    private int voiceLength;

    /**
     * One of the two stored fields with a setter; this class does not save itself, so writing the
     * changed value back to the table is left to the caller.
     */
    @DatabaseField
    private int czCount;

    @DatabaseField
    private int isCz;

    @DatabaseField
    private int isAccept;

    @DatabaseField
    private int istest;

    @DatabaseField
    private int toappuser;

    @DatabaseField
    private String touserName;

    @DatabaseField
    private String touserHeadUrl;

    /**
     * Stored as its own column, not derived from subAskReplyJsons, so it can differ from that
     * list's size, e.g. childcount 12 while only 3 sub-replies are held.
     */
    @DatabaseField
    private int childcount;

    /**
     * askTitle, askques, askuserhead and askusername keep question details on the reply row
     * itself; they are not linked to SmAskQuestionJson and nothing here refreshes them.
     */
    @DatabaseField
    private String askTitle;

    @DatabaseField
    private String askques;

    @DatabaseField
    private String askuserhead;

    @DatabaseField
    private String askusername;

    /**
     * Sub-replies use the same type, so nesting can go deeper and nothing here limits its depth;
     * not a column, so null after a database read.
     */
    private List<SmAskReplyJson> subAskReplyJsons;

    /**
     * Has a setter while subAskReplyJsons has none, so a list can show a subset, e.g. the first 2
     * of 10, by setting this and leaving the full list untouched.
     */
    private List<SmAskReplyJson> displayedSubReplyJsons;

    public Integer getSmAskReplyId() {
        return smAskReplyId;
    }

    public Integer getSmAskQuestionId() {
        return smAskQuestionId;
    }

    public Integer getAppuserId() {
        return appuserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public int getUserKind() {
        return userKind;
    }

    public int getKind() {
        return kind;
    }

    public String getReplyDes() {
        return replyDes;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public int getCzCount() {
        return czCount;
    }

    public void setCzCount(int czCount) {
        this.czCount = czCount;
    }

    public int getIsCz() {
        return isCz;
    }

    public void setIsCz(int isCz) {
        this.isCz = isCz;
    }

    public int getIsAccept() {
        return isAccept;
    }

    public int getIstest() {
        return istest;
    }

    public int getToappuser() {
        return toappuser;
    }

    public String getTouserName() {
        return touserName;
    }

    public String getTouserHeadUrl() {
        return touserHeadUrl;
    }

    public int getChildcount() {
        return childcount;
    }

    public String getAskTitle() {
        return askTitle;
    }

    public String getAskques() {
        return askques;
    }

    public String getAskuserhead() {
        return askuserhead;
    }

    public String getAskusername() {
        return askusername;
    }

    public List<SmAskReplyJson> getSubAskReplyJsons() {
        return subAskReplyJsons;
    }

    public List<SmAskReplyJson> getDisplayedSubReplyJsons() {
        return displayedSubReplyJsons;
    }

    public void setDisplayedSubReplyJsons(List<SmAskReplyJson> displayedSubReplyJsons) {
        this.displayedSubReplyJsons = displayedSubReplyJsons;
    }
}
