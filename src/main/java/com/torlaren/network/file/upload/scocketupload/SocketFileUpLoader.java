/*
 * Manages upload tasks keyed by an MD5 of URL plus absolute file path, running each
 * SocketFileUpLoadThread's run() on a fixed thread pool. addTask starts a new task only when no
 * live task has that key; otherwise it just attaches the listener. A finished or stopped task is
 * rebuilt as a new thread instance because its stream is used up. Most queries first require the
 * file to still exist on disk, so they report nothing once it is deleted. Threads are constructed
 * inside addTask and startTask, so their default handlers deliver listener callbacks on the
 * calling thread's Looper.
 */
package com.torlaren.network.file.upload.scocketupload;

import android.text.TextUtils;

import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.file.upload.FileUploadConstant;
import com.torlaren.network.file.upload.FileUploaderInterfae;
import com.torlaren.network.file.upload.FileUploaderListener;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketFileUpLoader implements FileUploaderInterfae, FileUploadConstant {

	private final String TAG = SocketFileUpLoader.class.getSimpleName();
	private final String DEF_KEY = "fileupload";
	/**
	 * Lazily created by getInstance(). The constructors are public too, so other instances with
	 * their own pools can coexist.
	 */
	private static SocketFileUpLoader mFileUpLoader;
	/**
	 * A ConcurrentHashMap, because it is read without a lock while the synchronized addTask
	 * methods write to it.
	 */
	private Map<String, SocketFileUpLoadThread> mMapTasks;
	private ExecutorService mExecutorService;

	/**
	 * Submitting a Thread passes it as a Runnable, so run() executes on a pool worker. At most
	 * executorSize uploads run at once; the rest queue.
	 */
	public SocketFileUpLoader(int executorSize) {
		mExecutorService = Executors.newFixedThreadPool(executorSize);
		mMapTasks = new ConcurrentHashMap<String, SocketFileUpLoadThread>();
	}

	public synchronized static SocketFileUpLoader getInstance() {
		if (mFileUpLoader == null) {
			mFileUpLoader = new SocketFileUpLoader();
		}
		return mFileUpLoader;
	}

	public SocketFileUpLoader() {
		this(DEF_SOCKET_THREADPOOL_SIZE);
	}

	@Override
	public synchronized void addTask(String url, File file, String device, FileUploaderListener listener) {
		// Uses the file's own name and DEF_KEY as the form field name.
		addTask(url, file, file.getName(), DEF_KEY, device, listener);
	}

	@Override
	public synchronized void addTask(String url, File file, String fileName, String key, String device, FileUploaderListener listener) {
		// Rejects an empty URL or a missing file without calling the listener.
		if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
			NetWorkL.d(TAG, "url or file null");
			return;
		}
		// A new thread is created when there is no task for the key or the existing one has
		// stopped, since onFinish sets the stop flag. A task still running only gains the
		// listener.
		if (!isTaskExist(url, file.getAbsolutePath()) || mMapTasks.get(getMapKey(url, file.getAbsolutePath())).isStop()) {
			Map<String, String> params = new HashMap<String, String>();
			// The device string is sent as the single text part under REQ_DATA.
			params.put(REQ_DATA, device);
			SocketFileUpLoadThread thread = new SocketFileUpLoadThread(url, params, file, fileName, key, listener);
			mMapTasks.put(getMapKey(url, file.getAbsolutePath()), thread);
			mExecutorService.submit(thread);
		} else {
			mMapTasks.get(getMapKey(url, file.getAbsolutePath())).addListener(listener);
		}
	}

	@Override
	public synchronized void addTask(String url, Map<String, String> params, File file, String fileName, String key, FileUploaderListener listener) {
		// This overload makes no URL or file check, so the caller must pass a non-null file. A
		// null params map becomes empty in the thread.
		if (!isTaskExist(url, file.getAbsolutePath()) || mMapTasks.get(getMapKey(url, file.getAbsolutePath())).isStop()) {
			SocketFileUpLoadThread thread = new SocketFileUpLoadThread(url, params, file, fileName, key, listener);
			mMapTasks.put(getMapKey(url, file.getAbsolutePath()), thread);
			mExecutorService.submit(thread);
		} else {
			mMapTasks.get(getMapKey(url, file.getAbsolutePath())).addListener(listener);
		}
	}

	private String getMapKey(String url, String filePath) {
		return MD5.toMd5(url + filePath);
	}

	@Override
	public void startTask(String url, String filePath) {
		// Only a task that exists and has stopped is restarted; a running one is left alone.
		if (!isTaskExist(url, filePath) || !mMapTasks.get(getMapKey(url, filePath)).isStop()) {
			return;
		}
		SocketFileUpLoadThread task = mMapTasks.get(getMapKey(url, filePath));
		// Copies params, file, name, key and listeners into a fresh thread; the old instance's
		// stream is closed and cannot be reused.
		SocketFileUpLoadThread thread = new SocketFileUpLoadThread(url, task.getmParams(), task.getFile(), task.getmFileName(),
				task.getmKey(), task.getListeners());
		mMapTasks.put(getMapKey(url, filePath), thread);
		mExecutorService.submit(thread);
	}

	/**
	 * 遍历停止全部的任务
	 */
	@Override
	public void stopAllTask() {
		for (Map.Entry<String, SocketFileUpLoadThread> entry : mMapTasks.entrySet()) {
			// Only requests a stop. Each task finishes on its worker and reports a cancel, or a
			// failure if the stop breaks its I/O.
			entry.getValue().stopUpload();
		}
	}

	/**
	 * 停止单个文件的上传任务
	 * 
	 * @param url
	 *            地址
	 * @param filePath
	 *            需要停止的文件
	 */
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
			mMapTasks.get(getMapKey(url, filePath)).stopUpload();
			// Stopped before removal so the worker does not keep uploading a task that is no
			// longer tracked.
			mMapTasks.remove(getMapKey(url, filePath));
		}
	}

	@Override
	public void removeAllTask() {
		stopAllTask();
		// Stops are only requested, so tasks still in progress go on reporting to their listeners
		// after the map is cleared.
		mMapTasks.clear();
	}

	/**
	 * 任务是否存在
	 *
	 */
	@Override
	public boolean isTaskExist(String url, String salvePath) {
		// Needs both the file on disk and a map entry. Deleting the file makes the queries below
		// return false or 0 even for a tracked task.
		return new File(salvePath).exists() && mMapTasks.get(getMapKey(url, salvePath)) != null;
	}

	@Override
	public boolean isUploadSuccess(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(url, filePath)).isSuccess() : false;
	}

	@Override
	public boolean isUploading(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(url, filePath)).isRunning() : false;
	}

	/**
	 * 单个文件的大小
	 */
	@Override
	public int getFileSize(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(url, filePath)).getmFileSize() : 0;
	}

	/**
	 * 单个文件上传的大小
	 */
	@Override
	public int getDownloadSize(String url, String filePath) {
		return isTaskExist(url, filePath) ? mMapTasks.get(getMapKey(url, filePath)).getmUploadSize() : 0;
	}

	@Override
	public int getDownloadingTaskSize() {
		// Counts tasks whose run() has called onStart and not yet onFinish. Queued tasks are not
		// counted.
		int count = 0;
		for (Map.Entry<String, SocketFileUpLoadThread> entry : mMapTasks.entrySet()) {
			if (entry.getValue().isRunning()) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public int getAllTaskSize() {
		return mMapTasks.size();
	}

	@Override
	public void addListener(String url, String filePath, FileUploaderListener listener) {
		if (isTaskExist(url, filePath)) {
			mMapTasks.get(getMapKey(url, filePath)).addListener(listener);
		} else {
			NetWorkL.d(TAG, "task not exist addlistener failure");
		}

	}

	@Override
	public void removeListener(String url, String filePath, FileUploaderListener listener) {
		if (isTaskExist(url, filePath)) {
			mMapTasks.get(getMapKey(url, filePath)).removeListener(listener);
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
