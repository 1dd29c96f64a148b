/*
 * Holds a favorite's id, name and image path, mapped from JSON keys id, fullname and img, and
 * parcelable for passing between components.
 */
package com.telteto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FavoritesItem implements Parcelable, ILensSimple {
	@SerializedName("id")
	int id;
	@SerializedName("fullname")
	String name;
	@SerializedName("img")
	String imgPath;

	public FavoritesItem(int id, String name, String imgPath) {
		this.id = id;
		this.name = name;
		this.imgPath = imgPath;
	}

	public FavoritesItem(){
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getImagePath() {
		return imgPath;
	}

	// /Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel: id, then name, then image
		// path.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(imgPath);
	}

	public static final Parcelable.Creator<FavoritesItem> CREATOR = new Parcelable.Creator<FavoritesItem>() {
		@Override
		public FavoritesItem createFromParcel(Parcel in) {
			// Fills fields in the order writeToParcel wrote them.
			FavoritesItem item = new FavoritesItem();
			item.id = in.readInt();
			item.name = in.readString();
			item.imgPath = in.readString();
			return item;
		}

		@Override
		public FavoritesItem[] newArray(int size) {
			return new FavoritesItem[size];
		}
	};

	// END Parcelable
	
	// equals by id
	@Override
	public boolean equals(Object o) {
		// Name and image path are ignored, so hashCode returns the id to stay consistent.
		return (o instanceof FavoritesItem && ((FavoritesItem)o).id == id);
	}
	
	@Override
	public int hashCode() {
		return id ;
	}
	
	// create by ILensSimple
	public static FavoritesItem createFrom(ILensSimple lensItem){
		FavoritesItem item;
		// An existing FavoritesItem is returned as the same instance, not a copy, while other
		// implementations are copied field by field through their getters.
		if(lensItem instanceof FavoritesItem){
			item = (FavoritesItem)lensItem;
		}else{
			item = new FavoritesItem(lensItem.getId(), lensItem.getName(), lensItem.getImagePath());	
		}
		return item;
	}
}
