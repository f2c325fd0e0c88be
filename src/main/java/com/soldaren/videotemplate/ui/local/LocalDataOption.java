/*
 * Carries the settings for local media pages (page type, data type, selection limit and
 * preselected items, default folder) and passes them between components as a Parcelable. Setters
 * return this so they can be chained, and the constructor's defaults are a LIST page,
 * DATA_TYPE_PIC and a limit of 9. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order. The selection list is written as a count followed by one tag per item,
 * 1 plus the parcelable for a VideoData and -1 for anything else, so only video items come back.
 */
package com.soldaren.videotemplate.ui.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;

/**
 * 本地图片视频相关选项
 */
public class LocalDataOption implements Parcelable {
	public static final int DATA_TYPE_PIC = 253;
	public static final int DATA_TYPE_VIDEO = DATA_TYPE_PIC + 1;
	
	public enum EPageType {
		LIST,
		SELECT;
	}
	
	/** 是否显示的是选择类型界面 */
	EPageType pageType;
	/**
	 * Holds DATA_TYPE_PIC or DATA_TYPE_VIDEO when set through those constants.
	 */
	int dataType;
	
	boolean containWallpaperCache;
	boolean upload;
	boolean selectExclude;
	int selectMaxSize;
	ArrayList<BaseData> selectDatas;
	String defaultFolderPath;// 本地存储库默认展示文件夹
	
	
	public LocalDataOption(){
		pageType = EPageType.LIST;
		dataType = DATA_TYPE_PIC;
		containWallpaperCache = true;
		upload = false;
		selectExclude = false;
		selectMaxSize = 9;
		selectDatas = new ArrayList<>();
		defaultFolderPath = null;
	}
	
	public LocalDataOption setContainWallpaperCache(boolean containWallpaperCache){
		this.containWallpaperCache = containWallpaperCache;
		return this;
	}
	
	public LocalDataOption setDataType(int dataType){
		this.dataType = dataType;
		return this;
	}
	
	public LocalDataOption setDefaultFolderPath(String folderPath){
		this.defaultFolderPath = folderPath;
		return this;
	}
	
	/**
	 * A null argument is ignored, keeping the current page type.
	 */
	public LocalDataOption setPageType(EPageType pageType){
		if(pageType != null){
			this.pageType = pageType;
		}
		
		return this;
	}
	
	/**
	 * The list is kept by reference.
	 */
	public LocalDataOption setSelectDatas(ArrayList<BaseData> selectDatas){
		this.selectDatas = selectDatas;
		return this;
	}
	
	public LocalDataOption setSelectExclude(boolean selectExclude){
		this.selectExclude = selectExclude;
		return this;
	}
	
	public LocalDataOption setSelectMaxSize(int selectMaxSize){
		this.selectMaxSize = selectMaxSize;
		return this;
	}
	
	public LocalDataOption setUpload(boolean upload){
		this.upload = upload;
		return this;
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags){
		// Writes the enum's ordinal, or -1 for null, which the reader turns back into null.
		dest.writeInt(this.pageType == null ? -1 : this.pageType.ordinal());
		dest.writeInt(this.dataType);
		dest.writeByte(this.containWallpaperCache ? (byte)1 : (byte)0);
		dest.writeByte(this.upload ? (byte)1 : (byte)0);
		dest.writeByte(this.selectExclude ? (byte)1 : (byte)0);
		dest.writeInt(this.selectMaxSize);
		dest.writeString(defaultFolderPath);
		// The count includes non-video items; each of them still writes a -1 tag so the reader
		// takes exactly count tags.
		dest.writeInt(this.selectDatas.size());
		for(BaseData data : selectDatas){
			if(data instanceof VideoData){
				dest.writeInt(1);
				dest.writeParcelable((VideoData) data, flags);
			} else {
				dest.writeInt(-1);
			}
		}
	}
	
	public static final Creator<LocalDataOption> CREATOR = new Creator<LocalDataOption>(){
		@Override
		public LocalDataOption createFromParcel(Parcel source){
			return new LocalDataOption(source);
		}
		
		@Override
		public LocalDataOption[] newArray(int size){
			return new LocalDataOption[size];
		}
	};
	
	protected LocalDataOption(Parcel in){
		int tmpPageType = in.readInt();
		// Stored ordinals depend on the order of EPageType's constants, so reordering them changes
		// what a parcel decodes to.
		this.pageType = tmpPageType == -1 ? null : EPageType.values()[tmpPageType];
		this.dataType = in.readInt();
		this.containWallpaperCache = in.readByte() != 0;
		this.upload = in.readByte() != 0;
		this.selectExclude = in.readByte() != 0;
		this.selectMaxSize = in.readInt();
		this.defaultFolderPath = in.readString();
		// This constructor does not run the no-argument one, so the list starts as null here and
		// is created before items are added.
		if(selectDatas == null){
			selectDatas = new ArrayList<>();
		}
		int size = in.readInt();
		for(int i = 0; i < size; ++i){
			int type = in.readInt();
			if(type == -1){
				continue;
			} else if(type == 1){
				// Read with VideoData's class loader; a result that is not a BaseData is dropped.
				Parcelable data = in.readParcelable(VideoData.class.getClassLoader());
				if(data instanceof BaseData){
					selectDatas.add((BaseData) data);
				}
			}
		}
	}
}
