/*
 * Holds one row of a top lens list, filled by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. CREATOR reads the fields in the same order
 * writeToParcel writes them, so the two must change together. Equality and hashing use only id.
 */
package com.telteto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopLensItem implements Parcelable, ILensSimple
{
	public static final Creator<TopLensItem> CREATOR = new Creator<TopLensItem>()
	{
		@Override
		public TopLensItem createFromParcel(Parcel source)
		{
			TopLensItem item = new TopLensItem();

			// The read order must match writeToParcel exactly: id, name, imgurl, vote, photos,
			// countrows.
			item.id = source.readInt();
			item.name = source.readString();
			item.imgurl = source.readString();
			item.vote = source.readFloat();
			item.photos = source.readInt();
			item.countrows = source.readInt();

			return item;
		}

		@Override
		public TopLensItem[] newArray(int size)
		{
			return new TopLensItem[size];
		}
	};

	/**
	 * Total rows for the whole query, not for this item; LoadTopTask reads it from the first item
	 * of a page.
	 */
	@SerializedName("countrows")
	int countrows;

	public int getCountrows() { return countrows; }
	@SerializedName("id")
	int id;

	@Override
	public int getId()
	{
		return id;
	}

	@SerializedName("fullname")
	String name;

	@Override
	public String getName()
	{
		return name;
	}

	@SerializedName("img")
	String imgurl;

	@Override
	public String getImagePath()
	{
		return imgurl;
	}

	@SerializedName("vote")
	float vote;

	public float getVote()
	{
		return vote;
	}

	@SerializedName("photos")
	int photos;

	public int getPhotos()
	{
		return photos;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(imgurl);
		dest.writeFloat(vote);
		dest.writeInt(photos);
		dest.writeInt(countrows);
	}

	/**
	 * Two items with the same id are equal whatever their other fields, and hashCode returns the
	 * same id, keeping the two consistent.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof TopLensItem && ((TopLensItem)o).id == id;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
