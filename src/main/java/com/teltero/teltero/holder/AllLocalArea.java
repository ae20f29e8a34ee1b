/*
 * Holds one area record with an id, name, bn_name and a list of DuUnion children, and makes it
 * Parcelable; the Parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.teltero.teltero.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltero.teltero.model.DuUnion;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(prefix = "")
public class AllLocalArea  implements Parcelable {
    @Getter @Setter
    private int id;

    @Getter @Setter
    private String name;

    @Getter @Setter
    private String bn_name;

    @Getter @Setter
    private ArrayList<DuUnion> upazilas = new ArrayList<>();

    public AllLocalArea(){

    }

    private AllLocalArea(Parcel in) {
        id = in.readInt();
        // bn_name comes before name in the parcel, unlike the field order; reads and writes must
        // keep this same order or the two strings swap.
        bn_name = in.readString();
        name = in.readString();
        // Assigns a fresh list and fills it through DuUnion.CREATOR, so the element count and
        // contents come entirely from what writeTypedList stored.
        in.readTypedList(upazilas = new ArrayList<>(), DuUnion.CREATOR);

    }

    public static final Creator<AllLocalArea> CREATOR = new Creator<AllLocalArea>() {
        @Override
        public AllLocalArea createFromParcel(Parcel in) {
            return new AllLocalArea(in);
        }

        @Override
        public AllLocalArea[] newArray(int size) {
            return new AllLocalArea[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bn_name);
        dest.writeString(name);
        dest.writeTypedList(upazilas);
    }
}
