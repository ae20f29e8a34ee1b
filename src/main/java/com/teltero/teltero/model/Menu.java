/*
 * Holds a named menu entry with its list of Temp children and lets Android pass it between
 * components as a Parcel. writeToParcel writes the name and then the typed child list, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One controller of an officer's menu rights: its name and its actions (child names).
 */
@Accessors(prefix = "")
@Getter @Setter
public class Menu implements Parcelable {
    private String name;
    /**
     * Starts as an empty list because the Parcel constructor needs one: readTypedList fills the
     * list it is given.
     */
    private List<Temp> child = new ArrayList<>();

    public Menu() {
    }

    private Menu(Parcel in) {
        name = in.readString();
        in.readTypedList(child, Temp.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(child);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
