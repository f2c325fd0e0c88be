/*
 * Shows local media grouped by folder as a list and opens a folder in the hosting
 * LocalDataActivity when a row is tapped. The option comes from the fragment arguments. onCreate
 * builds the folder map and the ordered path list, and onCreateView hands both objects to
 * LocalFolderListAdapter. addDataToFolders then grows those shared collections in place and
 * notifies the adapter. hasInit, reported by isHasInit, is true from the end of onCreateView until
 * onDestroyView. The empty prompt is shown while no folder is known.
 */
package com.soldaren.videotemplate.ui.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;
import java.util.HashMap;

@StatisticsPage("本地文件文件夹列表")
public class LocalFolderFragment extends BaseFragment {
	
	private RecyclerView recyclerView;
	private HashMap<String, ArrayList<BaseData>> folderDataMap;
	private ArrayList<String> folderPaths;
	private LocalFolderListAdapter folderAdapter;
	private ArrayList<String> initialFolderPaths = new ArrayList<>();
	private LocalDataOption dataOption;
	private View emptyPromptView;
	private TextView emptyPromptText;
	private boolean hasInit = false;// 是不是已经初始化过了
	
	/**
	 * The argument key must match the one read in onCreate.
	 */
	public static LocalFolderFragment newInstance(LocalDataOption dataOption){
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_local_data_option", dataOption);
		LocalFolderFragment fragment = new LocalFolderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public boolean isHasInit(){
		return hasInit;
	}
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		// A missing option falls back to the defaults of LocalDataOption.
		dataOption = getArguments().getParcelable("key_local_data_option");
		if(dataOption == null){
			dataOption = new LocalDataOption();
		}
		
		folderDataMap = new HashMap<>();
		folderPaths = new ArrayList<>();
		for(String path : initialFolderPaths){
			folderPaths.add(path);
			folderDataMap.put(path, new ArrayList<BaseData>());
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.videotemplate_fragment_local_folder, container, false);
		recyclerView = view.findViewById(R.id.list_rv);
		this.emptyPromptView = view.findViewById(R.id.empty_prompt_rl);
		this.emptyPromptText = view.findViewById(R.id.empty_prompt_tv);
		switch(dataOption.dataType){
			case 252:
				this.emptyPromptText.setText("没有找到本地图片和视频");
				break;
			case LocalDataOption.DATA_TYPE_PIC:
				this.emptyPromptText.setText("没有找到本地图片");
				break;
			case LocalDataOption.DATA_TYPE_VIDEO:
				this.emptyPromptText.setText("没有找到本地视频");
				break;
		}
		// Shown only when no folder exists at this point; hideEmptyPrompt and showEmptyPrompt
		// change it later.
		emptyPromptView.setVisibility(folderDataMap.size() == 0 ? View.VISIBLE : View.GONE);
		// The adapter gets these same list and map objects, so later changes made in
		// addDataToFolders are visible to it.
		folderAdapter = new LocalFolderListAdapter(mActivity, initialFolderPaths, folderPaths, folderDataMap);
		folderAdapter.setOnItemClickListener(((parent, view1, position, id) -> {
			if(folderPaths == null || folderDataMap == null){
				return;
			}
			// The row position is used as an index into folderPaths.
			String folderPath = folderPaths.get(position);
			openFolder(folderPath);
		}));
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		recyclerView.setAdapter(folderAdapter);
		
		// Opens the default folder right away; if that path is not yet a key in the map,
		// openFolder does nothing.
		if(!StringUtils.isEmpty(dataOption.defaultFolderPath)){
			openFolder(dataOption.defaultFolderPath);
		}
		hasInit = true;
		return view;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		hasInit = false;
	}
	
	/**
	 * Groups items by directory, keeping the trailing slash: "/a/b/c.mp4" goes under "/a/b/". New
	 * folders are appended in first-seen order. total and count are not used.
	 */
	void addDataToFolders(ArrayList<BaseData> datas, int total, int count){
		// Does nothing until onCreateView has created the adapter; total and count are not read.
		if(folderDataMap == null || folderPaths== null || folderAdapter == null || datas == null){
			return;
		}
		int newFolderCount = 0;
		boolean isAdd = false;
		for(BaseData baseData : datas){
			String path = null;
			if(baseData instanceof VideoData){
				path = ((VideoData) baseData).getPath();
			}
			if(StringUtils.isEmpty(path)){
				continue;
			}
			// A path with no slash, such as "clip.mp4", has no folder and is skipped.
			int index = path.lastIndexOf("/");
			if(index < 0){
				continue;
			}
			String folderPath = path.substring(0, index + 1);
			ArrayList<BaseData> dataList = folderDataMap.get(folderPath);
			if(dataList == null){
				dataList = new ArrayList<>();
				dataList.add(baseData);
				folderDataMap.put(folderPath, dataList);
				folderPaths.add(folderPath);
				newFolderCount++;
			} else {
				dataList.add(baseData);
				isAdd = true;
			}
		}
		if(newFolderCount > 0){
			// New folders were appended at the end, so with 5 rows after adding 2 the insert
			// starts at row 3 and covers 2 rows.
			folderAdapter.notifyItemRangeInserted(folderAdapter.getItemCount() - newFolderCount, newFolderCount);
		}
		if(isAdd){
			// Existing folders gained items, so every row is refreshed with the NOTIFY_COUNT
			// payload.
			folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount(), LocalFolderListAdapter.NOTIFY_COUNT);
		}
	}
	
	void hideEmptyPrompt(int total){
		if(emptyPromptView != null){
			emptyPromptView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When the map exists, opens the folder only if the path is a known key. When it does not
	 * exist yet, retries every 100 ms on the main thread until it does. The host activity must be
	 * a LocalDataActivity for the cast.
	 */
	private void openFolder(String path){
		if(folderDataMap != null){
			ArrayList<BaseData> datas = folderDataMap.get(path);
			if(datas != null){
				((LocalDataActivity) mActivity).intoFolder(path, datas);
			}
			return;
		}
		
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if(folderDataMap != null){
				ArrayList<BaseData> datas = folderDataMap.get(path);
				if(datas != null){
					((LocalDataActivity) mActivity).intoFolder(path, datas);
				}
				return;
			}
			openFolder(path);// folderDataMap还未初始化, 稍后重试
		}, 100);
	}
	
	void handleFolderEvent(String message, int code){
	}
	
	void showEmptyPrompt(){
		// Shows the prompt only when there are no folders; it never hides it.
		if(folderDataMap != null && emptyPromptView != null && folderDataMap.size() == 0){
			emptyPromptView.setVisibility(View.VISIBLE);
		}
	}
}
