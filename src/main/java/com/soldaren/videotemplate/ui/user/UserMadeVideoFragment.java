/*
 * Shows the user's made videos in a three-column grid backed by the shared UserMadeVideoList, with
 * refresh and load-more both disabled. Tapping a cell opens the video detail page with a copy of
 * the whole list and the tapped position. The adapter reads SPACING and COLUMN from here to size
 * its cells, so the grid and the cell sizes stay consistent.
 */
package com.soldaren.videotemplate.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.IWallpaperData;
import com.soldaren.videotemplate.repository.ListManager;
import com.soldaren.videotemplate.repository.UserMadeVideoList;
import com.soldaren.videotemplate.ui.videodetail.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("我制作的视频")
public class UserMadeVideoFragment extends BaseListFragment<UserMadeVideoList, UserMadeVideoAdapter> {

	/**
	 * Used both as the gap in the grid decoration and, doubled, as the margin the adapter
	 * subtracts from the screen width.
	 */
	public static final float SPACING = DensityUtils.dp2px(1.0F);
	/**
	 * Shared with UserMadeVideoAdapter; changing it changes the cell height there too.
	 */
	public static final int COLUMN = 3;

	public static UserMadeVideoFragment newInstance() {
		Bundle args = new Bundle();
		UserMadeVideoFragment fragment = new UserMadeVideoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListRv.setLayoutManager(new GridLayoutManager(mActivity, COLUMN));
		mListRv.addItemDecoration(new CommonAdapterGridItemDecoration(SPACING,
				SPACING));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.videotemplate_fragment_user_made_video;
	}

	@Override
	protected boolean isCanRefresh() {
		return false;
	}

	@Override
	protected boolean isCanLoadMore() {
		return false;
	}

	@Override
	protected void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder,
							   int position) {
		// The base handling runs before the fast-click guard, so it happens even for rapid repeat
		// taps.
		super.onItemClick(itemView, viewHolder, position);
		if (ClickUtils.isFastClick()) {
			return;
		}
		// Every list item is copied into a new List<IWallpaperData>, so the position passed on
		// indexes that same order.
		List<IWallpaperData> list = new ArrayList<>();
		for (int i = 0; i < mList.getListSize(); i++) {
			list.add(mList.getListData(i));
		}
		VideoDetailActivity.start(mActivity, position, list);
	}

	@Override
	protected UserMadeVideoAdapter getAdapter() {
		return new UserMadeVideoAdapter(mActivity, mList);
	}

	@Override
	protected UserMadeVideoList getList() {
		return ListManager.Ins.getUserMadeVideoList();
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		// Returns null for the native-ad hook.
		return null;
	}

}
