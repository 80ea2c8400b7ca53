/*
 * Holds one person's profile as plain fields with getters and setters. It carries no DatabaseTable
 * annotation, so it has no table of its own, and its columns exist only inside each subclass's
 * table. Every DatabaseField here becomes a column in every subclass table, so adding, renaming or
 * retyping a field changes all of those tables at once. The numeric counters are ints, so they
 * read 0 whenever a row or payload omits them.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A user's public profile, shared by the signed-in user (UserSystem) and the stored friends
 * (UserFriends). The annotated fields are columns in both tables; ORMLite and Gson read them from
 * this superclass.
 */
public class UserBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The local row key that ORMLite generates on insert, distinct from userId. An object built in
     * memory holds 0 here until it is created in the database. set_id lets a caller point an
     * update at a row that already exists.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * The account's own id. Because it is an int, a missing value reads 0 rather than null, so 0
     * cannot be told apart from absent.
     */
    @DatabaseField
    private int userId;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String userHeadUrl;

    @DatabaseField
    private String frameOfMind;

    /**
     * An int code; this class defines no meaning for the individual values.
     */
    @DatabaseField
    private int sex;

    /**
     * Stored as text, so comparing or sorting birthdays requires parsing them first.
     */
    @DatabaseField
    private String birthday;

    @DatabaseField
    private String city;

    @DatabaseField
    private String aim;

    /**
     * One string column, not a list, so several pictures have to be packed into this single value.
     */
    @DatabaseField
    private String photos;

    @DatabaseField
    private String impression;

    @DatabaseField
    private String constellation;

    @DatabaseField
    private String telephone;

    @DatabaseField
    private String loginName;

    @DatabaseField
    private int membershipLevel;

    @DatabaseField
    private int lookCount;

    @DatabaseField
    private String appraise;

    @DatabaseField
    private int fssl;

    @DatabaseField
    private int hssl;

    @DatabaseField
    private int constellationType;

    @DatabaseField
    private int askCountStatus1;

    @DatabaseField
    private int askCountStatus2;

    @DatabaseField
    private int replyCountkind1;

    @DatabaseField
    private int replyCountkind2;

    /**
     * appraiseType, userLevel, acceptCount, replyCount and askCount have getters but no setters.
     * They change only when a row is loaded or data is filled into the object.
     */
    @DatabaseField
    private int appraiseType;

    @DatabaseField
    private int userLevel;

    @DatabaseField
    private int acceptCount;

    @DatabaseField
    private int replyCount;

    @DatabaseField
    private int askCount;

    /**
     * The only field without DatabaseField, so it is never written to any table and reads 0 on an
     * object loaded from one. It is not transient, though, so it does survive Java serialization.
     */
    private int gxWme;

    public int get_id() {
        return _id;
    }

    /**
     * Overwrites the generated key. Giving it the value of an existing row makes a later update or
     * refresh act on that row.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getFrameOfMind() {
        return frameOfMind;
    }

    public void setFrameOfMind(String frameOfMind) {
        this.frameOfMind = frameOfMind;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAim() {
        return aim;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getImpression() {
        return impression;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(int membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    public int getLookCount() {
        return lookCount;
    }

    public void setLookCount(int lookCount) {
        this.lookCount = lookCount;
    }

    public String getAppraise() {
        return appraise;
    }

    public void setAppraise(String appraise) {
        this.appraise = appraise;
    }

    public int getFssl() {
        return fssl;
    }

    public void setFssl(int fssl) {
        this.fssl = fssl;
    }

    public int getHssl() {
        return hssl;
    }

    public void setHssl(int hssl) {
        this.hssl = hssl;
    }

    public int getConstellationType() {
        return constellationType;
    }

    public void setConstellationType(int constellationType) {
        this.constellationType = constellationType;
    }

    public int getAskCountStatus1() {
        return askCountStatus1;
    }

    public void setAskCountStatus1(int askCountStatus1) {
        this.askCountStatus1 = askCountStatus1;
    }

    public int getAskCountStatus2() {
        return askCountStatus2;
    }

    public void setAskCountStatus2(int askCountStatus2) {
        this.askCountStatus2 = askCountStatus2;
    }

    public int getReplyCountkind1() {
        return replyCountkind1;
    }

    public void setReplyCountkind1(int replyCountkind1) {
        this.replyCountkind1 = replyCountkind1;
    }

    public int getReplyCountkind2() {
        return replyCountkind2;
    }

    public void setReplyCountkind2(int replyCountkind2) {
        this.replyCountkind2 = replyCountkind2;
    }

    public int getAppraiseType() {
        return appraiseType;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getAcceptCount() {
        return acceptCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getAskCount() {
        return askCount;
    }

    public int getGxWme() {
        return gxWme;
    }

    public void setGxWme(int gxWme) {
        this.gxWme = gxWme;
    }
}
