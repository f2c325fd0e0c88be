/*
 * Feeds a RecyclerView grid of local media items, holding every item in allDatas and the video
 * items also in videoDatas, and shows one of those lists (or picDatas) according to lookAtType.
 * Only video cells can be created: onCreateViewHolder throws for any other view type, so each item
 * shown needs to be a VideoData. Tapping a cell's check icon adds or removes its item in the
 * selection list the caller passed in, and a rebind with the NOTIFY_CHECK payload refreshes only
 * the selected states. Bound holders are kept by video URL so that a VIDEO_CHANGED_EVENT can
 * refresh the duration and thumbnail of the matching cell.
 */
package com.soldaren.videotemplate.ui.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalDataAdapter extends RecyclerView.Adapter<ViewHolder> implements Observer {
	private static final String TAG = "LocalDataAdapter";
	public static final int ITEM_TYPE_NONE = 0;
	public static final int ITEM_TYPE_VIDEO = 1;
	public static final int ITEM_TYPE_PIC = 2;
	
	public static final String NOTIFY_CHECK = "check";
	
	/**
	 * Values passed to setJustLookAtOneData; any value other than VIDEO or PIC is treated like ALL
	 * by getItemCount, getItemViewType and onBindViewHolder.
	 */
	public static final int LOOK_AT_TYPE_ALL = 11;
	public static final int LOOK_AT_TYPE_VIDEO = LOOK_AT_TYPE_ALL + 1;
	public static final int LOOK_AT_TYPE_PIC = LOOK_AT_TYPE_VIDEO + 1;
	
	
	
	/**
	 * Number of columns; each cell's width is the screen width divided by this.
	 */
	private int spanCount = 3;
	/**
	 * Width-to-height ratio of a cell: height = width / itemScale, so 360 px wide at 0.75 gives
	 * 480 px high.
	 */
	private float itemScale = 1;
	private Context context;
	private List<BaseData> allDatas;
	private boolean selectable;
	private ArrayList<BaseData> selectedDatas;
	private int maxSelectCount;
	private ArrayList<BaseData> videoDatas;
	private ArrayList<BaseData> picDatas;
	/**
	 * Video URL to the holder last bound to it, read by update().
	 */
	private Map<String, ViewHolder> holderMap;
	private AdapterView.OnItemClickListener itemClickListener;
	private OnSelectChangedListener selectChangedListener;
	private int lookAtType;// 默认是都可以代表
	
	public interface OnSelectChangedListener {
		void onSelectChanged(int position);
	}
	
	/**
	 * The selection list is kept by reference, so the caller sees every change made by clicks. A
	 * maxSelectCount of 0 or less means no limit. Registers for events here, so destroy() must be
	 * called to unregister.
	 */
	public LocalDataAdapter(
					Context context,
					boolean selectable,
					ArrayList<BaseData> selectedDatas,
					int maxSelectCount) {
		this.context = context;
		this.selectable = selectable;
		this.selectedDatas = selectedDatas;
		this.maxSelectCount = maxSelectCount;
		lookAtType = LOOK_AT_TYPE_ALL;
		allDatas = new ArrayList<>();
		videoDatas = new ArrayList<>();
		picDatas = new ArrayList<>();
		holderMap = new HashMap<>();
		
		EventManager.getInstance().registerEvent(EventKeys.VIDEO_CHANGED_EVENT, this);
	}
	
	/**
	 * Appends to the current lists without clearing them and without notifying the adapter, so the
	 * caller has to call a notify method afterwards.
	 */
	public void addData(ArrayList<BaseData> datas){
		if(allDatas == null || videoDatas == null){
			return;
		}
		allDatas.addAll(datas);
		
		for(BaseData data : datas){
			if(data instanceof VideoData){
				videoDatas.add(data);
			}
		}
	}
	
	public void destroy(){
		EventManager.getInstance().unregisterEvent(EventKeys.VIDEO_CHANGED_EVENT, this);
	}
	
	/**
	 * Must agree with onBindViewHolder, which indexes the same list for the same lookAtType.
	 */
	@Override
	public int getItemCount(){
		if(videoDatas == null || picDatas == null || allDatas == null){
			return 0;
		}
		if(lookAtType == LOOK_AT_TYPE_VIDEO){
			return videoDatas.size();
		} else if(lookAtType == LOOK_AT_TYPE_PIC){
			return picDatas.size();
		} else {
			return allDatas.size();
		}
	}
	
	/**
	 * In VIDEO and PIC modes every position reports that mode's type without looking at the item;
	 * only ALL mode checks the item at the position in allDatas.
	 */
	@Override
	public int getItemViewType(int position){
		if(allDatas == null){
			return ITEM_TYPE_NONE;
		}
		if(lookAtType == LOOK_AT_TYPE_VIDEO){
			return ITEM_TYPE_VIDEO;
		} else if(lookAtType == LOOK_AT_TYPE_PIC){
			return ITEM_TYPE_PIC;
		} else {
			BaseData data = allDatas.get(position);
			if(data instanceof VideoData){
				return ITEM_TYPE_VIDEO;
			}
		}
		return ITEM_TYPE_NONE;
	}
	
	public ArrayList<BaseData> getPicDatas(){
		return picDatas;
	}
	
	public ArrayList<BaseData> getVideoDatas(){
		return videoDatas;
	}
	
	/**
	 * Checking all replaces the selection with at most the first nine items of allDatas, whatever
	 * lookAtType or maxSelectCount is: with 20 items, items 0 to 8 are selected. The NOTIFY_CHECK
	 * payload makes the rebind update only selected states.
	 */
	public void setCheckAll(boolean checked){
		if(!selectable || selectedDatas == null || allDatas == null){
			return;
		}
		if(checked){
			selectedDatas.clear();
			for(int i = 0; i < allDatas.size() && i < 9; ++i){
				selectedDatas.add(allDatas.get(i));
			}
		} else {
			selectedDatas.clear();
		}
		notifyItemRangeChanged(0, allDatas.size(), NOTIFY_CHECK);
	}
	
	/**
	 * Replaces all contents, and null leaves every list empty; picDatas is only cleared here. No
	 * notify is sent.
	 */
	public void setData(List<BaseData> datas){
		if(allDatas == null || videoDatas == null || picDatas ==null){
			return;
		}
		allDatas.clear();
		videoDatas.clear();
		picDatas.clear();
		if(datas == null){
			return;
		}
		for(BaseData data : datas){
			if(data instanceof VideoData){
				videoDatas.add(data);
			}
			allDatas.add(data);
		}
	}
	
	public void setItemScale(float scale){
		itemScale = scale;
	}
	
	/**
	 * Setting the current type again does nothing; a change needs a full refresh because the item
	 * count and view types both change.
	 */
	public void setJustLookAtOneData(int type){
		if(lookAtType == type){
			return;
		}
		lookAtType = type;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		itemClickListener = listener;
	}
	
	public void setOnSelectChangedListener(OnSelectChangedListener listener){
		selectChangedListener = listener;
	}
	
	/**
	 * Reacts only to VIDEO_CHANGED_EVENT (compared ignoring case), and only when a holder is still
	 * mapped to the event's video URL.
	 */
	@Override
	public void update(Observable observable, EventInfo eventInfo){
		if(eventInfo.getEventName().equalsIgnoreCase(EventKeys.VIDEO_CHANGED_EVENT)){
			Bundle bundle = eventInfo.getBundle();
			if(bundle == null || holderMap == null){
				return;
			}
			VideoData data = bundle.getParcelable(EventKeys.VIDEO_DATA_KEY);
			if(data == null || data.getUrl() == null){
				return;
			}
			ViewHolder holder = holderMap.get(data.getUrl());
			if(holder == null){
				return;
			}
			ImageView picIv = holder.getView(R.id.pic_iv);
			if(picIv == null){
				return;
			}
			TextView detailTv = holder.getView(R.id.video_detail_tv);
			if(detailTv != null){
				// Same minutes:seconds format as bindVideoHolder.
				detailTv.setText(String.format(Locale.getDefault(), "%d:%02d",
								data.getDuration() / 1000 / 60,
								(data.getDuration() / 1000) % 60));
			}
			
			GlideImageLoader.bindImage(context, data.getThumb_url(), picIv);
		}
	}
	
	private void bindVideoHolder(final ViewHolder holder, final VideoData data) {
		ImageView picIv = holder.getView(R.id.pic_iv);
		ImageView checkIv = holder.getView(R.id.check_iv);
		TextView detailTv = holder.getView(R.id.video_detail_tv);
		// 根据列数计算本item长和宽
		ViewGroup.LayoutParams lp = picIv.getLayoutParams();
		// With a 1080 px screen and spanCount 3, each cell is 360 px wide.
		lp.width = ScreenUtils.getScreenWidth() / spanCount;
		lp.height = (int) (lp.width / itemScale);
		picIv.setLayoutParams(lp);
	
		// Duration is in milliseconds: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, shown
		// as 2:05.
		detailTv.setText(String.format(Locale.getDefault(), "%d:%02d",
						data.getDuration() / 1000 / 60,
						(data.getDuration() / 1000) % 60));
		checkIv.setVisibility(selectable ? View.VISIBLE : View.GONE);
		
		// The item view's selected flag decides whether this tap selects or deselects, so it must
		// match list membership, which the bind step below restores.
		checkIv.setOnClickListener(view -> {
			if(!selectable || selectedDatas == null){
				return;
			}
			if(holder.itemView.isSelected()){// 选中要取消
				holder.itemView.setSelected(false);
				selectedDatas.remove(data);
			} else {// 没选中, 判断能否选中
				// A limit of 0 or less means no limit; with a limit of 9 and 9 already chosen, a
				// toast is shown and nothing changes.
				if(maxSelectCount > 0 && selectedDatas.size() >= maxSelectCount){
					ToastUtils.showShort("最多选择" + maxSelectCount + "个图片或视频");
					return;
				}
				holder.itemView.setSelected(true);
				selectedDatas.add(data);
			}
			
			if(selectChangedListener != null){
				// Reports the position at tap time, not the position given when the holder was
				// bound.
				selectChangedListener.onSelectChanged(holder.getLayoutPosition());
			}
		});
		if(selectedDatas != null){
			// Holders are recycled, so the selected state is set again from the list on every
			// bind.
			holder.itemView.setSelected(selectedDatas.contains(data));// 设置选中状态
		}
		
		// Keyed by URL so update() can find the cell. The holder's entry for the video it showed
		// before is dropped, and a later bind with the same URL replaces the entry.
		holderMap.values().remove(holder);
		holderMap.put(data.getUrl(), holder);// 添加有对应的缓存路径缓存
		GlideImageLoader.bindImage(context, data.getThumb_url(), picIv);
	}
	
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Every other view type, including ITEM_TYPE_NONE and ITEM_TYPE_PIC, ends in the exception
		// below.
		if(viewType == ITEM_TYPE_VIDEO){
			return ViewHolder.createViewHolder(context, parent, R.layout.videotemplate_item_local_video);
		}
		throw new RuntimeException();
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		if(videoDatas == null || picDatas == null || allDatas == null){
			return;
		}
		BaseData data;
		if(lookAtType == LOOK_AT_TYPE_VIDEO){
			data = videoDatas.get(position);
		} else if(lookAtType == LOOK_AT_TYPE_PIC){
			data = picDatas.get(position);
		} else {
			data = allDatas.get(position);
		}
		if(data == null){
			return;
		}
		
		holder.itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(itemClickListener != null){
					// The listener gets a null parent, the layout position at tap time, and the
					// view id in place of an item id.
					itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
				}
			}
		});
		
		if(getItemViewType(position) == ITEM_TYPE_VIDEO && data instanceof VideoData){
			bindVideoHolder(holder, (VideoData) data);
		}
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads){
		if(payloads.isEmpty()){
			super.onBindViewHolder(holder, position, payloads);
		} else {
			if(StringUtils.equalsIgnoreCase(((String)payloads.get(0)), NOTIFY_CHECK)){
				if(selectedDatas == null){
					return;
				}
				if(videoDatas == null || picDatas == null || allDatas == null){
					return;
				}
				if(lookAtType == LOOK_AT_TYPE_VIDEO){
					holder.itemView.setSelected(selectedDatas.contains(videoDatas.get(position)));// 设置选中状态
				} else if(lookAtType == LOOK_AT_TYPE_PIC){
					holder.itemView.setSelected(selectedDatas.contains(picDatas.get(position)));// 设置选中状态
				} else {
					holder.itemView.setSelected(selectedDatas.contains(allDatas.get(position)));// 设置选中状态
				}
			}
		}
	}
}
