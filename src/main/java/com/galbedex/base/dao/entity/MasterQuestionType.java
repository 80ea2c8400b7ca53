/*
 * Passes an order-type tab between Android components as a Parcelable: writeToParcel writes typeId
 * then typename, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.galbedex.base.dao.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab of the master's order list: an order type and its name.
 */
public class MasterQuestionType implements Parcelable {
    private int typeId;

    private String typename;

    public int getTypeId() {
        return typeId;
    }

    public String getTypename() {
        return typename;
    }

    /**
     * Leaves typeId at 0 and typename null; with no setters, this class fills them only through
     * the Parcel constructor.
     */
    public MasterQuestionType() {
    }

    protected MasterQuestionType(Parcel in) {
        typeId = in.readInt();
        typename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MasterQuestionType> CREATOR = new Creator<MasterQuestionType>() {
        @Override
        public MasterQuestionType createFromParcel(Parcel in) {
            return new MasterQuestionType(in);
        }

        @Override
        public MasterQuestionType[] newArray(int size) {
            return new MasterQuestionType[size];
        }
    };
}
