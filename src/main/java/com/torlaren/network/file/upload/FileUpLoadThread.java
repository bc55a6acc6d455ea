/*
 * Uploads one file as a multipart/form-data POST when run, and reports start, progress and the
 * outcome to listeners. The constructor opens the file stream and builds a Handler. run() writes
 * the text parameter parts, the file part and the closing boundary, then reads the response.
 * onStart, onUpdate and onFinish package the counters into Bundle messages. The Handler turns each
 * message into listener calls on the thread that built the object. The mIsStop flag is shared with
 * stopUpload() and is checked before, during and after the transfer.
 */
package com.torlaren.network.file.upload;

import static com.torlaren.network.file.upload.FileUploadConstant.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torlaren.common.file.FileUtils;
import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.common.NetWorkStatus;
import com.torlaren.network.log.NetWorkL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传，支持单一url请求的文件上传
 */
@SuppressWarnings("deprecation")
public class FileUpLoadThread extends Thread{
	private final String TAG = FileUpLoadThread.class.getSimpleName();
	private String mUrl;
	private Map<String, String> mParams;
	private String mFileName;
	/**
	 * Byte count from available() on the freshly opened stream; it stays 0 if opening fails. It is
	 * sent as Content-Length and put into every start, progress and finish message.
	 */
	private int mFileSize;
	/**
	 * Running total of file bytes written to the body; multipart headers and boundaries are not
	 * counted.
	 */
	private int mUploadSize;
	private String mKey;
	private File mFile;
	private String mFilePath;
	/**
	 * Stays null when the file cannot be opened, and run() then reports failure without calling
	 * onStart.
	 */
	private InputStream mInputStream;
	/**
	 * Set by stopUpload from other threads and polled by the write loop, so it is volatile;
	 * onFinish also sets it, so a finished task reads as stopped.
	 */
	private volatile boolean mIsStop;
	private boolean isSuccess;
	private boolean isRunning;
	private List<FileUploaderListener> mListeners = new ArrayList<FileUploaderListener>();
	private Handler mHandler;
	/**
	 * Response body with CRLF after each line; null unless a 200 response had at least one line.
	 */
	private String mResult;

	/**
	 * Builds a task with no listeners; addListener can attach them before or while it runs.
	 */
	protected FileUpLoadThread(String url, Map<String, String> params,
			File file, String fileName, String key) {
		super();
		this.mUrl = url;
		this.mParams = params;
		// new Handler() binds to the Looper of the constructing thread, so that thread needs one,
		// and every listener callback runs there.
		this.mHandler = getListenerHandler();
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		this.mFilePath = mFile.getAbsolutePath();
		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null map becomes empty so the part-building loop in run() can iterate it.
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
	}
	
	protected FileUpLoadThread(String url, Map<String, String> params,
			File file, String fileName, String key, FileUploaderListener lis) {
		super();
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = getListenerHandler();
		this.mListeners.add(lis);
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		this.mFilePath = mFile.getAbsolutePath();
		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
	}
	
	/**
	 * Copies the given listeners into this task's own list, so later add or remove calls on either
	 * task do not affect the other; FileUpLoader.startTask restarts a task this way.
	 */
	protected FileUpLoadThread(String url, Map<String, String> params,
			File file, String fileName, String key, List<FileUploaderListener> lis) {
		super();
		this.mUrl = url;
		this.mParams = params;
		this.mHandler = getListenerHandler();
		this.mListeners.clear();
		this.mListeners.addAll(lis);
		this.mFileName = fileName;
		this.mKey = key;
		this.mFile = file;
		this.mFilePath = mFile.getAbsolutePath();
		try {
			mInputStream = new FileInputStream(file);
			mFileSize = mInputStream.available();
			NetWorkL.d(TAG, "prepare write " + mFileSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
	}

	/**
	 * 开始上传
	 */
	@Override
	public void run() {
		super.run();
		// 判断网络
		if (!NetWorkStatus.isNetworkAvailable(NetWorkApp.getApplication())) {
			NetWorkL.d(TAG, "no network upload failure");
			FileUtils.close(mInputStream);
			onFinish(UPLOAD_FAILURE);
			return;
		}
		// 如果当前的任务是暂停的或者流没建立，则不执行任务
		if (mIsStop == true) {
			FileUtils.close(mInputStream);
			onFinish(UPLOAD_CANCEL);
			return;
		}
		if(mInputStream == null){
			NetWorkL.d(TAG, "upload failure file null" );
			onFinish(UPLOAD_FAILURE);
			return;
		}
		mIsStop = false;
		isRunning = true;
		onStart();
		// 上传
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", CRLF = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		HttpURLConnection httpURLConnection = null;
		OutputStream outputStream = null;
		DataOutputStream outSteam = null;
		try {
			URL url = new URL(mUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
			// Chunked mode streams the body instead of buffering it all to compute its length; 0
			// selects the default chunk size.
			httpURLConnection.setChunkedStreamingMode(0);
			httpURLConnection.setDoInput(true);
			// 允许输出流
			httpURLConnection.setDoOutput(true);
			// 不允许使用缓存
			httpURLConnection.setUseCaches(false);
			// 请求方式
			httpURLConnection.setRequestMethod("POST");
			// 设置编码
			httpURLConnection.setRequestProperty("Charset", REQ_ENCODE);
			// 添加 头信息
			httpURLConnection.setRequestProperty("connection", "keep-alive");
			httpURLConnection.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);
			httpURLConnection.setRequestProperty("Content-Length", "" + mFileSize);
			outputStream = httpURLConnection.getOutputStream();
			outSteam = new DataOutputStream(outputStream);
			StringBuffer buffer = new StringBuffer();
			// Each parameter becomes a text part: boundary line, headers, a blank line, the value,
			// then CRLF.
			for (Map.Entry<String, String> entry : mParams
					.entrySet()) {
				buffer.append(PREFIX);
				buffer.append(BOUNDARY);
				buffer.append(CRLF);
				buffer.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + CRLF);
				buffer.append("Content-Type: text/plain; charset=" + RES_ENCODE
						+ CRLF);
				buffer.append("Content-Transfer-Encoding: 8bit" + CRLF);
				buffer.append(CRLF);
				buffer.append(entry.getValue());
				buffer.append(CRLF);
			}
			// 需要控制文件内容的头部信息
			buffer.append(PREFIX).append(BOUNDARY).append(CRLF)
					.append("Content-Disposition: form-data; name=\"" + mKey + "\"; filename=\""
							+ mFileName + "\"" + CRLF)
					.append("Content-Type: " + "application/octet-stream"
							+ "; charset=" + RES_ENCODE + CRLF).append(CRLF);
			// Part headers go out before any file bytes, so the file part's header block must end
			// with the blank line appended above.
			outSteam.write(buffer.toString().getBytes());
			// 真正向服务器写文件
			byte[] bb = new byte[WRITE_SPEED];
			int n;

			// 上传
			while (!mIsStop && (n = mInputStream.read(bb, 0, WRITE_SPEED)) != -1) {
				outSteam.write(bb, 0, n);
				mUploadSize += n;
				onUpdate();
			}
			// 结束关闭资源
			mInputStream.close();
			// The CRLF ends the file data, and the boundary with a trailing "--" closes the
			// multipart body; the body is closed this way even after a stop.
			outSteam.write(CRLF.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + CRLF).getBytes();
			outSteam.write(end_data);
			outSteam.flush();
			// A stop seen here skips reading the response entirely.
			if (mIsStop == true) {
				onFinish(UPLOAD_CANCEL);
				return;
			}
			int res = httpURLConnection.getResponseCode();
			NetWorkL.d(TAG, "rescode=" + res);
			// Only 200 counts as success; any other code, such as 201, reports failure with
			// mResult still null.
			if (res == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpURLConnection.getInputStream(), RES_ENCODE));
				String line = null;
				while ((line = in.readLine()) != null) {
					mResult = (mResult == null ? "" : mResult) + line + CRLF;
				}
				in.close();
				httpURLConnection.disconnect();
				// A stop that arrives while the response is being read still reports cancel, and
				// isSuccess stays false.
				if (mIsStop == true) {
					onFinish(UPLOAD_CANCEL);
				} else {
					isSuccess = true;
					onFinish(UPLOAD_SUCCESS);
				}
			} else {
				onFinish(UPLOAD_FAILURE);
			}
		} catch (Exception e) {
			Log.e(TAG, "upload failure", e);
			onFinish(UPLOAD_FAILURE);
		} finally {
			FileUtils.close(mInputStream);
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * Message sent once, before the connection is opened; it carries upload size 0 and the file
	 * size.
	 */
	protected void onStart() {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(UPLOAD_SIZE, mUploadSize);
		data.putInt(FILE_SIZE, mFileSize);
		data.putString(FILE_URL, mUrl);
		data.putString(FILE_NAME, mFileName);
		data.putString(FILE_PATH, mFilePath);
		msg.setData(data);
		msg.what = UPLOAD_START;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sets the stop flag so that FileUpLoader treats a finished task as replaceable; only this
	 * message carries the response in DATA.
	 */
	protected void onFinish(int code) {
		mIsStop = true;
		isRunning = false;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(UPLOAD_SIZE, mUploadSize);
		data.putInt(FILE_SIZE, mFileSize);
		data.putString(FILE_URL, mUrl);
		data.putString(DATA, mResult);
		data.putString(FILE_NAME, mFileName);
		data.putString(FILE_PATH, mFilePath);
		msg.setData(data);
		msg.what = code;
		mHandler.sendMessage(msg);
	}

	protected void onUpdate() {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(UPLOAD_SIZE, mUploadSize);
		data.putInt(FILE_SIZE, mFileSize);
		data.putString(FILE_URL, mUrl);
		data.putString(FILE_NAME, mFileName);
		data.putString(FILE_PATH, mFilePath);
		msg.setData(data);
		msg.what = UPLOAD_UPDATE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Dispatches on msg.what: start, failure and cancel pass only the file path, while success and
	 * update also pass the URL and both sizes.
	 */
	private Handler getListenerHandler() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPLOAD_FAILURE:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onFialure(msg.getData().getString(FILE_PATH));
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
				case UPLOAD_SUCCESS:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onSuccess(msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH), msg.getData().getString(DATA),
								msg.getData().getInt(UPLOAD_SIZE), msg.getData().getInt(FILE_SIZE));
					}
					break;
				case UPLOAD_UPDATE:
					for (int i = 0; i < mListeners.size(); i++) {
						mListeners.get(i).onUpdate(msg.getData().getString(FILE_URL),
								msg.getData().getString(FILE_PATH), msg.getData().getInt(UPLOAD_SIZE),
								msg.getData().getInt(FILE_SIZE));
					}
					break;

				default:
					break;
				}
			}
		};
		return handler;
	}

	public boolean isStop() {
		return mIsStop;
	}

	/**
	 * Only raises the flag; the write loop sees it before its next read.
	 */
	public void stopUpload() {
		mIsStop = true;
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
	 * run() reads the map once when building parts, so a change only takes effect if made before
	 * the thread starts.
	 */
	public void setmParams(Map<String, String> params) {
		this.mParams = params;
	}

	public InputStream getmInputStream() {
		return mInputStream;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * FileUpLoader.startTask rebuilds a task from getFile(), so the file set here is the one a
	 * restart opens.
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

	public void addListener(FileUploaderListener lis) {
		mListeners.add(lis);
	}
	
	public void removeListener(FileUploaderListener lis) {
		mListeners.remove(lis);
	}
	
	public void clearListeners(){
		mListeners.clear();
	}

}
