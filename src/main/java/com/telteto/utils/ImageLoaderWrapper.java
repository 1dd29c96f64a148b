/*
 * Holds a base URI against which relative image paths are resolved before they go to the shared
 * ImageLoader instance for display in an ImageView. As a Parcelable it carries only the prefix,
 * written in its string form and rebuilt through the String constructor.
 */
package com.telteto.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;

public class ImageLoaderWrapper implements Parcelable {
	static URI EMPTY_URI = URI.create("");

	public static final Parcelable.Creator<ImageLoaderWrapper> CREATOR = new Parcelable.Creator<ImageLoaderWrapper>() {
		public ImageLoaderWrapper createFromParcel(Parcel in) {
			String prefix = in.readString();
			return new ImageLoaderWrapper(prefix);
		}

		public ImageLoaderWrapper[] newArray(int size) {
			return new ImageLoaderWrapper[size];
		}
	};

	URI sitePrefix;

	public ImageLoaderWrapper() {
		this.sitePrefix = EMPTY_URI;
	}

	public ImageLoaderWrapper(String sitePrefix) {
		this.sitePrefix = URI.create(sitePrefix);
	}

	public ImageLoaderWrapper(URI sitePrefix) {
		this.sitePrefix = sitePrefix;
	}

	public URI getSitePrefix() {
		return sitePrefix;
	}

	/**
	 * Relies on URI.resolve. A prefix whose path ends in /img/ turns a.png into /img/a.png, one
	 * ending in /img gives /a.png, and an absolute relPath is returned unchanged.
	 */
	public URI createFullUri(String relPath) {

		return sitePrefix.resolve(relPath);

	}

	public void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance()
				.displayImage(createFullUri(uri).toString(), imageView);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {

		pc.writeString(sitePrefix.toString());
	}

}
