/*
 * Keeps download tasks in a map keyed by URL and runs each MTFileDownload on a fixed-size thread
 * pool. Adding or starting a URL whose task is stopped replaces that task with a new
 * MTFileDownload, while adding a URL whose task is still running only attaches the listener.
 * Stopping sets a flag on the task, and removal also drops it from the map. Stored sizes and save
 * paths come from MTFileService, and the delete methods clear those records or the files on disk.
 */
package com.torlaren.network.file.download.multthread;

import android.text.TextUtils;

import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.file.download.FileDownloadConstant;
import com.torlaren.network.file.download.FileDownloaderInterface;
import com.torlaren.network.file.download.FileDownloaderListener;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程文件管理
 */
public class MTFileDownLoader implements FileDownloaderInterface, FileDownloadConstant {
	
	private final String TAG = MTFileDownLoader.class.getSimpleName();
	
	/**
	 * Sized once at construction; tasks beyond the pool size wait in the pool's queue until a
	 * thread frees up.
	 */
	private ExecutorService mExecutorService; // 用于执行多线程任务的线程池
	
	// 用于保存任务，使用并发Key，保证可读写。
	// 并发的get或set都是有序的，一个set操作在之后进行的get操作中都能看到，甚至是别的线程中的get操作，在get时有强力一致性。
	// aggregate操作如putAll和clear不能保证具有原子性。例如在putAll的过程中，一些线程只能看到加入的某个mapping，而不是其他的，但是可以保证每一个单独的mapping是在后续所有的操作前增加的（加锁）
	private Map<String, MTFileDownload> mMapDownTasks;
	
	private static MTFileDownLoader mMtFileDownLoader = null;

	/**
	 * getInstance shares one lazily built instance, but the public constructors still let callers
	 * create others, each with its own pool and map.
	 */
	public static synchronized MTFileDownLoader getInstance() {
		if (mMtFileDownLoader == null) {
			mMtFileDownLoader = new MTFileDownLoader();
		}
		return mMtFileDownLoader;
}
	public MTFileDownLoader() {
		this(DEF_THREADPOOL_SIZE);
	}

	/**
	 * 创建文件管理器
	 * @param threadCount 线程数
	 */
	public MTFileDownLoader(int threadCount) {
		// threadCount must be positive, since newFixedThreadPool throws IllegalArgumentException
		// otherwise.
		mExecutorService = Executors.newFixedThreadPool(threadCount);
		mMapDownTasks = new ConcurrentHashMap<String, MTFileDownload>();
	}

	@Override
	public synchronized void addTask(String downloadUrl, String saveDir, String fileName, FileDownloaderListener listener) {
		
		// Bad input is only logged; the listener is never called.
		if (listener == null || TextUtils.isEmpty(downloadUrl) 
				|| TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName)) { // 如果下载文件、存放路径、将要保存的文件名、下载监听为空，则不能下载
			NetWorkL.d(TAG, "url or dir or name or listener null download failure");
			return;
		} else {
			
			if (!isTaskExist(downloadUrl)) { // 如果任务不存在
				
				// create new task
				MTFileDownload downloadTask = new MTFileDownload(downloadUrl, saveDir, fileName, listener);
				// put to tasks
				mMapDownTasks.put(downloadUrl, downloadTask);
				// start task
				mExecutorService.submit(downloadTask);
			} else {
				// A stopped task is replaced by one built from this call's dir, name and listener,
				// so listeners of the old task are not carried over.
				if (mMapDownTasks.get(downloadUrl).isStopDownLoad()) {
					
					// create new task
					MTFileDownload downloadTask = new MTFileDownload(downloadUrl, saveDir, fileName, listener);
					// update task
					mMapDownTasks.put(downloadUrl, downloadTask);
					// start task
					mExecutorService.submit(downloadTask);
				} else {
					// For a running task, the saveDir and fileName passed here are ignored.
					addListener(downloadUrl, listener);
				}
				
			}
		}
	}

	@Override
	public void startTask(String downloadUrl) { // 如果任务不存在或线程正在执行中，则不能进行启动
		if (isTaskExist(downloadUrl)) {
			
			// Unlike addTask, a restart copies URL, dir, name and listeners from the old task into
			// a fresh object, which is submitted again.
			if (mMapDownTasks.get(downloadUrl).isStopDownLoad()) {
				// 如果任务存在 并且 没有下载
				
				// 创建新任务
				MTFileDownload downloadTask = new MTFileDownload(
						mMapDownTasks.get(downloadUrl).getUrl(),
						mMapDownTasks.get(downloadUrl).getDir(),
						mMapDownTasks.get(downloadUrl).getFileName(),
						mMapDownTasks.get(downloadUrl).getListeners());
				
				// update task
				mMapDownTasks.put(downloadUrl, downloadTask);
				// start task
				mExecutorService.submit(downloadTask);
			} else {
				NetWorkL.d(TAG, "tast exist and task is downloading :"	+ downloadUrl);
			}
		} else {
			NetWorkL.d(TAG, "startTask failure ,task not exist" + downloadUrl);
		}

	}

	@Override
	public void stopAllTask() {
		// Only stop flags are set; the tasks stay in the map, so startTask can restart them later.
		for (Map.Entry<String, MTFileDownload> entry : mMapDownTasks.entrySet()) {
			entry.getValue().stopDownLoad();
		}
	}
	
	@Override
	public void stopAllTaskAndClear() {
		
		for (Map.Entry<String, MTFileDownload> entry : mMapDownTasks.entrySet()) {
			entry.getValue().stopDownLoad();
		}
		
		// Clearing comes after the loop, so each task removed here has already been told to stop.
		mMapDownTasks.clear();
	}

	@Override
	public void stopTask(String downloadUrl) { // 如果任务存在 就可以进行停止
		if (isTaskExist(downloadUrl)) {
			mMapDownTasks.get(downloadUrl).stopDownLoad();
		} else {
			NetWorkL.d(TAG, "stop task failure,task not exist:"	+ downloadUrl);

		}
	}

	@Override
	public void removeTask(String downloadUrl) { // 如果任务存在 就可以进行删除
		if (isTaskExist(downloadUrl)) {
			mMapDownTasks.get(downloadUrl).stopDownLoad();  // 停止下载
			// Saved database records and files on disk remain; deleteDownloadRecord and
			// deleteDownloadFile remove those.
			mMapDownTasks.remove(downloadUrl);
		} else {
			NetWorkL.d(TAG, "stop task failure,task not exist:" + downloadUrl);
		}
	}

	@Override
	public boolean isTaskExist(String downloadUrl) {
		// A null URL throws NullPointerException here, because ConcurrentHashMap rejects null
		// keys.
		if (mMapDownTasks.get(downloadUrl) != null) {
			return true;
		}
		NetWorkL.d(TAG, "task not exist:" + downloadUrl);
		return false;
	}

	@Override
	public boolean isDownloadSuccess(String downloadUrl) {
		if (isTaskExist(downloadUrl)) 
			return mMapDownTasks.get(downloadUrl).isDownloadSuccess();
		
		return false;
	}

	@Override
	public boolean isDownloading(String downloadUrl) { // 1、定义一个布尔型变量并设置初始值为false  2、如果任务存在，在获取是否完成下载，如果未完成下载则为true，否则为false
		
		// Stays false for a URL with no task.
		boolean isDownloading = false;
		
		if (isTaskExist(downloadUrl)) {
			isDownloading = mMapDownTasks.get(downloadUrl).isDownloading();
		} else {
			NetWorkL.d(TAG, "isDownloading task not exist:"	+ downloadUrl);
		}
		
		return isDownloading;
	}

	@Override
	public void addListener(String downloadUrl, FileDownloaderListener listener) {
		if (isTaskExist(downloadUrl)) {
			mMapDownTasks.get(downloadUrl).addListener(listener);
		} else {
			NetWorkL.d(TAG, "add listener failure task not exist:" + downloadUrl);
		}
	}

	@Override
	public void removeListener(String downloadUrl, FileDownloaderListener listener) {

		if (isTaskExist(downloadUrl)) {
			mMapDownTasks.get(downloadUrl).removeListener(listener);
		} else {
			NetWorkL.d(TAG, "remove listener failure task not exist:" + downloadUrl);
		}
	}
	
	@Override
	public void clearListeners(String downloadUrl) {
		if (isTaskExist(downloadUrl)) {
			mMapDownTasks.get(downloadUrl).clearListeners();
		} else {
			NetWorkL.d(TAG, "remove listener failure task not exist:" + downloadUrl);
		}
	}

	@Override
	public int getAllTaskSize() {
		return mMapDownTasks.size();
	}

	@Override
	public int getFileSize(String url) {
		// Read from the database, so a URL with saved records returns a value even when it has no
		// task in the map.
		return MTFileService.getInstance().getTotalLengthByUrl(url);
	}

	@Override
	public int getDownloadSize(String url) {
		return MTFileService.getInstance().getDownloadLength(url);
	}
	
	/**
	 * Removes only the stored records: it neither stops a running task nor deletes files.
	 */
	public synchronized void deleteDownloadRecord(String url) {
		MTFileService service = MTFileService.getInstance();
		service.deletefileinfo(url);
		service.deleteThread(url);
	}
	
	public synchronized void deleteDownloadFile(String url) {
		
		String filePath = MTFileService.getInstance().getSavePathByUrl(url);
		
		if(!TextUtils.isEmpty(filePath)) {
			File saveFile = new File(filePath);
			if(saveFile.exists()) {
				saveFile.delete();
			}
			
			// The temporary file is sought in the saved file's directory, named by the URL's MD5
			// plus TEMP_FILE_TYPE.
			File tempDir = saveFile.getParentFile();
			if(tempDir.exists()) {
				File tempFile = new File(tempDir.getAbsolutePath(), MD5.toMd5(url) + TEMP_FILE_TYPE);
				if(tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
	}
	
	public synchronized void deleteAllDownloadRecord() {
		MTFileService service = MTFileService.getInstance();
		// Clears every stored record at once; tasks in the map and files on disk are left alone.
		service.deleteAll();
	}

}
