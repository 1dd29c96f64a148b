/*
 * Reads the app's own version name from the package manager and returns it as "Ver. " plus
 * versionName.
 */
package com.telteto.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PM {
	private static final String EMPTY_STRING = new String();
	
	public static String getVersion(Context applicationContext){
		String result;
	      try {
	          PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
	          result = "Ver. " + pInfo.versionName;
	      } catch (Exception e) {
	          result = EMPTY_STRING;
	      }
	      
	      return result;
	}
}
