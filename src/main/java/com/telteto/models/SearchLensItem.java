/*
 * Represents one lens search hit with an id, display name, image path and row count. It is filled
 * from JSON through the Gson field keys and carried between Android components as a Parcelable
 * through CREATOR. It exposes the id, name and image path through ILensSimple.
 */
package com.telteto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchLensItem implements ILensSimple, Parcelable
{
	final static String EMPTY_STRING = new String();
	public final static Parcelable.Creator<SearchLensItem> CREATOR = new Creator<SearchLensItem>()
	{
		@Override
		public SearchLensItem createFromParcel(Parcel source)
		{
			return new SearchLensItem (source);
		}

		@Override
		public SearchLensItem[] newArray(int size)
		{
			return new SearchLensItem[size];
		}
	};

	@SerializedName("id")
	int id;
	@SerializedName("fullname")
	String name = EMPTY_STRING;

	@SerializedName("img")
	String imgPath = EMPTY_STRING;
	@SerializedName("countrows")
	int countrows;
	/**
	 * Reads fields in the order writeToParcel writes them: id, name, imgPath, countrows.
	 * Reordering either side mixes up the values.
	 */
	public SearchLensItem (Parcel source)
	{
		id = source.readInt();
		name = source.readString();
		imgPath = source.readString();
		countrows = source.readInt();
	}
	@Override
	public int describeContents ()
	{
		return 0;
	}
	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		dest.writeInt (id);
		dest.writeString (name);
		dest.writeString (imgPath);
		dest.writeInt (countrows);
	}
	@Override
	public String getImagePath ()
	{
		return imgPath;
	}
	@Override
	public int getId ()
	{
		return id;
	}
	@Override
	public String getName ()
	{
		return name;
	}
}
