/*
 * Carries no fields: the Parcel constructor reads nothing and writeToParcel writes nothing, so a
 * round trip through a Bundle yields a fresh empty object.
 */
package com.mivanor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The leave screen's person, handed to its fragments in a Bundle.
 */
public class PersonInfo implements Parcelable {

    public PersonInfo() {
    }

    protected PersonInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<PersonInfo> CREATOR = new Creator<PersonInfo>() {
        @Override
        public PersonInfo createFromParcel(Parcel in) {
            return new PersonInfo(in);
        }

        @Override
        public PersonInfo[] newArray(int size) {
            return new PersonInfo[size];
        }
    };
}
