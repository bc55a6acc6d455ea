/*
 * Uploads one file to an HTTP URL as a multipart/form-data POST written by hand over a raw TCP
 * socket, as a thread whose run() does the whole transfer. A constructor opens the file stream and
 * records its size. run() computes the Content-Length, writes the headers, the text parts from
 * mParams, then the file in chunks, and reads the reply. Progress and outcome go out as Handler
 * messages; the default handler fans them out to mListeners on the handler's thread. stopUpload()
 * flips a volatile flag that the copy loop checks, and onFinish() sets the same flag, so isStop()
 * is true after any outcome.
 */
package com.torlaren.network.file.upload.scocketupload;

import static com.torlaren.network.file.upload.FileUploadConstant.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torlaren.common.file.FileUtils;
import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.common.NetWorkStatus;
import com.torlaren.network.file.upload.FileUploaderListener;
import com.torlaren.network.log.NetWorkL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * socket方式文件上传
 * 
 * POST /index.php?query HTTP/1.1
 * Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, * /*
 * Charset: UTF-8
 * Content-Type: multipart/form-data; boundary=---------------------------7da2137580612
 * Content-Length: 1024
 * Connection: close
 * Host: <host>:<port>
 * 
 * -----------------------------7da2137580612
 * Content-Disposition: form-data; name=FILE_NAME
 * 
 * 我是上传上的.jpg
 * -----------------------------7da2137580612
 * Content-Disposition: form-data;name="test";filename="test.jpg"
 * Content-Type: application/octet-stream
 * 
 * <<FILE>>
 * -----------------------------7da2137580612--
*/
public class SocketFileUpLoadThread extends Thread {

	private final String TAG = SocketFileUpLoadThread.class.getSimpleName();

	/**
	 * mFileSize is fixed in the constructor and counted into Content-Length. mUploadSize grows by
	 * each chunk written, giving the progress pair sent in every message.
	 */
	private int mFileSize;
	private int mUploadSize;
	/**
	 * Volatile because stopUpload() runs on another thread while run() polls this between chunks.
	 */
	private volatile boolean mIsStop;
	/**
	 * isSuccess and isRunning are written only inside run() and onFinish(), and are read by the
	 * loader from other threads.
	 */
	private boolean isSuccess;
	private boolean isRunning;
	/**
	 * Opened once by the constructor and consumed by a single run(); a restart needs a new
	 * instance.
	 */
	private InputStream mInputStream;
	private File mFile;
	private String mFilePath;
	private String mUrl;
	private String mKey;
	private String mFileName;
	private Map<String, String> mParams;
	private String mResult;
	private Handler mHandler;
	/**
	 * Only the handler from getListenerHandler() reads this list. With a caller-supplied Handler,
	 * listeners added here are never called.
	 */
	private List<FileUploaderListener> mListeners = new ArrayList<FileUploaderListener>();

	/**
	 * If the file cannot be opened, mInputStream stays null and run() reports failure without
	 * touching the network.
	 */
	protected SocketFileUpLoadThread(String url, Map<String, String> params, File file, String fileName, String key) {
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = getListenerHandler();
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		mFilePath = mFile.getAbsolutePath();

		try {
			mInputStream = new FileInputStream(file);
			// On a freshly opened FileInputStream, available() gives the bytes left to read, so
			// this stands in as the file length.
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An empty map makes the request carry the file part only.
		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
	}

	/**
	 * Messages go straight to the given handler, so the caller's handler must read the Bundle keys
	 * itself.
	 */
	protected SocketFileUpLoadThread(String url, Map<String, String> params, File file, String fileName, String key,
			Handler handler) {
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = handler;
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		mFilePath = mFile.getAbsolutePath();

		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
	}

	protected SocketFileUpLoadThread(String url, Map<String, String> params, File file, String fileName, String key,
			FileUploaderListener listener) {
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = getListenerHandler();
		this.mListeners.add(listener);
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		mFilePath = mFile.getAbsolutePath();

		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
	}

	/**
	 * The list is copied into this instance's own list, so later changes to the source list do not
	 * reach this thread.
	 */
	protected SocketFileUpLoadThread(String url, Map<String, String> params, File file, String fileName, String key,
			List<FileUploaderListener> listeners) {
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = getListenerHandler();
		this.mListeners.clear();
		this.mListeners.addAll(listeners);
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		mFilePath = mFile.getAbsolutePath();

		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
	}

	@Override
	public void run() {
		super.run();

		// Checks run in this order: network, then a stop requested before starting, then a stream
		// the constructor failed to open. Only the first two close the stream.
		if (!NetWorkStatus.isNetworkAvailable(NetWorkApp.getApplication())) {
			NetWorkL.d(TAG, "no network upload failure");
			FileUtils.close(mInputStream);
			onFinish(UPLOAD_FAILURE);
			return;
		}

		if (mIsStop) {
			FileUtils.close(mInputStream);
			onFinish(UPLOAD_CANCEL);
			return;
		}

		if (mInputStream == null) {
			NetWorkL.d(TAG, "upload failure file null");
			onFinish(UPLOAD_FAILURE);
			return;
		}

		// Reset so that only a stop requested from here on ends the copy loop.
		mIsStop = false;
		isRunning = true;
		onStart();
		OutputStream mOutputStream = null;
		Socket mSocket = null;
		BufferedReader br = null;

		try {
			URL mURL = new URL(this.mUrl);
			// ///////////////////////////////////请求数据包//////////////////////////////////////////
			String BOUNDARY = "---------------------------7da2137580612";
			// Content-Length is the sum of every body byte written below: the opening boundary
			// line, the file part headers, the file, the text parts, a blank CRLF and the closing
			// boundary.
			int contentLength = 0;

			// 开始符
			contentLength += "--".length();
			contentLength += BOUNDARY.length();
			contentLength += "\r\n".length();

			// 文件内容信息
			String Content_Disposition = "Content-Disposition: form-data;name=\"" + mKey + "\";" + "filename="
					+ "\"" + mFileName + "\"\r\n";
			contentLength += Content_Disposition.getBytes().length;
			// "Content-Type: " (14) plus "application/octet-stream" (24) plus two CRLFs (4) adds
			// 42.
			contentLength += "Content-Type: application/octet-stream\r\n\r\n".length();

			// 文件
			contentLength += mFileSize;

			// 拼接数据包　StringBuilder线程不安全
			StringBuilder strBuilder = new StringBuilder();
			// Each parameter becomes its own part: a boundary line, a Content-Disposition naming
			// the key, a text/plain header, a transfer-encoding header, a blank line, then the
			// value.
			for (Map.Entry<String, String> entry : this.mParams.entrySet()) {
				strBuilder.append("--");
				strBuilder.append(BOUNDARY);
				strBuilder.append("\r\n");
				strBuilder.append("Content-Disposition: form-data; " + "name=\"" + entry.getKey() + "\"" + "\r\n");
				strBuilder.append("Content-Type: text/plain; charset=UTF-8\r\n");
				strBuilder.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
				strBuilder.append(entry.getValue());
				strBuilder.append("\r\n");
			}
			String strParams = strBuilder.toString();
			// Counted in bytes, not chars, so non-ASCII values such as Chinese file names are
			// sized as they are written.
			contentLength += strParams.getBytes().length;

			// 结束符
			String endBoundary = BOUNDARY + "--";
			String end_boundary = "--" + endBoundary;
			// The tail is CRLF plus "--" + BOUNDARY + "--" + CRLF, so it adds BOUNDARY.length() +
			// 8 bytes.
			contentLength += "\r\n".length();
			end_boundary += "\r\n";
			contentLength += end_boundary.getBytes().length;

			// ///////////////////////////////////建立Scoket管道//////////////////////////////////////////
			int port = mURL.getPort() == -1 ? 80 : mURL.getPort();
			mSocket = new Socket(InetAddress.getByName(mURL.getHost()), port);
			mSocket.setTcpNoDelay(true);
			mSocket.setSendBufferSize(CACHE_SIZE);
			mSocket.setReceiveBufferSize(CACHE_SIZE);
			// A read blocked for 40 s throws, which ends the task as a failure.
			mSocket.setSoTimeout(CONNECT_TIMEOUT);
			mOutputStream = mSocket.getOutputStream();

			// ///////////////////////////////////拼接请求头//////////////////////////////////////////
			// The target starts with "/" even for a url with no path.
			mOutputStream.write(("POST " + (mURL.getFile().startsWith("/") ? "" : "/") + mURL.getFile() + " HTTP/1.1\r\n").getBytes());
			mOutputStream.write(("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, "
					+ "application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, "
					+ "application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, "
					+ "application/vnd.ms-powerpoint, application/msword, */*\r\n").getBytes());
			mOutputStream.write(("Charset: UTF-8\r\n").getBytes());
			mOutputStream
					.write(("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n").getBytes());
			// Must equal the bytes after the blank header line. A mismatch makes the server cut
			// the body short or wait for more.
			mOutputStream.write(("Content-Length: " + contentLength + "\r\n").getBytes());
			mOutputStream.write(("Connection: close" + "\r\n").getBytes());
			// The port is always included, even when it is the default 80.
			mOutputStream.write(("Host: " + mURL.getHost() + ":" + port + "\r\n").getBytes());
			mOutputStream.write("\r\n".getBytes());

			// ///////////////////////////////////拼接请求参数//////////////////////////////////////////
			mOutputStream.write(strParams.getBytes());

			// ///////////////////////////////////开始上传文件//////////////////////////////////////////
			mOutputStream.write(("--" + BOUNDARY + "\r\n" + Content_Disposition
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes());

			byte[] buffer = new byte[WRITE_SPEED];
			int size = 0;
			// The stop flag is checked before each read, so a stop takes effect within one chunk
			// of WRITE_SPEED bytes. Each chunk sends one UPLOAD_UPDATE message.
			while (!mIsStop && (size = mInputStream.read(buffer, 0, WRITE_SPEED)) != -1) {
				mOutputStream.write(buffer, 0, size);
				mUploadSize += size;
				onUpdate();
			}
			mInputStream.close();

			// 一个空行
			String ret = null;
			// The blank CRLF ends the file data before the closing boundary, matching the 2 bytes
			// added to contentLength.
			mOutputStream.write("\r\n".getBytes());
			mOutputStream.write(end_boundary.getBytes());
			mOutputStream.flush();

			// A stop during the copy skips reading the reply and reports a cancel.
			if (mIsStop) {
				onFinish(UPLOAD_CANCEL);
				return;
			}

			br = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), RES_ENCODE));
			// Only the status line is checked. A null here, from the peer closing before replying,
			// throws and is reported as a failure.
			ret = br.readLine();
			NetWorkL.d(TAG + mFileName, ret);
			// Any status line containing "200" counts as accepted.
			if (ret.contains("200")) {
				// Because of "Connection: close", the server closes after replying, so readLine()
				// reaches null. mResult keeps only the last line, which is the body's last line.
				while ((ret = br.readLine()) != null) {
					mResult = ret;
				}

				// A stop that arrives while the reply is being read still ends as a cancel.
				if (mIsStop) {
					onFinish(UPLOAD_CANCEL);
				} else {
					isSuccess = true;
					onFinish(UPLOAD_SUCCESS);
				}
			} else {
				onFinish(UPLOAD_FAILURE);
			}

			br.close();
			mOutputStream.close();
			mSocket.close();

		} catch (Exception e) {
			e.printStackTrace();
			onFinish(UPLOAD_FAILURE);
		} finally {
			// Runs on every path out of the try, including the early returns, so the file stream,
			// socket streams and socket are released.
			FileUtils.close(mInputStream);
			try {
				if (mOutputStream != null) {
					mOutputStream.flush();
					mOutputStream.close();
				}

				if (br != null) {
					br.close();
				}

				if (mSocket != null) {
					mSocket.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Carries sizes, URL, name and path. The default handler forwards only the path to onStart.
	 */
	protected void onStart() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(UPLOAD_SIZE, mUploadSize);
		bundle.putInt(FILE_SIZE, mFileSize);
		bundle.putString(FILE_URL, mUrl);
		bundle.putString(FILE_NAME, mFileName);
		bundle.putString(FILE_PATH, mFilePath);
		msg.setData(bundle);
		msg.what = UPLOAD_START;
		mHandler.sendMessage(msg);
	}

	/**
	 * Setting mIsStop here marks the task finished. The loader uses isStop() to decide that a new
	 * addTask or startTask may replace this instance.
	 */
	protected void onFinish(int state) {
		mIsStop = true;
		isRunning = false;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(UPLOAD_SIZE, mUploadSize);
		bundle.putInt(FILE_SIZE, mFileSize);
		bundle.putString(FILE_URL, mUrl);
		bundle.putString(DATA, mResult);
		bundle.putString(FILE_NAME, mFileName);
		bundle.putString(FILE_PATH, mFilePath);
		msg.setData(bundle);
		msg.what = state;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sent once per chunk from the worker thread; the Handler moves delivery onto its own thread.
	 */
	protected void onUpdate() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(UPLOAD_SIZE, mUploadSize);
		bundle.putInt(FILE_SIZE, mFileSize);
		bundle.putString(FILE_URL, mUrl);
		bundle.putString(FILE_NAME, mFileName);
		bundle.putString(FILE_PATH, mFilePath);
		msg.setData(bundle);
		msg.what = UPLOAD_UPDATE;
		mHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor. That
	 * thread must have a Looper, and listener callbacks run there rather than on the upload
	 * thread.
	 */
	private Handler getListenerHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int state = msg.what;
				switch (state) {
				case UPLOAD_FAILURE:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onFialure(msg.getData().getString(FILE_PATH));
					}
					break;

				case UPLOAD_UPDATE:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onUpdate(msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH), msg.getData().getInt(UPLOAD_SIZE),
								msg.getData().getInt(FILE_SIZE));
					}
					break;

				case UPLOAD_SUCCESS:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onSuccess(msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH), msg.getData().getString(DATA),
								msg.getData().getInt(UPLOAD_SIZE), msg.getData().getInt(FILE_SIZE));
					}
					break;

				case UPLOAD_START:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onStart(msg.getData().getString(FILE_PATH));
					}
					break;

				case UPLOAD_CANCEL:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onStop(msg.getData().getString(FILE_PATH));
					}
					break;
				}
			}
		};
	}

	public boolean isStop() {
		return mIsStop;
	}

	/**
	 * 直接停止
	 */
	public void stopUpload() {
		// Only sets the flag. run() sees it at its start check, between chunks, or after the reply
		// is read.
		this.mIsStop = true;
	}

	public String getmUrl() {
		return mUrl;
	}

	public String getmFileName() {
		return mFileName;
	}

	public String getmKey() {
		return mKey;
	}

	public int getmFileSize() {
		return mFileSize;
	}

	public int getmUploadSize() {
		return mUploadSize;
	}

	public Map<String, String> getmParams() {
		return mParams;
	}

	/**
	 * Takes effect only if called before run() builds the body.
	 */
	public void setmParams(Map<String, String> mParams) {
		this.mParams = mParams;
	}

	public InputStream getmInputStream() {
		return mInputStream;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * The stream and path opened by the constructor stay the same, so this changes only what
	 * getFile() returns and what startTask copies into a new thread.
	 */
	public void setFile(File file) {
		this.mFile = file;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<FileUploaderListener> getListeners() {
		return mListeners;
	}

	public void addListener(FileUploaderListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(FileUploaderListener listener) {
		mListeners.remove(listener);
	}

	public void clearListeners() {
		mListeners.clear();
	}
}
