/*
 * Extends the shared profile with account details, location, currency balances and activity
 * tallies for one account. Every annotated field here and in UserBase is a column of
 * db_user_system. The opinion, order and activity tallies have getters only, so they change only
 * when a row is loaded or data is parsed into the object. getUserPoints derives the spendable
 * balance from two stored totals rather than keeping it in a column.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * The signed-in user, kept as the single row of db_user_system (see UserServiceImpl) and parsed
 * from the server's user JSON. appraiseType 1 marks a master. The two lists come from the server
 * only and are not stored.
 */
@DatabaseTable(tableName = "db_user_system")
public class UserSystem extends UserBase {
    @DatabaseField
    private String email;

    @DatabaseField
    private String note;

    @DatabaseField
    private String getuiId;

    @DatabaseField
    private String password;

    @DatabaseField
    private int perfectInfo;

    @DatabaseField
    private int isFilledInfo;

    @DatabaseField
    private int isLoginUser;

    /**
     * latitude and longitude are longs, so they hold whole numbers only. A fractional coordinate
     * cast to long before setLatitude or setLongitude loses its fraction.
     */
    @DatabaseField
    private long latitude;

    @DatabaseField
    private long longitude;

    /**
     * totalPoints is an int while hadUsePoints is a long; getUserPoints relies on this mix, as its
     * example shows.
     */
    @DatabaseField
    private int totalPoints;

    @DatabaseField
    private long hadUsePoints;

    /**
     * progold, point and unreadcount are boxed, so each can be null when absent. Callers must
     * check for null before unboxing.
     */
    @DatabaseField
    private Integer progold;

    @DatabaseField
    private Integer point;

    @DatabaseField
    private Integer unreadcount;

    @DatabaseField
    private int online;

    @DatabaseField
    private int trial;

    @DatabaseField
    private int badopinion;

    @DatabaseField
    private int normalopinion;

    @DatabaseField
    private int goodopinion;

    /**
     * Kept as text rather than a number and stored exactly as received, with no parsing in this
     * class.
     */
    @DatabaseField
    private String goodOdds;

    @DatabaseField
    private int billcount;

    @DatabaseField
    private int paidcount;

    @DatabaseField
    private int unpaidcount;

    @DatabaseField
    private int buycount;

    @DatabaseField
    private int rewardcount;

    @DatabaseField
    private int collectionCount;

    @DatabaseField
    private int dycount;

    @DatabaseField
    private int footcount;

    @DatabaseField
    private int twCount;

    @DatabaseField
    private int zts;

    @DatabaseField
    private int ischat;

    /**
     * These two lists carry no DatabaseField, so ORMLite never writes them, and they are null on
     * any object loaded from the table. They hold values only when the object was filled from
     * parsed data.
     */
    private List<SmMasterType> smMasterTypeList;

    private List<MasterAppraisedJson> masterappraiseList;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGetuiId() {
        return getuiId;
    }

    public void setGetuiId(String getuiId) {
        this.getuiId = getuiId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPerfectInfo() {
        return perfectInfo;
    }

    public void setPerfectInfo(int perfectInfo) {
        this.perfectInfo = perfectInfo;
    }

    /**
     * isFilledInfo, isLoginUser, latitude and longitude have setters but no getters in this class,
     * so they are written to the table without being read through this type.
     */
    public void setIsFilledInfo(int isFilledInfo) {
        this.isFilledInfo = isFilledInfo;
    }

    public void setIsLoginUser(int isLoginUser) {
        this.isLoginUser = isLoginUser;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getHadUsePoints() {
        return hadUsePoints;
    }

    public void setHadUsePoints(long hadUsePoints) {
        this.hadUsePoints = hadUsePoints;
    }

    public Integer getProgold() {
        return progold;
    }

    public void setProgold(Integer progold) {
        this.progold = progold;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setUnreadcount(Integer unreadcount) {
        this.unreadcount = unreadcount;
    }

    public Integer getUnreadcount() {
        return unreadcount;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getBadopinion() {
        return badopinion;
    }

    public int getNormalopinion() {
        return normalopinion;
    }

    public int getGoodopinion() {
        return goodopinion;
    }

    public String getGoodOdds() {
        return goodOdds;
    }

    public int getBillcount() {
        return billcount;
    }

    public int getPaidcount() {
        return paidcount;
    }

    public int getUnpaidcount() {
        return unpaidcount;
    }

    public int getBuycount() {
        return buycount;
    }

    public int getRewardcount() {
        return rewardcount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public int getDycount() {
        return dycount;
    }

    public int getFootcount() {
        return footcount;
    }

    public int getTwCount() {
        return twCount;
    }

    public int getZts() {
        return zts;
    }

    public int getIschat() {
        return ischat;
    }

    public List<SmMasterType> getSmMasterTypeList() {
        return smMasterTypeList;
    }

    public List<MasterAppraisedJson> getMasterappraiseList() {
        return masterappraiseList;
    }

    /**
     * The gold the user can still spend: everything credited (totalPoints) less everything spent
     * (hadUsePoints).
     */
    public long getUserPoints() {
        // The int totalPoints is widened to long before the subtraction, so the result is a long.
        // Example: totalPoints 500 and hadUsePoints 120 give 380. If more was spent than credited
        // the result is negative: 100 and 150 give -50.
        return totalPoints - hadUsePoints;
    }
}
