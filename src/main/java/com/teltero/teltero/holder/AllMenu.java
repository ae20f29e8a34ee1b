/*
 * Groups nine Menu entries, one per controller key in a JSON object that Gson maps onto the fields
 * through their SerializedName keys, and makes the group Parcelable. The reads in the private
 * constructor mirror the writes in writeToParcel field for field, so adding or reordering a Menu
 * means changing both methods identically.
 */
package com.teltero.teltero.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltero.teltero.model.Menu;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(prefix = "")

public class AllMenu implements Parcelable {
    /**
     * SerializedName binds the capitalized JSON key to this camel-case field; a key missing from
     * the JSON leaves the field null, since no default is assigned.
     */
    @Getter @Setter
    @SerializedName("RoleController")
    private Menu roleController;

    @Getter @Setter
    @SerializedName("AdminController")
    private Menu adminController;

    @Getter @Setter
    @SerializedName("LocationAreaController")
    private Menu locationAreaController;

    @Getter @Setter
    @SerializedName("DepartmentController")
    private Menu departmentController;

    @Getter @Setter
    @SerializedName("DesignationController")
    private Menu designationController;

    @Getter @Setter
    @SerializedName("VideoController")
    private Menu videoController;

    @Getter @Setter
    @SerializedName("AnimalController")
    private Menu animalController;

    @Getter @Setter
    @SerializedName("TagController")
    private Menu tagController;

    @Getter @Setter
    @SerializedName("ProblemController")
    private Menu problemController;


    /**
     * The public no-argument constructor lets callers create an empty instance with every Menu
     * null.
     */
    public AllMenu(){

    }

    /**
     * Each readParcelable call uses Menu's class loader to rebuild the stored Menu, or yields null
     * where null was written.
     */
    private AllMenu(Parcel in) {
        roleController = in.readParcelable(Menu.class.getClassLoader());
        adminController = in.readParcelable(Menu.class.getClassLoader());
        locationAreaController = in.readParcelable(Menu.class.getClassLoader());
        departmentController = in.readParcelable(Menu.class.getClassLoader());
        designationController = in.readParcelable(Menu.class.getClassLoader());
        videoController = in.readParcelable(Menu.class.getClassLoader());
        animalController = in.readParcelable(Menu.class.getClassLoader());
        tagController = in.readParcelable(Menu.class.getClassLoader());
        problemController = in.readParcelable(Menu.class.getClassLoader());
    }

    public static final Creator<AllMenu> CREATOR = new Creator<AllMenu>() {
        @Override
        public AllMenu createFromParcel(Parcel in) {
            return new AllMenu(in);
        }

        @Override
        public AllMenu[] newArray(int size) {
            return new AllMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records each Menu's class name before its contents, or a null marker for a
     * null field, so unset controllers come back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(roleController, flags);
        dest.writeParcelable(adminController, flags);
        dest.writeParcelable(locationAreaController, flags);
        dest.writeParcelable(departmentController, flags);
        dest.writeParcelable(designationController, flags);
        dest.writeParcelable(videoController, flags);
        dest.writeParcelable(animalController, flags);
        dest.writeParcelable(tagController, flags);
        dest.writeParcelable(problemController, flags);
    }
}
