/*
 * Base for a tab that creates its fragment lazily through createFragment and keeps it until clear.
 */
package com.telteto.helpers;

import android.support.v4.app.Fragment;

public abstract class TabInfo {
	Fragment mFragment;
	
	public Fragment getFragment(){
		return mFragment; 
	}
	
	public boolean hasFragment(){
		return mFragment!=null;
	}
	
	public boolean isVisible(){
		return true;
	}
	
	public void clear(){
		mFragment = null;
	}
	
	public void onShow(){
		
	}
	
	public void onHide(){
		
	}
	
	public boolean isFragment(){
		return true;
	}
	
	public abstract Fragment createFragment();
	public abstract String getName();
	
	/**
	 * Creates the fragment only once, and after clear the next start builds a new one.
	 */
	public void start(){
		if(mFragment == null){
			mFragment = createFragment();
		}
	}
}
