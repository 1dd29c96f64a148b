/*
 * Turns exceptions and social-network or purchase outcomes into localized messages and shows them
 * as long toasts. resolveString builds the text for an exception and showToastError displays it.
 * Every toast method returns without effect when the context is null.
 */
package com.telteto.helpers;

import android.content.Context;
import android.widget.Toast;

import com.telteto.R;
import com.telteto.models.ServerLoader;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class MessageHelper {
	/**
	 * Picks a localized prefix by exception type, tested in order, then appends
	 * exception.toString(). For example, an IOException whose toString is "java.io.IOException:
	 * timeout" gives the network-error text, then ": ", then that string. exception must be
	 * non-null, since the fallback branch also calls toString on it.
	 */
	public static String resolveString(Context appContext, Exception exception) {
		String result = "";
		
		if (exception instanceof IOException){
			result = appContext.getString(R.string.error_network) + ": " + exception.toString();
		}else if(exception instanceof  JsonParseException){
			result = appContext.getString(R.string.error_parse)+ ": " + exception.toString();
		}else if(exception instanceof ServerLoader.VersionApiException)
		{
			result = appContext.getString(R.string.error_invalid_version)+ ": " + exception.toString();
		}else{
			result = appContext.getString(R.string.error_other) + ": " + exception.toString();
		}
		
		return result;
	}
	
	public static void socialNetworkShowError(Context appContext, Exception exception) {
		if (appContext !=null){
			String message = appContext.getString(R.string.error_social_network_general);
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void socialNetworkShowPublishError(Context appContext) {
		socialNetworkShowPublishError(appContext, null);
	}
	
	/**
	 * A non-null lensName is appended after ": ", so "Lens A" yields the failure text followed by
	 * ": Lens A", while null gives the bare text.
	 */
	public static void socialNetworkShowPublishError(Context appContext, String lensName) {
		if (appContext !=null){
			StringBuilder builder = new StringBuilder(appContext.getString(R.string.social_network_publish_failed));
			if(lensName != null){
				builder.append(": ").append(lensName);
			}
			String message = builder.toString();
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void socialNetworkShowSuccess(Context appContext) {
		socialNetworkShowSuccess(appContext, null);
	}
	
	/**
	 * Uses the same format as the publish-failure toast, with the success text.
	 */
	public static void socialNetworkShowSuccess(Context appContext, String lensName) {
		if (appContext !=null){
			StringBuilder builder = new StringBuilder(appContext.getString(R.string.social_network_publish_success));
			if(lensName != null){
				builder.append(": ").append(lensName);
			}
			String message = builder.toString();
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void socialNetworkShowLoginError(Context appContext) {
		if (appContext !=null){
			String message = appContext.getString(R.string.social_network_login_error);
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showMarketError(Context appContext, Exception exception) {
		if (appContext !=null){
			// exception must be non-null, because its toString is appended to the message.
			String message = appContext.getString(R.string.error_marker_buy) + ": " + exception.toString();
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showToastError(Context appContext, Exception exception){
		if (appContext != null) {
			Toast.makeText(appContext, resolveString(appContext, exception), Toast.LENGTH_LONG).show();
		}
	}
}
