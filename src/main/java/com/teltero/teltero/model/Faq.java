/*
 * Carries one list item of the shown screens and crosses Bundles through its Parcelable
 * implementation, as HomeDash does with NOTIFICATION_LIST. Gson fills the fields by their
 * snake_case names. The nested answer, farmer and animal objects travel inside the same parcel.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One item of the FAQ, question, success story or notification lists, read by Gson.
 * The answer of a question is itself read as a Faq (description, updated_at).
 */
@Accessors(prefix = "")
@Getter @Setter
public class Faq implements Parcelable {
    private int id;
    private int is_published;
    private int question_id;
    private int is_seen;
    private float avg;
    private String title;
    private String description;
    private String details;
    private String remarks;
    private String image;
    private String video;
    private String audio;
    private String created_at;
    private String updated_at;
    private String question_title;
    private String question_description;
    private String farmer_name;
    private String farmer_img;
    private Faq answer;
    private ProfileModel farmer;
    private Tiny animal;

    public Faq() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four ints, one float, thirteen strings,
     * then three parcelables. A mismatch would shift every later read.
     */
    private Faq(Parcel in) {
        id = in.readInt();
        is_published = in.readInt();
        question_id = in.readInt();
        is_seen = in.readInt();
        avg = in.readFloat();
        title = in.readString();
        description = in.readString();
        details = in.readString();
        remarks = in.readString();
        image = in.readString();
        video = in.readString();
        audio = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        question_title = in.readString();
        question_description = in.readString();
        farmer_name = in.readString();
        farmer_img = in.readString();
        // Each read uses its own class's loader so the nested creator can be found, and a field
        // written as null comes back as null. Since answer is itself a Faq, a chain of answers is
        // parcelled in full.
        answer = in.readParcelable(Faq.class.getClassLoader());
        farmer = in.readParcelable(ProfileModel.class.getClassLoader());
        animal = in.readParcelable(Tiny.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(is_published);
        dest.writeInt(question_id);
        dest.writeInt(is_seen);
        dest.writeFloat(avg);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(details);
        dest.writeString(remarks);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeString(audio);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(question_title);
        dest.writeString(question_description);
        dest.writeString(farmer_name);
        dest.writeString(farmer_img);
        // writeParcelable writes the class name and then the object, and it accepts null, so empty
        // nested fields are allowed.
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(farmer, flags);
        dest.writeParcelable(animal, flags);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    public static final Creator<Faq> CREATOR = new Creator<Faq>() {
        @Override
        public Faq createFromParcel(Parcel in) {
            return new Faq(in);
        }

        @Override
        public Faq[] newArray(int size) {
            return new Faq[size];
        }
    };
}
