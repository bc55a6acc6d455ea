/*
 * Shared values for the upload code: the message codes used as Message.what, the Bundle keys for
 * the data that goes with them, the text encodings, and the pool, timeout and chunk sizes.
 */
package com.torlaren.network.file.upload;

/**
 * 上传常量
 */
public interface FileUploadConstant {
	/**
	 * Distinct codes so the Handler in FileUpLoadThread can switch on them.
	 */
	public static int UPLOAD_SUCCESS = 20000;
	public static int UPLOAD_FAILURE = 20001;
	public static int UPLOAD_CANCEL = 20002;
	public static int UPLOAD_UPDATE = 20003;
	public static int UPLOAD_START = 20004;
	public static int UPLOAD_STOP = 20005;
	
	/**
	 * Keys under which FileUpLoadThread stores values in each message Bundle.
	 */
	public static String FILE_URL = "file_url";
	public static String FILE_NAME = "file_name";
	public static String FILE_PATH = "file_path";
	public static String FILE_SIZE = "file_size";
	public static String UPLOAD_SIZE = "uploadsize";
	public static String DATA = "data";
	public static String REQ_ENCODE = "UTF-8";
	public static String RES_ENCODE = "UTF-8";

	public static int DEF_THREADPOOL_SIZE = 1;//上传任务线程池的最大线程数
	public static int DEF_SOCKET_THREADPOOL_SIZE = 5;
	public static int CACHE_SIZE = 32 * 1024;
	/**
	 * In milliseconds, as HttpURLConnection.setConnectTimeout expects.
	 */
	public static int CONNECT_TIMEOUT = 40000;
	/**
	 * 20480 bytes are read and written per loop pass, and one progress message is sent for each.
	 */
	public static int WRITE_SPEED = 4 * 5 * 1024;//每次写入流的大小
	public static int UPDATE_PERCENT = 2;
	public static String REQ_DATA= "data";
}
