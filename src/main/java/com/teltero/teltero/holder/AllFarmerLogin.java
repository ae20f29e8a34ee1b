/*
 * Carries a login result (status flag, message, auth token, expiry value, a profile and five Tiny
 * location objects) and makes it Parcelable so it can be passed between Android components.
 * writeToParcel flattens the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so the two methods must always change
 * together.
 */
package com.teltero.teltero.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltero.teltero.model.ProfileModel;
import com.teltero.teltero.model.Tiny;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Lombok generates a getter and setter for each field, and the empty prefix strips nothing, so a
 * name such as auth_token is used as it stands.
 */
@Accessors(prefix = "")
public class AllFarmerLogin implements Parcelable {
    @Getter @Setter
    private boolean status;

    @Getter @Setter
    private String message;

    @Getter @Setter
    private String auth_token;

    @Getter @Setter
    private int expires_in;

    /**
     * Nested objects start as empty instances, so a newly built object holds non-null values here;
     * the Parcel constructor replaces them with whatever was written, which can be null.
     */
    @Getter @Setter
    private ProfileModel profile = new ProfileModel();

    @Getter @Setter
    private Tiny location= new Tiny();

    @Getter @Setter
    private Tiny locationTwo = new Tiny();

    @Getter @Setter
    private Tiny locationThree = new Tiny();

    @Getter @Setter
    private Tiny locationFour = new Tiny();

    @Getter @Setter
    private Tiny locationFive = new Tiny();


    public AllFarmerLogin(){

    }

    private AllFarmerLogin(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel; any
        // non-zero byte reads back as true.
        status = in.readByte() != 0;
        message = in.readString();
        auth_token = in.readString();
        expires_in = in.readInt();
        profile = in.readParcelable(ProfileModel.class.getClassLoader());
        location = in.readParcelable(Tiny.class.getClassLoader());
        locationTwo = in.readParcelable(Tiny.class.getClassLoader());
        locationThree = in.readParcelable(Tiny.class.getClassLoader());
        locationFour = in.readParcelable(Tiny.class.getClassLoader());
        locationFive = in.readParcelable(Tiny.class.getClassLoader());
    }

    public static final Creator<AllFarmerLogin> CREATOR = new Creator<AllFarmerLogin>() {
        @Override
        public AllFarmerLogin createFromParcel(Parcel in) {
            return new AllFarmerLogin(in);
        }

        @Override
        public AllFarmerLogin[] newArray(int size) {
            return new AllFarmerLogin[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(message);
        dest.writeString(auth_token);
        dest.writeInt(expires_in);
        dest.writeParcelable(profile, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(locationTwo, flags);
        dest.writeParcelable(locationThree, flags);
        dest.writeParcelable(locationFour, flags);
        dest.writeParcelable(locationFive, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
