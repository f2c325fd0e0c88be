/*
 * Loads a paged list on a background executor and hands each result back to the main thread. A
 * non-forced load with no items yet tries the cache first; every other load fetches bytes with
 * getListContent and turns them into a list with parseContent. retrieveFinish packs the outcome
 * into a Message for a main-looper Handler, with the list as obj and the force, cache and
 * start-time flags in a Bundle. handleMessage then adjusts the retrieve counter, page, data and
 * cache, and notifies listeners. forceRetrieving and forceRetrieveTime let a forced refresh
 * discard slower non-forced results that started before it finished.
 */
package com.soldaren.common.duoduolist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Duoduo常规list
 */
public abstract class MelnodexList<T> implements AdapterData<T> {

	private static final String TAG = "MelnodexList";
	public static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0; // 成功获取数据消息
	public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1; // 获取数据失败
	public static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2; // 获取更多数据失败
	public static final int MESSAGE_BEGIN_LOAD_LIST = 31;
	public static final int MESSAGE_SUCCESS_RETRIEVE_MORE_DATA = 32;

	private static final String KEY_FORCE_RETRIEVE = "key_force_retrieve";
	private static final String KEY_NEED_UPDATE_CACHE = "key_need_update_cache";
	private static final String KEY_RETRIEVE_START_TIME = "key_retrieve_start_time";

	/**
	 * Replaced on a forced or first load and appended to otherwise; hasMore, baseURL and fromNet
	 * are copied from the newest page each time.
	 */
	protected MyArrayList<T> mData; // 存储数据的list
	protected MelnodexCache<MyArrayList<T>> mCache;
	protected int mID; // list的id

	/**
	 * Counts loaded pages from getDefaultPage(); after a forced load it becomes
	 * getDefaultPage()+1, which is 1 with the default of 0.
	 */
	protected int mPage = 0;
	protected int mPageSize = 20;
	/**
	 * Raised in retrieveData and lowered in handleMessage on every success or failure message, so
	 * isRetrieving stays true until each started load reports back.
	 */
	protected int mRetrievingCount = 0; // 同时进行的retrieve数据的线程。如果检索完一个，该值-1。
	private boolean forceRetrieving = false; // 记录是否正在强制检索数据
	/**
	 * Compared with the start time of non-forced loads, so results requested before the latest
	 * forced refresh completed can be dropped.
	 */
	private long forceRetrieveTime = 0; // 最近一次强制检索完成的时间戳
	private List<IMelnodexListListener> listeners = null;
	/**
	 * Bound to the main looper, so handleMessage and the state it changes run on the main thread
	 * whichever worker thread calls retrieveFinish.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			MelnodexList.this.handleMessage(message);
		}
	};

	public MelnodexList(int id) {
		mID = id;
		mPage = getDefaultPage();
	}

	/**
	 * 设置监听器，只可设置第一个监听器
	 */
	public void setListener(IMelnodexListListener listener) {
		// Index 0 is reserved for the listener set here, so a null placeholder is inserted first;
		// for example addListener(a) on an empty list gives [null, a], then setListener(b) gives
		// [b, a].
		if (listeners == null) {
			listeners = new ArrayList<>();
		}

		if (listeners.size() == 0) {
			listeners.add(null);
		}

		listeners.set(0, listener);
	}

	/**
	 * 增加监听器，可增加多个，注意移除！
	 */
	public void addListener(IMelnodexListListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}

		// The placeholder is added here as well, so listeners added this way start at index 1 and
		// setListener never overwrites them.
		if (listeners.size() == 0) {
			listeners.add(null);
		}

		listeners.add(listener);
	}

	public void removeListener(IMelnodexListListener listener) {
		if (listeners == null || listeners.size() == 0) {
			return;
		}

		// Removes the first equal entry, and later entries shift down a slot.
		listeners.remove(listener);
	}

	public void removeAllListener() {
		if (listeners == null || listeners.size() == 0) {
			return;
		}

		// Also clears the placeholder; the next setListener or addListener inserts it again.
		listeners.clear();
	}

	@UiThread
	public void dispatchListener(int msgId) {
		// Listeners run on the main-thread executor, and the null placeholder is skipped.
		AppExecutors.getInstance().mainThread().execute(() -> {
			if (listeners != null && listeners.size() > 0) {
				for(IMelnodexListListener listener : listeners) {
					if (listener != null) {
						listener.onListUpdate(MelnodexList.this, msgId);
					}
				}
			}
		});
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public int getListID() {
		return mID;
	}

	@Override
	public T getListData(int position) {
		// Returns null instead of throwing when there is no data or the position is out of range.
		if (mData != null && position >= 0 && position < mData.size()) {
			DDLog.d(TAG, "getListData: pos");
			return mData.get(position);
		} else {
			DDLog.d(TAG, "getListData: null");
			return null;
		}
	}

	@Override
	public int getListSize() {
		if (mData == null) {
			return 0;
		} else {
			return mData.size();
		}
	}

	public boolean isEmptyList() {
		return (mData == null || mData.size() == 0);
	}

	public void setData(MyArrayList<T> data) {
		mData = data;
	}

	public MyArrayList<T> getData() {
		return mData;
	}

	public boolean hasMoreData() {
		// Null data counts as having more, so a list that has never loaded reports that there is
		// more to fetch.
		return (mData == null || mData.hasMore);
	}

	public boolean isFromNet() {
		if (mData != null) {
			return mData.fromNet;
		} else {
			return false;
		}
	}

	/**
	 * 返回默认的起始页
	 */
	protected int getDefaultPage() {
		return 0;
	}

	public boolean isForceRetrieving() {
		return forceRetrieving;
	}

	public void forceRetrieveData() {
		// Only a forced load already in flight blocks a new one; a running non-forced load does
		// not.
		if (isForceRetrieving()) {
			return;
		}

		forceRetrieving = true;
		retrieveData(true);
	}

	public boolean isRetrieving() {
		return mRetrievingCount > 0;
	}

	/**
	 * 检索数据。
	 */
	public void retrieveData() {
		// Any load in progress, forced or not, makes a non-forced request a no-op.
		if (isRetrieving()) {
			return;
		}

		retrieveData(false);
	}

	protected void retrieveData(boolean force) {
		// Raised before the worker starts, so isRetrieving is true at once.
		mRetrievingCount++;
		AppExecutors.getInstance().mainThread().execute(() -> dispatchListener(MESSAGE_BEGIN_LOAD_LIST));

		boolean hasLocalData = false; // 是否已有列表数据
		long startTime = System.currentTimeMillis();
		// Set only for a non-forced load onto existing items. It turns off the cache read and
		// selects the MORE message codes; a first load onto an empty list leaves it false.
		if (!force && mData != null && mData.size() > 0) {
			hasLocalData = true;
		}

		boolean finalHasLocalData = hasLocalData;
		AppExecutors.getInstance().networkIO().execute(() -> {
			MyArrayList<T> data = null;
			// 先判断是否需要或可以从缓存中读取内容
			if (!finalHasLocalData && !force) { // 进入列表时才使用缓存
				// Cached data is finished with needUpdateCache false, so it is not written back
				// and fromNet ends up false.
				if (mCache != null && !mCache.isCacheOutOfDate()) {
					DDLog.d(TAG, "MelnodexList: " + "cache is available! Use Cache!");
					data = mCache.readCache();
					if (data != null) {
						DDLog.d(TAG, "Read MelnodexList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
						retrieveFinish(MESSAGE_SUCCESS_RETRIEVE_DATA, data, false, false, startTime);
						return;
					}
				}

				DDLog.d(TAG, "MelnodexList: " + "cache is out of date or cache failed!" );
			}

			// 从网络读取内容
			byte[] content = getListContent(force);
			if (content == null) {
				// 从网络读取失败
				DDLog.d(TAG, "MelnodexList: " + "getListContent from network Failed!");
				retrieveFinish(finalHasLocalData ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA, null, force, false, startTime);
				return;
			} else {
				InputStream in = new ByteArrayInputStream(content);
				try {
					data = parseContent(in);
				} catch (Exception e) {
					// A parse exception leaves data null, so the failure branch below runs; the
					// raw content goes into the report.
					StatisticsHelper.reportError(BaseApplication.getContext(), "parse MelnodexList error! " + e.getMessage() + "  " + new String(content));
				}
			}

			if (data != null) {
				DDLog.d(TAG, "MelnodexList: " + "Read from network Success! data parsing success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				int messageType = MESSAGE_SUCCESS_RETRIEVE_DATA;
				if (finalHasLocalData) {
					messageType = MESSAGE_SUCCESS_RETRIEVE_MORE_DATA;
				}
				// needUpdateCache true marks a network result, which handleMessage stores as
				// fromNet and writes to the cache.
				retrieveFinish(messageType, data, force, true, startTime);
			} else {
				DDLog.d(TAG, "MelnodexList: " + "Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				int messageType = MESSAGE_FAIL_RETRIEVE_DATA;
				if (finalHasLocalData) {
					messageType = MESSAGE_FAIL_RETRIEVE_MORE_DATA;
				}
				retrieveFinish(messageType, null, force, false, startTime);
			}
		});
	}

	/**
	 * 从网络中获取list的数据内容，抽象方法。
	 */
	protected abstract byte[] getListContent(boolean force);

	/**
	 * 根据inputstream解析数据，并返回结果。如果解析失败，返回null
	 */
	protected abstract MyArrayList<T> parseContent(InputStream in);

	protected void retrieveFinish(int message, MyArrayList<T> data, boolean force, boolean needUpdateCache, long startTime) {
		Message msg = mHandler.obtainMessage(message, data); // 将data作为msg的obj，返回处理
		// msg中带的是一些标记信息，用于分类操作
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_FORCE_RETRIEVE, force);
		bundle.putBoolean(KEY_NEED_UPDATE_CACHE, needUpdateCache); // 指示缓存是否需要更新
		bundle.putLong(KEY_RETRIEVE_START_TIME, startTime); // 发起检索的时间戳
		msg.setData(bundle);

		mHandler.sendMessage(msg);
	}

	protected void handleMessage(Message msg) {
		MyArrayList<T> data = null;
		boolean forceRetrieve = false; // 标识是否是强制从网络拉取的数据
		boolean needUpdateCache = false; // 标识是否需要缓存数据
		long startTime = 0;
		try {
			// Unchecked cast; a failure here is logged and data is treated as null.
			data = (MyArrayList<T>) msg.obj;
			if (msg.getData() != null) {
				forceRetrieve = msg.getData().getBoolean(KEY_FORCE_RETRIEVE, false);
				needUpdateCache = msg.getData().getBoolean(KEY_NEED_UPDATE_CACHE, false);
				startTime = msg.getData().getLong(KEY_RETRIEVE_START_TIME);
			}
		} catch (Exception e) {
			DDLog.e(TAG, "handleMessage: " + e.getMessage());
			data = null;
		}

		DDLog.d(TAG, "handleMessage: message.what = " + msg.what);
		DDLog.d(TAG,  "handleMessage: forceRetrieve = " + forceRetrieve);
		DDLog.d(TAG,  "handleMessage: needUpdateCache = " + needUpdateCache);
		DDLog.d(TAG,  "handleMessage: retrieveStartTime = " + startTime);

		switch (msg.what) {
			case MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
			case MESSAGE_SUCCESS_RETRIEVE_DATA: {
				// Lowered before the stale check, so a discarded result still ends its retrieval.
				mRetrievingCount--;
				if (forceRetrieve) {
					forceRetrieving = false;
					forceRetrieveTime = System.currentTimeMillis();
				} else {
					// Example: a forced refresh completes at 1000, so forceRetrieveTime is 1000; a
					// non-forced load started at 900 arrives later and is dropped. Listeners are
					// still notified, but data and mPage stay unchanged.
					if (startTime < forceRetrieveTime) {
						// 这次的检索非强制检索请求，但是这次检索数据的开始时间早于最近一次强制检索完成的时间，
						// 说明这次非强制检索请求的数据应该作废。
						// 这是因为，各种原因导致这次检索数据的速度很慢，比近的一次强制检索数据还晚。
						// 这个时候，就抛弃最新返回的数据。
						dispatchListener(msg.what);
						return;
					}
				}
				if (data != null) {
					updateData(forceRetrieve, data);
					if (forceRetrieve) {
						mPage = getDefaultPage() + 1;
					} else {
						mPage++;    // 成功获取下页数据后，将页面加1
					}

					// When a page is appended, mData is the older list, so these fields must be
					// copied; when the list is replaced they refer to the same object.
					mData.hasMore = data.hasMore;
					mData.baseURL = data.baseURL;
					mData.fromNet = needUpdateCache;

					// 如果有数据，并且需要更新数据缓存，触发写缓存操作
					if (needUpdateCache && mCache != null) {
						// A copy of the whole accumulated list, not just the new page, is written, so a
						// page appended meanwhile leaves it as it is; write failures are only printed.
						MyArrayList<T> finalData = (MyArrayList<T>) mData.clone();
						new Thread(() -> {
							try {
								mCache.writeCache(finalData);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}).start();
					}
				}
				dispatchListener(msg.what);
			}
			break;

			case MESSAGE_FAIL_RETRIEVE_DATA:
			case MESSAGE_FAIL_RETRIEVE_MORE_DATA:
			default:
				// Unknown codes fall here and count as failures; forceRetrieving is cleared even
				// when the failed load was not forced.
				mRetrievingCount--;
				forceRetrieving = false;
				dispatchListener(msg.what);
				break;

			case MESSAGE_BEGIN_LOAD_LIST:
				// Only notifies listeners and leaves the retrieve counter unchanged.
				dispatchListener(msg.what);
		}
	}

	/**
	 * 更新list中的数据。
	 * 如果是强制获取的或当前没有数据，直接替换list，否则加到后面
	 */
	protected void updateData(boolean forceRetrieve, MyArrayList<T> data) {
		// Forced or empty replaces the list with the new page; otherwise addAll appends the page
		// to the existing items.
		if (mData == null || mData.size() == 0 || forceRetrieve) {
			mData = data;
		} else {
			mData.addAll(data);
		}
	}
}
