/*
 * Keeps one download task per URL in a concurrent map and runs the tasks on a fixed-size pool.
 * addTask and startTask replace a finished or stopped entry with a fresh FileDownloadThread for
 * the same URL, because a thread object never runs its download twice. A URL still queued or
 * running only gains the listener. Stop calls go to the task's stopDownload; removal also drops
 * the map entry, after which queries return false or 0. getInstance lazily builds a shared
 * instance with DEF_THREADPOOL_SIZE workers, while the public constructors allow separate
 * managers, each with its own pool and map.
 */
package com.torlaren.network.file.download;

import android.text.TextUtils;

import com.torlaren.network.log.NetWorkL;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件多线程管理器
 * 
 */
public class FileDownloader implements FileDownloaderInterface,
		FileDownloadConstant {

	private final String TAG = FileDownloader.class.getSimpleName();

	private static FileDownloader mFileDownloader;

	/**
	 * Hides the constant of the same name from FileDownloadConstant; getInstance reads it only
	 * when it builds the shared instance, so a change must come before the first call.
	 */
	public static int DEF_THREADPOOL_SIZE = 5;

	/** 下载线程池 */
	private ExecutorService mExecutorService;
	/** 任务集合 */
	private Map<String, FileDownloadThread> mMapThreas;

	/**
	 * 构造函数：线程池大小
	 */
	public FileDownloader(int nThreads) {
		// A fixed pool: at most nThreads downloads run at once, and later submissions wait in its
		// queue, where they count as not stopped.
		mExecutorService = Executors.newFixedThreadPool(nThreads);
		mMapThreas = new ConcurrentHashMap<String, FileDownloadThread>();
	}

	public static synchronized FileDownloader getInstance() {
		if (null == mFileDownloader) {
			// Built lazily on the first call; the method is synchronized so concurrent first calls
			// create one instance.
			mFileDownloader = new FileDownloader();
		}
		return mFileDownloader;
	}

	public FileDownloader() {
		this(DEF_THREADPOOL_SIZE);
		NetWorkL.d(TAG, "new filedownloader");
	}

	@Override
	public synchronized void addTask(String url, String dir, String fileName,
			FileDownloaderListener listener) {
		// All four arguments are required, so through this method the caller's file name always
		// takes precedence over the name sent by the server.
		if (null == listener || TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
			NetWorkL.d(TAG,
					"url or dir or name or listener null download failure");
			return;
		}
		if (!isTaskExist(url)) {
			FileDownloadThread thread = new FileDownloadThread(url, dir,
					fileName, listener);
			mMapThreas.put(url, thread);
			mExecutorService.submit(thread);
			NetWorkL.d(TAG, "tast not exist,addtask success :" + url);

		} else if (mMapThreas.get(url).isStopDownload()) {
			// A finished or stopped entry is replaced by a new thread with only this listener;
			// listeners of the old thread are not carried over.
			FileDownloadThread thread = new FileDownloadThread(url, dir,
					fileName, listener);
			mMapThreas.put(url, thread);
			mExecutorService.submit(thread);
			NetWorkL.d(TAG, "addtask exist success :" + url);
		} else {
			// A queued or running task keeps its own directory and file name; this call only adds
			// the listener.
			this.addListener(url, listener);
			NetWorkL.d(TAG,
					"addtask failure , url thread exist and downloading :"
							+ url);

		}

	}

	@Override
	public synchronized void startTask(String url) {
		if (isTaskExist(url)) {
			if (mMapThreas.get(url).isStopDownload()) {
				// Rebuilds the task from the old one's URL, directory, file name and listener
				// list, since the old object will not download again.
				FileDownloadThread thread = new FileDownloadThread(mMapThreas
						.get(url).getUrl(), mMapThreas.get(url).getDir(),
						mMapThreas.get(url).getFileName(), mMapThreas.get(url)
								.getListeners());
				mMapThreas.put(url, thread);
				mExecutorService.submit(thread);
			} else {
				NetWorkL.d(TAG, "tast exist and task is downloading :" + url);
			}
		} else {
			NetWorkL.d(TAG, "startTask failure ,task not exist" + url);
		}
	}

	@Override
	public void stopAllTask() {
		// Stopped entries stay in the map, so startTask or addTask can restart them.
		Iterator<String> iter = mMapThreas.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			mMapThreas.get(key).stopDownload();
		}
	}

	@Override
	public void stopAllTaskAndClear() {
		Iterator<String> iter = mMapThreas.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			mMapThreas.get(key).stopDownload();
		}
		// Listeners of unfinished tasks get STOP before the entries are dropped.
		mMapThreas.clear();
	}

	@Override
	public void stopTask(String url) {
		if (isTaskExist(url)) {
			mMapThreas.get(url).stopDownload();
		} else {
			NetWorkL.d(TAG, "stop Task failure,task not exist:" + url);
		}
	}

	@Override
	public synchronized void removeTask(String url) {
		if (isTaskExist(url)) {
			// Stopping first lets an unfinished task report STOP before its entry is dropped.
			stopTask(url);
			mMapThreas.remove(url);
		} else {
			NetWorkL.d(TAG, "stop Task failure,task not exist:" + url);
		}
	}

	@Override
	public boolean isTaskExist(String url) {
		return mMapThreas.get(url) != null;
	}

	@Override
	public boolean isDownloadSuccess(String url) {
		if (isTaskExist(url)) {
			return mMapThreas.get(url).isDownloadSuccess();
		} else {
			NetWorkL.d(TAG, "task not exist");
			return false;
		}
	}

	@Override
	public boolean isDownloading(String url) {
		if (isTaskExist(url)) {
			return mMapThreas.get(url).isDownloading();
		} else {
			NetWorkL.d(TAG, "task not exist");
			return false;
		}
	}

	@Override
	public void addListener(String url, FileDownloaderListener listener) {
		if (isTaskExist(url)) {
			mMapThreas.get(url).addListener(listener);
		} else {
			NetWorkL.d(TAG, "task not exist:" + url);
		}
	}

	@Override
	public void removeListener(String url, FileDownloaderListener listener) {
		if (isTaskExist(url)) {
			mMapThreas.get(url).removeListener(listener);
		} else {
			NetWorkL.d(TAG, "remove listener failure task not exist:" + url);
		}
	}

	@Override
	public void clearListeners(String url) {
		if (isTaskExist(url)) {
			mMapThreas.get(url).clearListeners();
		} else {
			NetWorkL.d(TAG, "remove listener failure task not exist:" + url);
		}
	}

	@Override
	public int getAllTaskSize() {
		// Counts every entry, including finished and stopped tasks.
		return mMapThreas.size();
	}

	@Override
	public int getFileSize(String url) {
		// Returns 0 for an unknown URL; a known task may still return -1 when the server sent no
		// length.
		return mMapThreas.get(url) != null ? mMapThreas.get(url).getmFileSize()
				: 0;
	}

	@Override
	public int getDownloadSize(String url) {
		return mMapThreas.get(url) != null ? mMapThreas.get(url)
				.getmDownloadSize() : 0;
	}

}
