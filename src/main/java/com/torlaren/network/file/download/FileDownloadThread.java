/*
 * Downloads one URL with an HTTP GET into a temp file in the target directory, named by the URL's
 * MD5 plus the temp suffix, and renames it to the final name when the stream ends. The manager
 * submits the object to a pool, so run executes on a worker thread. Each state change is posted as
 * a Message with a Bundle to a Handler built in the constructor, which calls every registered
 * listener on that Handler's Looper thread. mStopDownload is the shared flag: onFinish and
 * stopDownload set it, the read loop polls it, and the manager reads it to decide when a task
 * needs a new object. Every exit from run leaves the flag set, so a second run of the same object
 * returns at once.
 */
package com.torlaren.network.file.download;

import static com.torlaren.network.file.download.FileDownloadConstant.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.common.NetWorkStatus;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.common.file.FileUtils;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载任务的线程实现
 */
class FileDownloadThread extends Thread {
	private final String TAG = FileDownloadThread.class.getSimpleName();
	/** 文件url */
	private String mUrl;
	/** 文件名 */
	private String mFileName;

	/** 下载回调 */
	private List<FileDownloaderListener> mListeners;

	/** 已下载大小 */
	private int mDownloadSize = 0;
	/** 文件大小 */
	private int mFileSize = 0;
	/** 下载更新速度的差值 */
	private int mDownloadOffset = 0;
	/** 更新速度的handler */
	private Handler mHandler;

	/** 存储路径(不含文件名) */
	private String mDir;
	/** 临时文件名 */
	private String tempFileName;

	/** 停止标记 */
	private boolean mStopDownload;
	/**
	 * True from the point where run passes its stop check until onFinish or stopDownload; false
	 * while the task still waits in the pool queue.
	 */
	private boolean isRunning;
	/**
	 * Set once the whole stream has been written, before the rename; after that, stopDownload does
	 * nothing.
	 */
	private boolean mIsSuccess;
	/**
	 * Name taken from the response, used only when the caller gave no file name.
	 */
	private String mFileNameInServer;

	/**
	 * 实现一个任务的线程
	 */
	protected FileDownloadThread(String url, String dirPath, String fillName) {
		// The three constructors differ only in how the listener list is filled; the rest of the
		// setup is the same.
		mListeners = new ArrayList<FileDownloaderListener>();
		mUrl = url;
		mFileName = fillName;
		// new Handler() binds to the Looper of the thread running this constructor, so that thread
		// needs a Looper (on Android the main thread has one), and all listener calls happen there
		// rather than on the download worker.
		mHandler = getListenerHandler();
		// One trailing slash is cut so paths can be joined with "/": "/sdcard/dl/" becomes
		// "/sdcard/dl". A dirPath of "/" becomes an empty string, which checkData then rejects.
		if (dirPath.endsWith("/")) {
			mDir = dirPath.substring(0, dirPath.length() - 1);
		} else {
			mDir = dirPath;
		}
		// Directories are made up front; run makes them again if they are gone by then.
		createFileIfNotExist(dirPath);
		// The temp name depends only on the URL, so downloads of the same URL into the same
		// directory use the same temp file.
		tempFileName = MD5.toMd5(url) + TEMP_FILE_TYPE;
	}

	/**
	 * 实现一个任务的线程
	 */
	protected FileDownloadThread(String url, String dirPath, String fillName,
			FileDownloaderListener listener) {
		mListeners = new ArrayList<FileDownloaderListener>();
		mUrl = url;
		mFileName = fillName;
		mListeners.add(listener);
		mHandler = getListenerHandler();
		if (dirPath.endsWith("/")) {
			mDir = dirPath.substring(0, dirPath.length() - 1);
		} else {
			mDir = dirPath;
		}
		createFileIfNotExist(dirPath);
		tempFileName = MD5.toMd5(url) + TEMP_FILE_TYPE;
	}

	/**
	 * 实现一个任务的线程
	 */
	protected FileDownloadThread(String url, String dirPath, String fillName,
			List<FileDownloaderListener> listener) {
		// The given list is copied into a new one: the new thread notifies the same listener
		// objects, but later adds or removes on the old list do not reach it.
		mListeners = new ArrayList<FileDownloaderListener>();
		mUrl = url;
		mFileName = fillName;
		mListeners.clear();
		mListeners.addAll(listener);
		mHandler = getListenerHandler();
		if (dirPath.endsWith("/")) {
			mDir = dirPath.substring(0, dirPath.length() - 1);
		} else {
			mDir = dirPath;
		}
		createFileIfNotExist(dirPath);
		tempFileName = MD5.toMd5(url) + TEMP_FILE_TYPE;
	}

	public void run() {
		// Thread.run with no target does nothing; the work below runs on whichever thread calls
		// run, which is a pool worker when the manager submits this object.
		super.run();
		// A task stopped while still queued in the pool ends here and never connects; stopDownload
		// has already reported STOP.
		if (mStopDownload) {
			NetWorkL.d("FileDownloadThread", "canceled before downlad");
			return;
		}
		isRunning = true;

		// A failed check goes through onFinish, which also deletes any temp file and any file at
		// the target path.
		if (!checkData()) {
			NetWorkL.d("FileDownloadThread", "checkData error");
			onFinish(DOWNLOAD_FAILURE);
			return;
		}

		if (!NetWorkStatus.isNetworkAvailable(NetWorkApp
				.getApplication())) {
			NetWorkL.d("FileDownloadThread", "no network download file failure");
			onFinish(DOWNLOAD_FAILURE);
			return;
		}
		// START is sent before connecting, so its sizes are still 0.
		onStart();

		HttpURLConnection urlConn = null;
		InputStream in = null;
		RandomAccessFile threadfile = null;
		try {

			URL uri = new URL(mUrl);
			urlConn = (HttpURLConnection) uri
					.openConnection();
			urlConn.setConnectTimeout(CONNECT_TIMEOUT);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty(
					"Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			urlConn.setRequestProperty("Accept-Language", "zh-CN");
			urlConn.setRequestProperty("Referer", uri.toString());
			urlConn.setRequestProperty("Charset", "UTF-8");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();

			// Only 200 counts; any other status, including 206, ends as a failure.
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				onFinish(DOWNLOAD_FAILURE);
				NetWorkL.d("FileDownloadThread", "response code not correct:" +
						urlConn.getResponseCode());
				return;
			}
			// getContentLength gives -1 when the length is unknown or does not fit in an int;
			// onUpdate divides by this value.
			mFileSize = urlConn.getContentLength();

			// HttpURLConnection follows redirects by default, so getURL returns the address
			// actually fetched, and its path is the one used for the name.
			URL uriAbs = urlConn.getURL();
			NetWorkL.d("FileDownloadThread", "absUrl:" + uriAbs);
			// When present, the filename of the Content-Disposition header becomes the server name.
			// Otherwise the URL path is used. Only the last path segment is kept, so the file stays
			// in mDir. A caller-supplied name always wins.
			mFileNameInServer = urlConn.getHeaderField("Content-Disposition");
			if (mFileNameInServer != null && mFileNameInServer.contains("filename=")) {
				// Example: attachment; filename="report.pdf"; size=10 is cut after filename=,
				// split at the first ';' and stripped of quotes and spaces, giving report.pdf.
				mFileNameInServer = mFileNameInServer.substring(mFileNameInServer.indexOf("filename=") + 9)
						.split(";")[0].replace("\"", "").trim();
			} else {
				mFileNameInServer = null;
			}
			if (TextUtils.isEmpty(mFileNameInServer)) {
				mFileNameInServer = uriAbs.getPath();
			}
			// getName keeps the last segment: "/files/a/x.zip" gives "x.zip", while a path of "/"
			// gives "", which leaves only the caller's name.
			mFileNameInServer = new File(mFileNameInServer).getName();
			// These two names would point at the directory itself or its parent, so they count as
			// no name.
			if (mFileNameInServer.equals(".") || mFileNameInServer.equals("..")) {
				mFileNameInServer = "";
			}
			if (TextUtils.isEmpty(mFileName)
					&& TextUtils.isEmpty(mFileNameInServer)) {
				NetWorkL.e("FileDownloadThread", " no file name");
				onFinish(DOWNLOAD_FAILURE);
				return;
			}
			if (TextUtils.isEmpty(mFileName)) {
				mFileName = mFileNameInServer;
			}
			NetWorkL.d("FileDownloadThread", "mFileName:" + mFileName);
			in = urlConn.getInputStream();
			NetWorkL.d("FileDownloadThread", "download prepare");
			// Each read fills at most 51,200 bytes of this buffer.
			byte[] buffer = new byte[WRITE_SPEED];
			int offset = 0;

			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Mode "rwd" writes file content through to storage on each write.
			threadfile = new RandomAccessFile(mDir + "/"
					+ tempFileName, "rwd");
			// Writing always starts at byte 0; an earlier partial temp file is overwritten, not
			// resumed.
			threadfile.seek(0);
			// The flag is checked before each read and again after it, because a read can block
			// while stopDownload runs; a chunk read after the stop is not written.
			while (!mStopDownload && (offset = in.read(buffer, 0, WRITE_SPEED)) != -1) {
				if (mStopDownload) {
					break;
				}
				threadfile.write(buffer, 0, offset);
				// The count covers only this run, starting from 0, and feeds the progress check in
				// onUpdate.
				mDownloadSize += offset;
				onUpdate();
				NetWorkL.d("FileDownloadThread", "download size= " + mDownloadSize);
			}

			threadfile.close();
			in.close();
			// stopDownload already sent STOP and deleted the files, so this returns without a
			// second report; the finally block still closes everything, and the failure call after
			// the catch blocks is skipped.
			if (mStopDownload) {
				NetWorkL.d("FileDownloadThread", "download file cancel ");
				return;
			}
			NetWorkL.d("FileDownloadThread", "download file success ");
			mIsSuccess = true;
			File downlaodtempFile = new File(mDir + "/" + tempFileName);
			// If the rename fails, the failure path deletes the temp file and any file already at
			// the target path.
			if (!downlaodtempFile.renameTo(new File(mDir, mFileName))) {
				NetWorkL.e("FileDownloadThread", "rename failure:" + mFileName);
				onFinish(DOWNLOAD_FAILURE);
				return;
			}
			onFinish(DOWNLOAD_SUCCESS);
			return;
		} catch (ProtocolException e) {
			e.printStackTrace();
			NetWorkL.d("FileDownloadThread", e.getMessage());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			NetWorkL.d("FileDownloadThread", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			NetWorkL.d("FileDownloadThread", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			NetWorkL.d("FileDownloadThread", e.getMessage());
		} finally {
			// The file, the stream and the connection are released on every path.
			FileUtils.close(threadfile);
			FileUtils.close(in);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		// Reached only after a caught exception; the other exits return inside the try block after
		// reporting.
		onFinish(DOWNLOAD_FAILURE);
	}

	/**
	 * 参数检查
	 */
	protected boolean checkData() {
		// Checks run in order and stop at the first failure, so only one reason is logged.
		boolean ret = true;
		if (TextUtils.isEmpty(mUrl)) {
			ret = false;
			NetWorkL.e("FileDownloadThread", " url null");
		} else if (TextUtils.isEmpty(mDir)) {
			ret = false;
			NetWorkL.e("FileDownloadThread", " mDir null");
		} else if (mHandler == null) {
			ret = false;
			NetWorkL.e("FileDownloadThread", " handler null");
		}
		return ret;
	}

	/**
	 * Synchronized like onFinish, onUpdate and stopDownload, so a stop from another thread cannot
	 * interleave with building and posting a message.
	 */
	protected synchronized void onStart() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(DOWNLAD_SIZE, mDownloadSize);
		bundle.putInt(FILE_SIZE, mFileSize);
		bundle.putString(FILE_PATH, mDir + "/" + mFileName);
		bundle.putString(FILE_URL, mUrl);
		msg.setData(bundle);
		msg.what = DOWNLOAD_START;

		// 通知handler开始下载
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}

	}

	protected synchronized void onFinish(int code) {
		// The stop flag is set first, so the read loop ends at its next check and the manager
		// treats the task as finished, whatever the code.
		mStopDownload = true;
		isRunning = false;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(DOWNLAD_SIZE, mDownloadSize);
		bundle.putInt(FILE_SIZE, mFileSize);
		bundle.putString(FILE_PATH, mDir + "/" + mFileName);
		bundle.putString(FILE_URL, mUrl);
		msg.setData(bundle);
		msg.what = code;

		// 通知handler下载完毕
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}

		// Every result other than success, STOP included, deletes the partial temp file and any
		// file at the target path.
		if (code != DOWNLOAD_SUCCESS) {

			File downlaodtempFile = new File(mDir + "/" + tempFileName);
			File downloadFile = new File(mDir + "/" + mFileName);
			if (downlaodtempFile.exists()) {
				downlaodtempFile.delete();
			}
			if (downloadFile.exists()) {
				downloadFile.delete();
			}

		}

	}

	/**
	 * 
	 * 更新进度 实际更新间隔=总大小*UPDATE_PERCENT%
	 * 
	 */
	protected synchronized void onUpdate() {
		// Reports when the bytes since the last report reach UPDATE_PERCENT percent of the total.
		// Example: with a total of 1,000,000 and reads of 4,096 bytes, two reads give 0.8192 and
		// three reads give 12,288 bytes and 1.2288, so a report goes out and the baseline moves to
		// 12,288. With a size of 0 the division gives infinity and every read reports; with -1 the
		// result is negative and no update is sent.
		if (100.0 * (mDownloadSize - mDownloadOffset) / mFileSize >= UPDATE_PERCENT) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt(DOWNLAD_SIZE, mDownloadSize);
			bundle.putInt(FILE_SIZE, mFileSize);
			bundle.putString(FILE_PATH, mDir + "/" + mFileName);
			bundle.putString(FILE_URL, mUrl);
			msg.setData(bundle);
			msg.what = DOWNLOAD_UPDATE;
			// 通知handler更新进度
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			mDownloadOffset = mDownloadSize;
		}
	}

	/**
	 * Creates the directory path with mkdirs when it does not exist; the result of mkdirs is not
	 * checked.
	 */
	public static void createFileIfNotExist(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * False both before the worker starts run and after the task ends.
	 */
	public boolean isDownloading() {
		return isRunning;
	}

	/**
	 * 取消下载
	 */
	protected synchronized void stopDownload() {
		// Reports STOP and cleans up at once, only for a task that has not finished; the running
		// loop sees the flag at its next check and ends without a second report.
		if (mStopDownload || mIsSuccess) {
			return;
		}
		mStopDownload = true;
		isRunning = false;
		onFinish(DOWNLOAD_STOP);
	}

	private Handler getListenerHandler() {
		// Each code maps to one listener method; STOP, FAILURE and START pass only the URL. The
		// list is read when the message is handled, so listeners added after posting still get it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					// 通知下载成功
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onSuccess(
								msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH),
								msg.getData().getInt(DOWNLAD_SIZE),
								msg.getData().getInt(FILE_SIZE));
					}
					break;

				case DOWNLOAD_STOP:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onStop(
								msg.getData().getString(FILE_URL));
					}
					break;
				case DOWNLOAD_UPDATE:
					// 更新下载进度
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onUpdate(
								msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH),
								msg.getData().getInt(DOWNLAD_SIZE),
								msg.getData().getInt(FILE_SIZE));
					}
					break;
				case DOWNLOAD_FAILURE:
					// 通知下载失败
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onFailure(
								msg.getData().getString(FILE_URL));
					}
					break;
				case DOWNLOAD_START:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onStart(
								msg.getData().getString(FILE_URL));
					}
					break;
				}

			}
		};
		return handler;
	}

	/**
	 * True once the task has ended in any way, success included, or was stopped; the manager
	 * replaces such a task with a new object.
	 */
	protected boolean isStopDownload() {
		return mStopDownload;
	}

	protected int getmDownloadSize() {
		return mDownloadSize;
	}

	protected int getmFileSize() {
		return mFileSize;
	}

	protected String getFilePath() {
		return mDir + "/" + mFileName;
	}

	protected boolean isDownloadSuccess() {
		return mIsSuccess;
	}

	protected String getUrl() {
		return mUrl;
	}

	protected String getFileName() {
		return mFileName;
	}

	/**
	 * Returns the live list, not a copy; startTask hands it to a new thread, which copies it.
	 */
	public List<FileDownloaderListener> getListeners() {
		return mListeners;
	}

	protected String getDir() {
		return mDir;
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice for each event.
	 */
	public void addListener(FileDownloaderListener listener) {
		mListeners.add(listener);
		return;
	}

	/**
	 * Removes only the first occurrence.
	 */
	public void removeListener(FileDownloaderListener listener) {
		mListeners.remove(listener);
		return;
	}

	public void clearListeners() {
		mListeners.clear();
	}

}
