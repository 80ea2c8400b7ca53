/*
 * Carries one deposit-page offer line between Android components as a Parcelable: writeToParcel
 * flattens the five fields, and the Parcel constructor, reached through CREATOR, rebuilds them.
 * Both must keep the same order and types (title, message, time, color, then open) because a
 * Parcel is read back by position, not by name.
 */
package com.galbedex.base.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offer line shown on the deposit pages; open 1 shows it as active.
 */
public class CheckGoldAdJson implements Parcelable {
    private String title;

    private String message;

    private String time;

    /**
     * color has a getter but no setter, so within this class only the Parcel constructor assigns
     * it.
     */
    private String color;

    private int open;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getColor() {
        return color;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public CheckGoldAdJson() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
     * same position in both methods.
     */
    protected CheckGoldAdJson(Parcel in) {
        title = in.readString();
        message = in.readString();
        time = in.readString();
        color = in.readString();
        open = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(time);
        dest.writeString(color);
        dest.writeInt(open);
    }

    @Override
    public int describeContents() {
        // 0 means the object writes no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray backs typed arrays
     * of them.
     */
    public static final Creator<CheckGoldAdJson> CREATOR = new Creator<CheckGoldAdJson>() {
        @Override
        public CheckGoldAdJson createFromParcel(Parcel in) {
            return new CheckGoldAdJson(in);
        }

        @Override
        public CheckGoldAdJson[] newArray(int size) {
            return new CheckGoldAdJson[size];
        }
    };
}
