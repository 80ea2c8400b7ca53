/*
 * Serves both as an OrmLite row and as a Parcelable. The DatabaseField annotations map the id, the
 * date key and eleven text columns, while writeToParcel and the Parcel constructor copy the same
 * thirteen fields between components. Both Parcel paths must list the fields in the same order:
 * the int, then the long, then the strings from gongliriqi to zhushen, because a Parcel is read
 * back by position. Only id has a setter; within this class the other fields are assigned only by
 * the Parcel constructor.
 */
package com.galbedex.base.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One day of the almanac, stored in db_huangli keyed by date (midnight of the day, in
 * milliseconds). Yi, ji and the other readings are "label#text" strings as the server sends them.
 */
@DatabaseTable(tableName = "db_huangli")
public class HuangliJson implements Parcelable {
    /**
     * OrmLite assigns this on insert; setId can place a known key on the object, and OrmLite uses
     * that key to match the row on update or delete.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * As a long it compares and sorts numerically, so ordering by this column puts the days in
     * calendar order.
     */
    @DatabaseField
    private long date;

    @DatabaseField
    private String gongliriqi;

    @DatabaseField
    private String nongliriqi;

    @DatabaseField
    private String nonglinianyueri;

    @DatabaseField
    private String yi;

    @DatabaseField
    private String ji;

    @DatabaseField
    private String chongsha;

    @DatabaseField
    private String wuxing;

    @DatabaseField
    private String xingxiu;

    @DatabaseField
    private String taishen;

    @DatabaseField
    private String pengzu;

    @DatabaseField
    private String zhushen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public String getGongliriqi() {
        return gongliriqi;
    }

    public String getNongliriqi() {
        return nongliriqi;
    }

    public String getNonglinianyueri() {
        return nonglinianyueri;
    }

    public String getYi() {
        return yi;
    }

    public String getJi() {
        return ji;
    }

    public String getChongsha() {
        return chongsha;
    }

    public String getWuxing() {
        return wuxing;
    }

    public String getXingxiu() {
        return xingxiu;
    }

    public String getTaishen() {
        return taishen;
    }

    public String getPengzu() {
        return pengzu;
    }

    public String getZhushen() {
        return zhushen;
    }

    public HuangliJson() {
    }

    /**
     * Reads back in writeToParcel's order; one field out of place would shift every later string
     * into the wrong field.
     */
    protected HuangliJson(Parcel in) {
        id = in.readInt();
        date = in.readLong();
        gongliriqi = in.readString();
        nongliriqi = in.readString();
        nonglinianyueri = in.readString();
        yi = in.readString();
        ji = in.readString();
        chongsha = in.readString();
        wuxing = in.readString();
        xingxiu = in.readString();
        taishen = in.readString();
        pengzu = in.readString();
        zhushen = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(date);
        dest.writeString(gongliriqi);
        dest.writeString(nongliriqi);
        dest.writeString(nonglinianyueri);
        dest.writeString(yi);
        dest.writeString(ji);
        dest.writeString(chongsha);
        dest.writeString(wuxing);
        dest.writeString(xingxiu);
        dest.writeString(taishen);
        dest.writeString(pengzu);
        dest.writeString(zhushen);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Android reflects on this static CREATOR field to unparcel instances; newArray supports typed
     * arrays of them.
     */
    public static final Creator<HuangliJson> CREATOR = new Creator<HuangliJson>() {
        @Override
        public HuangliJson createFromParcel(Parcel in) {
            return new HuangliJson(in);
        }

        @Override
        public HuangliJson[] newArray(int size) {
            return new HuangliJson[size];
        }
    };
}
