/*
 * Shared settings for the download code: connect timeout in milliseconds, read buffer size in
 * bytes, progress step in percent, the temp file suffix, Bundle keys for progress data, and the
 * Message codes that the download thread's handler dispatches.
 */
package com.torlaren.network.file.download;

/**
 * 下载常量
 */
public interface FileDownloadConstant {

	public int CONNECT_TIMEOUT = 20 * 1000;
	public int WRITE_SPEED = 50 * 1024;
	public int DEF_THREADPOOL_SIZE = 5;
	public int UPDATE_PERCENT = 1;

	public final String TEMP_FILE_TYPE = ".temp";

	public final static String FILE_SIZE = "file_size";
	public final static String FILE_PATH = "file_path";
	public final static String FILE_URL = "file_url";
	public final static String DOWNLAD_SIZE = "downloadsize";

	public final static int DOWNLOAD_SUCCESS = 10000;
	public final static int DOWNLOAD_FAILURE = 10001;
	public final static int DOWNLOAD_UPDATE = 10003;
	public final static int DOWNLOAD_STOP = 10004;
	public final static int DOWNLOAD_START = 10005;

}
