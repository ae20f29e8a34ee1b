/*
 * Carries one profile's name, image, photo, email, address, mobile number and location area id,
 * and moves it between Android components as a Parcel. writeToParcel writes the six strings and
 * then the int. The private constructor, called by CREATOR, reads them in the same order, so a new
 * field has to go at the same place in both.
 */
package com.teltero.teltero.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Profile of a farmer (image) or an officer (photo, email), read by Gson.
 */
@Accessors(prefix = "")
@Getter @Setter
public class ProfileModel implements Parcelable {
    private String name;
    private String image;
    private String photo;
    private String email;
    private String address;
    private String mobile_no;
    private int location_area_id;

    public ProfileModel() {
    }

    /**
     * Any of the strings may be null, since writeString and readString carry null through
     * unchanged.
     */
    private ProfileModel(Parcel in) {
        name = in.readString();
        image = in.readString();
        photo = in.readString();
        email = in.readString();
        address = in.readString();
        mobile_no = in.readString();
        location_area_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(photo);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(mobile_no);
        dest.writeInt(location_area_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };
}
