/*
 * Holds an id, a name and a bn_name, read through the Lombok accessors, and can travel in a Bundle
 * or an Intent as a Parcelable.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * An upazila entry of AllLocalArea.
 */
@Accessors(prefix = "")
@Getter @Setter
public class DuUnion implements Parcelable {
    private int id;
    private String name;
    private String bn_name;

    public DuUnion() {
    }

    /**
     * Reads in the order writeToParcel writes: an int, then two strings. A new field must be added
     * to both methods in the same position.
     */
    private DuUnion(Parcel in) {
        id = in.readInt();
        name = in.readString();
        bn_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(bn_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DuUnion> CREATOR = new Creator<DuUnion>() {
        @Override
        public DuUnion createFromParcel(Parcel in) {
            return new DuUnion(in);
        }

        @Override
        public DuUnion[] newArray(int size) {
            return new DuUnion[size];
        }
    };
}
