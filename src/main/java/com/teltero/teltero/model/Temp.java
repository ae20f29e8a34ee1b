/*
 * Holds the fields of one record and parcels them for Android: an id, two approval ints, contact
 * details, a comment, a designation and a commenter of type Tiny, and a deletable flag.
 * writeToParcel and the private constructor behind CREATOR must keep one order: three ints, six
 * strings, two nested Tiny parcelables, then one byte.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * A comment, a person (officer or farmer) or a menu child, read by Gson.
 */
@Accessors(prefix = "")
@Getter @Setter
public class Temp implements Parcelable {
    private int id;
    private int is_approved;
    private int approved_by;
    private String name;
    private String address;
    private String mobile_no;
    private String photo;
    private String image;
    private String comment;
    private Tiny designation;
    private Tiny commenter;
    private boolean deletable;

    public Temp() {
    }

    private Temp(Parcel in) {
        id = in.readInt();
        is_approved = in.readInt();
        approved_by = in.readInt();
        name = in.readString();
        address = in.readString();
        mobile_no = in.readString();
        photo = in.readString();
        image = in.readString();
        comment = in.readString();
        // readParcelable needs a class loader that can find Tiny, and a null designation or
        // commenter written by writeParcelable reads back as null.
        designation = in.readParcelable(Tiny.class.getClassLoader());
        commenter = in.readParcelable(Tiny.class.getClassLoader());
        // deletable travels as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        deletable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(is_approved);
        dest.writeInt(approved_by);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(mobile_no);
        dest.writeString(photo);
        dest.writeString(image);
        dest.writeString(comment);
        dest.writeParcelable(designation, flags);
        dest.writeParcelable(commenter, flags);
        dest.writeByte((byte) (deletable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Temp> CREATOR = new Creator<Temp>() {
        @Override
        public Temp createFromParcel(Parcel in) {
            return new Temp(in);
        }

        @Override
        public Temp[] newArray(int size) {
            return new Temp[size];
        }
    };
}
