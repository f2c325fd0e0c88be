package com.soldaren.videotemplate.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

/**
 * Holds the folder path, paths and option across configuration changes. All are cleared in
 * onCleared.
 */
public class LocalDataViewModel extends AndroidViewModel {
	String folderPath;
	String[] paths;
	LocalDataOption option;
	
	public LocalDataViewModel(@NonNull Application application){
		super(application);
		folderPath = null;
		paths = null;
	}
	
	@Override
	protected void onCleared(){
		super.onCleared();
		folderPath = null;
		paths = null;
		option = null;
	}
}
