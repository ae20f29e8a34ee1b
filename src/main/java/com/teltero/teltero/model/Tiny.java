/*
 * Holds the union of fields several small kinds of item use: ids, names in two languages, an icon,
 * category and tag names, a title, a link, a description and a disease name. The two code-side
 * constructors each set three fields and leave the rest at 0 or null. Their overloads are told
 * apart by the second argument: Tiny(5, "x", "y") takes names, while Tiny(5, 2, "x") takes an
 * animal id. Parcelling writes four ints and then nine strings, and the private constructor behind
 * CREATOR must read them in exactly that order.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Small item read by Gson: animal, category, tag, video, union, disease, location or home tile.
 */
@Accessors(prefix = "")
@Getter @Setter
public class Tiny implements Parcelable {
    private int id;
    private int animal_id;
    private int category_id;
    private int tag_id;
    private String name;
    private String bn_name;
    private String icon;
    private String category_name;
    private String tag_name;
    private String title;
    private String link;
    private String description;
    private String disease_name;

    public Tiny() {
    }

    /** Spinner placeholder: the localised text is bn_name, the English one name. */
    public Tiny(int id, String bn_name, String name) {
        this.id = id;
        this.bn_name = bn_name;
        this.name = name;
    }

    /** Disease row. */
    public Tiny(int id, int animal_id, String disease_name) {
        this.id = id;
        this.animal_id = animal_id;
        this.disease_name = disease_name;
    }

    /**
     * This order mirrors writeToParcel field for field. One slip would shift every later value, so
     * that, for example, name would be read into bn_name.
     */
    private Tiny(Parcel in) {
        id = in.readInt();
        animal_id = in.readInt();
        category_id = in.readInt();
        tag_id = in.readInt();
        name = in.readString();
        bn_name = in.readString();
        icon = in.readString();
        category_name = in.readString();
        tag_name = in.readString();
        title = in.readString();
        link = in.readString();
        description = in.readString();
        disease_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(animal_id);
        dest.writeInt(category_id);
        dest.writeInt(tag_id);
        dest.writeString(name);
        dest.writeString(bn_name);
        dest.writeString(icon);
        dest.writeString(category_name);
        dest.writeString(tag_name);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(disease_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tiny> CREATOR = new Creator<Tiny>() {
        @Override
        public Tiny createFromParcel(Parcel in) {
            return new Tiny(in);
        }

        @Override
        public Tiny[] newArray(int size) {
            return new Tiny[size];
        }
    };
}
