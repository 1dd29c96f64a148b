/*
 * Lens entry from a parameter search, which Gson fills from JSON and which passes between
 * components through a Parcel. It exposes id, image and name through ILensSimple, and adds the
 * owner login, system, a float rating, and recall and photo counts.
 */
package com.telteto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParamSearchLensItem implements Parcelable, ILensSimple {
    /**
     * No field has an initializer, so strings absent from the JSON are null and numbers are 0.
     */
    @SerializedName("id") int id;
    @SerializedName("img") String imagePath;
    @SerializedName("fullname") String name;
    @SerializedName("login") String login;
    @SerializedName("system") String system;
    /**
     * The JSON key vote maps to the float rating. The keys recalls and photos hold counts here,
     * not the lists that FullLensItem reads under the same keys.
     */
    @SerializedName("vote") float rating;
    @SerializedName("recalls") int recallsCount;
    @SerializedName("photos") int photoCount;
    @SerializedName("countrows") int countrows;

    /**
     * Reads id, imagePath, name, login, system, rating, recallsCount, photoCount and countrows,
     * the same order writeToParcel writes them. Changing either side alone shifts every later
     * field.
     */
    public ParamSearchLensItem(Parcel src) {
        id = src.readInt();
        imagePath = src.readString();
        name = src.readString();
        login = src.readString();
        system = src.readString();
        rating = src.readFloat();
        recallsCount = src.readInt();
        photoCount = src.readInt();
        countrows = src.readInt();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getSystem() {
        return system;
    }

    public float getRating() {
        return rating;
    }

    public int getRecallsCount() {
        return recallsCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getCountrows() {
        return countrows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imagePath);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeString(system);
        dest.writeFloat(rating);
        dest.writeInt(recallsCount);
        dest.writeInt(photoCount);
        dest.writeInt(countrows);
    }

    /**
     * Entry point Android uses to rebuild an item from a Parcel through the Parcel constructor.
     */
    public static final Creator<ParamSearchLensItem> CREATOR = new Creator<ParamSearchLensItem>() {
        @Override
        public ParamSearchLensItem createFromParcel(Parcel source) {
            return new ParamSearchLensItem(source);
        }

        @Override
        public ParamSearchLensItem[] newArray(int size) {
            return new ParamSearchLensItem[size];
        }
    };
}
