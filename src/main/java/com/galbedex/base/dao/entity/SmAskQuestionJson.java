/*
 * Serves both as an ORMLite row of db_smaskquestionjson and as an in-memory object: fields marked
 * @DatabaseField become columns, while the unannotated fields from sharecontent down are never
 * stored, so an object read back from the table has them at their defaults (null, 0 or a null
 * list). Boxed Integer, Short and Long columns can hold null, while int and float ones read 0 when
 * unset. Stored fields have both getter and setter; of the unstored ones only sharecontent,
 * czCount, isCz and smAskReplyJsons can be changed, the rest are read-only.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A question, test or article as the server sends it; local copies (drafts with kind -1,
 * favourites by dataType) live in db_smaskquestionjson. The columns follow
 * SmAskQuestionJsonDaoImpl.SELECT_ALL_SQL; the fields after them come from the server only.
 */
@DatabaseTable(tableName = "db_smaskquestionjson")
public class SmAskQuestionJson implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Local key filled by the database on insert; unlike the reply entity this one has a public
     * setter, so a caller can point an object at an existing row before an update or delete.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Boxed, so an unset id is null, which a query for 0 would not match; it is separate from the
     * local _id, and the two must not be mixed when querying.
     */
    @DatabaseField
    private Integer smAskQuestionId;

    /**
     * A plain int, so an unset kind reads 0; drafts store -1, so the default can never be mistaken
     * for a draft.
     */
    @DatabaseField
    private int kind;

    @DatabaseField
    private String askTitle;

    @DatabaseField
    private String queDes;

    /**
     * Boxed like the other ids here; compare with equals, since == on two Integer objects outside
     * the small cached range compares references, e.g. two boxed 1000 values are not ==.
     */
    @DatabaseField
    private Integer appuserId;

    @DatabaseField
    private String askTime;

    @DatabaseField
    private String voiceUrl;

    @DatabaseField
    private Integer voiceLength;

    @DatabaseField
    private String videoUrl;

    /**
     * Held as text, unlike voiceLength which is an Integer, so the two lengths need different
     * handling.
     */
    @DatabaseField
    private String videoLength;

    /**
     * A Short column, so values above 32767 cannot be stored; null when unset.
     */
    @DatabaseField
    private Short status;

    /**
     * lookCount and replyCount are boxed; adding 1 to a null one throws NullPointerException on
     * unboxing.
     */
    @DatabaseField
    private Integer lookCount;

    /**
     * Float columns default to 0, so an item without a position reads as 0,0 rather than null.
     */
    @DatabaseField
    private float longitude;

    @DatabaseField
    private float latitude;

    @DatabaseField
    private Integer replyCount;

    @DatabaseField
    private String askUserName;

    @DatabaseField
    private String askUserRq;

    @DatabaseField
    private String askUserSex;

    @DatabaseField
    private String photoUrl;

    /**
     * Boxed, so an unset value reads null rather than 0 and must be checked before use in
     * arithmetic.
     */
    @DatabaseField
    private Integer payPoint;

    @DatabaseField
    private String typeName;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String userHeadUrl;

    @DatabaseField
    private String sex;

    @DatabaseField
    private Integer ptype;

    /**
     * A single text column despite the plural name; packing several URLs into it and splitting
     * them out again is left to the code that uses it.
     */
    @DatabaseField
    private String photoUrls;

    @DatabaseField
    private String city;

    /**
     * dataType and isMyFavorites are nullable Integers, so an SQL filter comparing them to a
     * number skips rows where they are NULL.
     */
    @DatabaseField
    private Integer dataType;

    @DatabaseField
    private Integer isMyFavorites;

    /**
     * A Long leaves room for values past the int range, such as epoch milliseconds; null when
     * unset.
     */
    @DatabaseField
    private Long myFavoritesDate;

    @DatabaseField
    private String smAskType;

    @DatabaseField
    private String smAskTypeDescription;

    /**
     * askTypeId is a number while smAskType and smAskTypeDescription are text; this class stores
     * all three without checking that they agree.
     */
    @DatabaseField
    private Integer askTypeId;

    @DatabaseField
    private Integer isFree;

    @DatabaseField
    private String joinUsers;

    @DatabaseField
    private String joinInUsers;

    @DatabaseField
    private Integer isShowImg;

    @DatabaseField
    private Integer testuserid;

    @DatabaseField
    private String shareurl;

    @DatabaseField
    private String shareimg;

    private String sharecontent;

    /**
     * Read-only and separate from the stored queDes column, so content is lost when the object
     * goes through the table and back.
     */
    private String content;

    private int scale;

    private int answercount;

    private Integer shareCount;

    /**
     * shareCount and czCount are boxed and may be null; czCount has a setter while shareCount has
     * none, so only czCount can be updated locally.
     */
    private Integer czCount;

    /**
     * An int, so it reads 0 when the data leaves it out; it has a setter for local changes.
     */
    private int isCz;

    /**
     * ishide and istop are read-only boxed values; unboxing a null one into an int throws.
     */
    private Integer ishide;

    private Integer istop;

    /**
     * A single reply kept apart from the smAskReplyJsons list; nothing here keeps the two in step.
     */
    private SmAskReplyJson smAskReplyHot;

    /**
     * The only nested list with a setter, so callers can replace it; null until set.
     */
    private List<SmAskReplyJson> smAskReplyJsons;

    /**
     * tarots, exam, arenalist and smThirdTests are read-only and null when not filled, and one
     * object can carry any mix of them.
     */
    private List<Tarot> tarots;

    private Exam exam;

    private List<SmRingReturnJson> arenalist;

    private List<SmThirdTest> smThirdTests;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Integer getSmAskQuestionId() {
        return smAskQuestionId;
    }

    public void setSmAskQuestionId(Integer smAskQuestionId) {
        this.smAskQuestionId = smAskQuestionId;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getAskTitle() {
        return askTitle;
    }

    public void setAskTitle(String askTitle) {
        this.askTitle = askTitle;
    }

    public String getQueDes() {
        return queDes;
    }

    public void setQueDes(String queDes) {
        this.queDes = queDes;
    }

    public Integer getAppuserId() {
        return appuserId;
    }

    public void setAppuserId(Integer appuserId) {
        this.appuserId = appuserId;
    }

    public String getAskTime() {
        return askTime;
    }

    public void setAskTime(String askTime) {
        this.askTime = askTime;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Integer getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(Integer voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Integer getLookCount() {
        return lookCount;
    }

    public void setLookCount(Integer lookCount) {
        this.lookCount = lookCount;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public String getAskUserName() {
        return askUserName;
    }

    public void setAskUserName(String askUserName) {
        this.askUserName = askUserName;
    }

    public String getAskUserRq() {
        return askUserRq;
    }

    public void setAskUserRq(String askUserRq) {
        this.askUserRq = askUserRq;
    }

    public String getAskUserSex() {
        return askUserSex;
    }

    public void setAskUserSex(String askUserSex) {
        this.askUserSex = askUserSex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Integer getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(Integer payPoint) {
        this.payPoint = payPoint;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getPtype() {
        return ptype;
    }

    public void setPtype(Integer ptype) {
        this.ptype = ptype;
    }

    public String getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(String photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getIsMyFavorites() {
        return isMyFavorites;
    }

    public void setIsMyFavorites(Integer isMyFavorites) {
        this.isMyFavorites = isMyFavorites;
    }

    public Long getMyFavoritesDate() {
        return myFavoritesDate;
    }

    public void setMyFavoritesDate(Long myFavoritesDate) {
        this.myFavoritesDate = myFavoritesDate;
    }

    public String getSmAskType() {
        return smAskType;
    }

    public void setSmAskType(String smAskType) {
        this.smAskType = smAskType;
    }

    public String getSmAskTypeDescription() {
        return smAskTypeDescription;
    }

    public void setSmAskTypeDescription(String smAskTypeDescription) {
        this.smAskTypeDescription = smAskTypeDescription;
    }

    public Integer getAskTypeId() {
        return askTypeId;
    }

    public void setAskTypeId(Integer askTypeId) {
        this.askTypeId = askTypeId;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public String getJoinUsers() {
        return joinUsers;
    }

    public void setJoinUsers(String joinUsers) {
        this.joinUsers = joinUsers;
    }

    public String getJoinInUsers() {
        return joinInUsers;
    }

    public void setJoinInUsers(String joinInUsers) {
        this.joinInUsers = joinInUsers;
    }

    public Integer getIsShowImg() {
        return isShowImg;
    }

    public void setIsShowImg(Integer isShowImg) {
        this.isShowImg = isShowImg;
    }

    public Integer getTestuserid() {
        return testuserid;
    }

    public void setTestuserid(Integer testuserid) {
        this.testuserid = testuserid;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShareimg() {
        return shareimg;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public String getContent() {
        return content;
    }

    public int getScale() {
        return scale;
    }

    public int getAnswercount() {
        return answercount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getCzCount() {
        return czCount;
    }

    public void setCzCount(Integer czCount) {
        this.czCount = czCount;
    }

    public int getIsCz() {
        return isCz;
    }

    public void setIsCz(int isCz) {
        this.isCz = isCz;
    }

    public Integer getIshide() {
        return ishide;
    }

    public Integer getIstop() {
        return istop;
    }

    public SmAskReplyJson getSmAskReplyHot() {
        return smAskReplyHot;
    }

    public List<SmAskReplyJson> getSmAskReplyJsons() {
        return smAskReplyJsons;
    }

    public void setSmAskReplyJsons(List<SmAskReplyJson> smAskReplyJsons) {
        this.smAskReplyJsons = smAskReplyJsons;
    }

    public List<Tarot> getTarots() {
        return tarots;
    }

    public Exam getExam() {
        return exam;
    }

    public List<SmRingReturnJson> getArenalist() {
        return arenalist;
    }

    public List<SmThirdTest> getSmThirdTests() {
        return smThirdTests;
    }
}
