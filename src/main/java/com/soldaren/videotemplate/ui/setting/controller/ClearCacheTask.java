/*
 * Deletes the user-selected cache directories on a background thread while a progress dialog shows
 * which group is being cleared. The caller passes four flags in the same order as CACHE_NAME, and
 * each flag maps to one block of directory deletions in doInBackground and one message in
 * onProgressUpdate. The dialog is created in onPreExecute only when the activity is still alive,
 * and afterwards the directories are checked again and a toast is shown.
 */
package com.soldaren.videotemplate.ui.setting.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 清空缓存任务
 */
public class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * Labels shown in the selection dialog; index i here, cacheFlags[i] and progress code i all
	 * refer to the same cache group.
	 */
	public static final String[] CACHE_NAME = { "缩略图和临时图片", "预览视频", "音乐缓存", "模板缓存" };

	private ProgressDialog progressDialog = null;
	/**
	 * Held weakly so that a running task does not keep a closed activity in memory.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Must hold at least four entries, because doInBackground reads indexes 0 to 3 without a
	 * length check.
	 */
	private boolean[] cacheFlags;

	public ClearCacheTask(Activity activity, boolean[] cacheFlags) {
		this.cacheFlags = cacheFlags;
		activityRef = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		// If the activity is gone or finishing, no dialog is created and progressDialog stays
		// null, which the later callbacks check for.
		if (!(activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())) {
			progressDialog = new ProgressDialog(activityRef.get());
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("清理缓存");
			progressDialog.setMessage("准备中...");
			progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (cacheFlags[0]) {
			// Each group first publishes its index, so the dialog names the group before its files
			// are deleted.
			publishProgress(0);
			// 列表
			String dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST);
			FileUtils.deleteFile(new File(dirPath));
			// 下载临时文件
			dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.DOWN_TEMP);
			FileUtils.deleteFile(new File(dirPath));
			// 图片缓存
			dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
			FileUtils.deleteFile(new File(dirPath));
		}

		if (cacheFlags[1]) {
			publishProgress(1);
			// 视频缓存
			String dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO);
			FileUtils.deleteFile(new File(dirPath));
		}

		if (cacheFlags[2]) {
			publishProgress(2);
			// 音乐缓存
			String dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.MUSIC);
			FileUtils.deleteFile(new File(dirPath));
		}

		// This group deletes the template, music and font directories, so it clears the music
		// directory even when group 2 is unchecked.
		if (cacheFlags[3]) {
			publishProgress(3);
			// 模板缓存
			String dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
			FileUtils.deleteFile(new File(dirPath));
			// 音乐缓存
			dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.MUSIC);
			FileUtils.deleteFile(new File(dirPath));
			// 字体缓存
			dirPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT);
			FileUtils.deleteFile(new File(dirPath));
		}

		// Always reports success; deletion results are not checked.
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Happens when onPreExecute found no usable activity; progress is then simply not shown.
		if (progressDialog == null) {
			return;
		}
		int progress = values[0];
		switch (progress) {
		case 0:
			progressDialog.setMessage("正在清理缩略图和临时图片...");
			break;
		case 1:
			progressDialog.setMessage("正在清理预览视频...");
			break;
		case 2:
			progressDialog.setMessage("正在清理音乐缓存...");
			break;
		case 3:
			progressDialog.setMessage("正在清理模板缓存...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// The dialog is dismissed only if one was created and is still showing.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 清理缓存文件完毕，重新检测目录
		DirManager.getInstance().checkInternalDir();
		DirManager.getInstance().checkExternalDir();
		ToastUtils.showShort("缓存清理已完成");
	}

	@Override
	protected void onCancelled() {
		// do nothing
	}

}
