/*
 * Carries HTTP credentials, either a user name and password or a single access token, and can be
 * passed between Android components as a Parcelable. Whichever fields the chosen constructor does
 * not set stay null, and Parcel string methods carry those nulls through unchanged.
 */
package com.talvaria.android.wunelliutilities;

import android.os.Parcel;
import android.os.Parcelable;

public class HTTPAuthenticator implements Parcelable {
    private String mUserName = null;
    private String mPassword = null;
    private String mAccessToken = null;

    private HTTPAuthenticator(Parcel theParcel) {
        readFromParcel(theParcel);
    }

    public HTTPAuthenticator(String theUser, String thePass){
        mUserName = theUser;
        mPassword = thePass;
    }

    public HTTPAuthenticator(String theToken){
        mAccessToken = theToken;
    }


    public String getUserName(){
        return mUserName;
    }

    public String getPassword(){
        return mPassword;
    }

    public String getAccessToken(){return mAccessToken;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mPassword);
        dest.writeString(mAccessToken);
    }

    private  void readFromParcel(Parcel in) {
        mUserName = in.readString();
        mPassword = in.readString();
        mAccessToken = in.readString();
    }

    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR, which here
     * calls the private Parcel constructor.
     */
    public static final Parcelable.Creator<HTTPAuthenticator> CREATOR = new Parcelable.Creator<HTTPAuthenticator>() {
        @Override
        public HTTPAuthenticator createFromParcel(Parcel parcel) {
            return new HTTPAuthenticator(parcel);
        }

        @Override
        public HTTPAuthenticator[] newArray(int size) {
            return new HTTPAuthenticator[size];
        }
    };
}
