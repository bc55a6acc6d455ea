/*
 * Downloads one byte range of a remote file into a shared temporary file, as one of several
 * threads driven by an MTFileDownload. The range is this thread's block, offset by bytes already
 * written, so a thread built with a saved length resumes where it stopped. After each write it
 * passes its new total to update and the bytes just added to append. It checks isStopDownLoad
 * before connecting, before reading and on each loop pass. Other threads poll isFinish and
 * getDownLength, so those fields are volatile, and a length of -1 marks a failed thread.
 */
package com.torlaren.network.file.download.multthread;

import android.util.Log;

import com.torlaren.common.file.FileUtils;
import com.torlaren.network.file.download.FileDownloadConstant;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MTDownloadThread extends Thread {
	
	private static final String TAG = MTDownloadThread.class.getSimpleName();
	
	private final static int CONNECT_TIMEOUT = 10000;
	
	private URL mDownUrl; // 下载地址
	
	private File mSaveTempFile; //  下载保存临时文件

	private int mBlock; // 每条线程下载的大小
	
	private volatile int mDownLength; // 该线程已经下载的数据长度
	
	/**
	 * Ids start at 1: with the start formula below, thread 1 covers bytes 0 to block-1.
	 */
	private int mThreadId = -1; // 线程ID
	
	private volatile boolean mIsFinish = false; // 该线程是否完成下载的标志

	private MTFileDownload mDownload;

	/**
	 * 下载线程
	 * @param downloader  下载的对象
	 * @param downUrl  下载url
	 * @param saveTempFile  临时文件
	 * @param block  每条线程下载的大小
	 * @param downLength  该线程已经下载的数据长度
	 * @param threadId  线程ID
	 */
	public MTDownloadThread(MTFileDownload downloader, URL downUrl, 
			File saveTempFile, int block, int downLength, int threadId) {
		mDownUrl = downUrl;
		mSaveTempFile = saveTempFile;
		mBlock = block;
		mDownload = downloader;
		mThreadId = threadId;
		mDownLength = downLength;
	}

	@Override
	public void run() {
		
		// A thread stopped before it starts still reports finished, though it wrote nothing.
		if (mDownload.isStopDownLoad()) {
			mIsFinish = true;
			Log.d(TAG, "Thread " + mThreadId + " download finish");
			return;
		}
		
		// 未下载完成
		if (mDownLength < mBlock) {
			HttpURLConnection http = null;
			InputStream inputStream = null;
			RandomAccessFile randomAccessFile = null;
			try {
				http = (HttpURLConnection) mDownUrl.openConnection();
				http.setConnectTimeout(CONNECT_TIMEOUT);
				http.setRequestMethod("GET");
				http.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Referer", mDownUrl.toString());
				http.setRequestProperty("Charset", "UTF-8");
				// 设置线程开始下载的位置，结束位置
				int startPosition = mBlock * (mThreadId - 1) + mDownLength;  // 开始位置，根据线程ID加上已完成大小
				int endPosition = mBlock * mThreadId - 1; // 结束位置，根据线程号加上每条线程的大小
				http.setRequestProperty("Range", "bytes=" + startPosition	+ "-" + endPosition);
				http.setRequestProperty("User-Agent",  "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				http.setRequestProperty("Connection", "Keep-Alive");
				http.connect();
				
				// start download file
				Log.d(TAG, "Thread " + mThreadId + " start download from position "	+ startPosition);
				Log.d(TAG, "Thread " + mThreadId + "  download end position "	+ endPosition);
				
				inputStream = http.getInputStream();
				byte[] buffer = new byte[FileDownloadConstant.WRITE_SPEED];
				int readLength = 0; // 每次读取的数据长度
				
				// Checked again after connecting, so a stop that arrives while waiting on the
				// server skips all reading and writing.
				if (mDownload.isStopDownLoad()) {
					mIsFinish = true;
					Log.d(TAG, "Thread " + mThreadId + " download finish");
					return;
				}
				// A server that ignores the range answers 200 with the whole file: the bytes
				// before this thread's start position are skipped.
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// skip may consume fewer bytes than asked, so it loops until the whole offset
					// is gone; a return of zero or less throws, and the catch marks the thread
					// failed.
					for (long skip = startPosition; skip > 0; ) {
						long skipped = inputStream.skip(skip);
						if (skipped <= 0) {
							throw new EOFException("skip failure");
						}
						skip -= skipped;
					}
				}
				
				// In "rwd" mode each write reaches the device before update records the new
				// length.
				randomAccessFile = new RandomAccessFile(mSaveTempFile, "rwd");
				// Each thread seeks to its own offset, so all threads write into one file without
				// touching each other's ranges.
				randomAccessFile.seek(startPosition);
				while (!mDownload.isStopDownLoad()
						&& (readLength = inputStream.read(buffer, 0, buffer.length)) != -1) {
					
					if (mDownload.isStopDownLoad()) {
						Log.d(TAG, " Thread " + mThreadId + " download break ");
						break;
					}
					// 写入文件，读了多少就写入多少，但不超过本线程的结束位置
					readLength = Math.min(readLength, endPosition + 1 - (mBlock * (mThreadId - 1) + mDownLength));
					randomAccessFile.write(buffer, 0, readLength);
					mDownLength += readLength;

					// 将每条线程完成的数据长度写入数据库
					mDownload.update(this.mThreadId, mDownLength); 
					
					mDownload.append(readLength); // 下载了多少，就加多少（也就是线程完成了多少）
					Log.d(TAG, " Thread " + mThreadId + " write file ");
					// 写入位置到达了本线程的结束位置，其余的数据属于其他线程
					if (((mBlock * (mThreadId - 1) + mDownLength) - 1) >= endPosition) {
						Log.d(TAG, " Thread " + mThreadId + " reached its end position ");
						break;
					}
				}
				
				randomAccessFile.close();
				inputStream.close();
				
				Log.d(TAG, "Thread " + mThreadId + " download finish");
				// This flag is also set when a stop request or an early end of stream ends the
				// loop, so it does not mean the whole block arrived.
				mIsFinish = true;
			} catch (Exception e) {
				// Any exception here, including a connect timeout or the skip failure, overwrites
				// the length with -1 and leaves mIsFinish false.
				mDownLength = -1;
				Log.d(TAG, "Thread " + mThreadId + ":" + e.toString());
			} finally {
				// The file, the stream and the connection are released on every path.
				FileUtils.close(randomAccessFile);
				FileUtils.close(inputStream);
				if (http != null) {
					http.disconnect();
				}
			}
		}
	}

	/**
	 * 下载是否完成
	 * @return
	 */
	public boolean isFinish() {
		return mIsFinish;
	}

	/**
	 * 已经下载的内容大小
	 * @return 如果返回值为-1,代表下载失败
	 */
	public long getDownLength() {
		return mDownLength;
	}
}
