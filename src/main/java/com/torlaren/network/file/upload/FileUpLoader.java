/*
 * Manages file uploads keyed by URL and file path. Each task is a FileUpLoadThread run on a fixed
 * thread pool. A ConcurrentHashMap maps getMapKey(url, path) to the latest task for that pair.
 * Adding a pair whose task is queued or running only attaches the listener. A stopped or finished
 * task is replaced by a new instance, because the old one has closed its stream and holds spent
 * counters. Stop calls only raise each task's flag.
 */
package com.torlaren.network.file.upload;

import android.text.TextUtils;

import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUpLoader implements FileUploaderInterfae,
		FileUploadConstant {
	private final String TAG = FileUpLoader.class.getSimpleName();
	/**
	 * Form field name for the file part when the caller gives no key.
	 */
	private final String DEF_KEY = "fileupload";
	private Map<String, FileUpLoadThread> mMapTasks;
	private ExecutorService mExecutorService;
	/**
	 * Lazily created shared instance with the default pool size; the public constructors still
	 * allow separate instances.
	 */
	private static FileUpLoader mFileUpLoader;

	/**
	 * 
	 * @param maxDownloadingSize
	 *            线程池最大值
	 */
	public FileUpLoader(int maxDownloadingSize) {
		// Tasks beyond the pool size wait in the executor queue; with DEF_THREADPOOL_SIZE of 1,
		// uploads run one after another.
		mExecutorService = Executors.newFixedThreadPool(maxDownloadingSize);
		mMapTasks = new ConcurrentHashMap<String, FileUpLoadThread>();
	}

	public synchronized static FileUpLoader getInstance() {
		if (mFileUpLoader == null) {
			mFileUpLoader = new FileUpLoader();
		}
		return mFileUpLoader;
	}

	public FileUpLoader() {
		this(DEF_THREADPOOL_SIZE);
	}

	@Override
	public synchronized void addTask(String url, File file, String reqData,
			FileUploaderListener lis) {
		// Uses the file's own name as the upload file name.
		addTask(url, file, file.getName(), DEF_KEY, reqData, lis);
	}

	@Override
	public synchronized void addTask(String url, File file, String fileName, String key,
			String reqData, FileUploaderListener lis) {
		// An empty URL, a null file or a file missing on disk is dropped silently, with only a log
		// line and no listener call.
		if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
			NetWorkL.d(TAG, "url or file null");
			return;
		}
		// A new task is created when none exists or the existing one reports stopped; otherwise
		// the listener joins the queued or running task, so a second call for the same pair starts
		// no second upload.
		if (!isTaskExist(url, file.getAbsolutePath())
				|| mMapTasks.get(getMapKey(url, file.getAbsolutePath())).isStop()) {//加到图片队列中
			Map<String, String> params = new HashMap<String, String>();
			// reqData is sent as a single text part named REQ_DATA.
			params.put(REQ_DATA, reqData);
			FileUpLoadThread task = new FileUpLoadThread(url, params, file,
					fileName, key, lis);
			mMapTasks.put(getMapKey(url, file.getAbsolutePath()), task);
			mExecutorService.submit(task);
		} else {
			mMapTasks.get(getMapKey(url, file.getAbsolutePath())).addListener(lis);
		}
	}

	@Override
	public synchronized void addTask(String url, Map<String, String> map,
			File file, String fileName, String key, FileUploaderListener lis) {
		// Unlike the overload above, this one does not check url or file; a null file throws
		// NullPointerException at getAbsolutePath().
		if (!isTaskExist(url, file.getAbsolutePath())
				|| mMapTasks.get(getMapKey(url, file.getAbsolutePath())).isStop()) {
			FileUpLoadThread task = new FileUpLoadThread(url, map, file,
					fileName, key, lis);
			mMapTasks.put(getMapKey(url, file.getAbsolutePath()), task);
			mExecutorService.submit(task);
		} else {
			mMapTasks.get(getMapKey(url, file.getAbsolutePath())).addListener(lis);
		}
	}

	private String getMapKey(String url, String filePath) {
		return MD5.toMd5(url + filePath);
	}

	@Override
	public void startTask(String url, String filePath) {
		// Acts only on a stopped task whose file still exists; the new instance reopens the file
		// and starts counting from 0 with the old parameters and listeners.
		if (isTaskExist(url, filePath)
				&& mMapTasks.get(getMapKey(url, filePath)).isStop()) {
			FileUpLoadThread task = mMapTasks.get(getMapKey(url, filePath));
			FileUpLoadThread temp_task = new FileUpLoadThread(url, task.getmParams(), task.getFile(),
					task.getmFileName(), task.getmKey(), task.getListeners());
			mMapTasks.put(getMapKey(url, filePath), temp_task);
			mExecutorService.submit(temp_task);
		}
	}

	@Override
	public void stopAllTask() {
		// Tasks stay in the map, so status queries keep answering for them.
		for (Map.Entry<String, FileUpLoadThread> entry : mMapTasks
				.entrySet()) {
			entry.getValue().stopUpload();
		}
	}

	@Override
	public void stopTask(String url, String filePath) {
		// Found by the map alone, so a task whose file was deleted can still be stopped.
		if (mMapTasks.get(getMapKey(url, filePath)) != null) {
			mMapTasks.get(getMapKey(url, filePath)).stopUpload();
		}
	}

	@Override
	public void removeTask(String url, String filePath) {
		if (mMapTasks.get(getMapKey(url, filePath)) != null) {
			// Stops before removing, because the removed task may still be running in the pool.
			mMapTasks.get(getMapKey(url, filePath)).stopUpload();
			mMapTasks.remove(getMapKey(url, filePath));
		}
	}

	@Override
	public void removeAllTask() {
		stopAllTask();
		mMapTasks.clear();
	}

	@Override
	public boolean isTaskExist(String url, String filePath) {
		// Requires the file to be on disk, so a task whose file was deleted reads as absent to
		// every query that goes through this check.
		File file = new File(filePath);
		return file.exists()
				&& mMapTasks.get(getMapKey(url, filePath)) != null;
	}

	@Override
	public boolean isUploadSuccess(String url, String filePath) {
		// Returns false when the task is absent, and also before a present task has finished.
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(
				url, filePath)).isSuccess() : false;
	}

	@Override
	public boolean isUploading(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(
				url, filePath)).isRunning() : false;
	}

	@Override
	public int getFileSize(String url, String filePath) {
		// Returns 0 when the task is absent.
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(
				url, filePath)).getmFileSize() : 0;
	}

	@Override
	public int getDownloadSize(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(
				url, filePath)).getmUploadSize() : 0;
	}

	@Override
	public int getDownloadingTaskSize() {
		// Counts tasks between onStart and onFinish; tasks still waiting in the pool queue are not
		// counted.
		int size = 0;
		if (!mMapTasks.isEmpty()) {
			for (Map.Entry<String, FileUpLoadThread> entry : mMapTasks
					.entrySet()) {
				if (entry.getValue().isRunning()) {
					size++;
				}
			}
		}
		return size;
	}

	@Override
	public int getAllTaskSize() {
		// Includes stopped and finished tasks that were not removed.
		return mMapTasks.size();
	}

	@Override
	public void addListener(String url, String filePath, FileUploaderListener lis) {
		// The listener is attached only to the current task instance; a later restart copies the
		// list at that moment.
		if (isTaskExist(url, filePath)) {
			mMapTasks.get(getMapKey(url, filePath)).addListener(lis);
		} else {
			NetWorkL.d(TAG, "task not exist addlistener failure");
		}
	}

	@Override
	public void removeListener(String url, String filePath,
			FileUploaderListener lis) {
		if (isTaskExist(url, filePath)) {
			mMapTasks.get(getMapKey(url, filePath)).removeListener(lis);
		} else {
			NetWorkL.d(TAG, "task not exist removeListener failure");
		}
	}

	@Override
	public void clearListeners(String url, String filePath) {
		if (isTaskExist(url, filePath)) {
			mMapTasks.get(getMapKey(url, filePath)).clearListeners();
		} else {
			NetWorkL.d(TAG, "task not exist clearListeners failure");
		}
	}
}
