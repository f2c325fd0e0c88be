package com.soldaren.videotemplate.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

/**
 * Holds the page title, tab titles and option across configuration changes. All are cleared in
 * onCleared.
 */
public class LocalDataViewModel extends AndroidViewModel {
	String title;
	String[] tabTitles;
	LocalDataOption option;
	
	public LocalDataViewModel(@NonNull Application application){
		super(application);
		title = null;
		tabTitles = null;
	}
	
	@Override
	protected void onCleared(){
		super.onCleared();
		title = null;
		tabTitles = null;
		option = null;
	}
}
