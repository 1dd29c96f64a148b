package com.telteto;

import android.app.Application;

import com.telteto.models.ServerFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's start: the image loader is set up before any page displays an image, and the server
 * starts loading its parameters, which ends the loading page.
 */
public class LensApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ServerFactory.getDefaultServer().connect();
	}
}
