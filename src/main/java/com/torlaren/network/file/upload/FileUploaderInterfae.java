/*
 * Contract for the uploader: add tasks, start or stop them, remove them, query their state, and
 * manage listeners. Every task is identified by a URL together with an absolute file path.
 */
package com.torlaren.network.file.upload;

import java.io.File;
import java.util.Map;

public interface FileUploaderInterfae {

	//添加文件上传任务，默认文件名及key的名称
	public void addTask(String url, File file, String reqData, FileUploaderListener lis);
	
	//添加文件上传任务
	public void addTask(String url, File file, String fileName, String key, String reqData, FileUploaderListener lis);
	
	//添加文件上传任务，指定请求参数
	public void addTask(String url, Map<String, String> params, File file, String fileName, String key, FileUploaderListener lis);

	/**
	 * Restarts a stopped task with its earlier settings.
	 */
	public void startTask(String url, String filePath);
	
	public void stopAllTask();

	public void stopTask(String url, String filePath);

	public void removeTask(String url, String filePath);

	public void removeAllTask();

	public boolean isTaskExist(String url, String filePath);
	
	public boolean isUploadSuccess(String url, String filePath);

	public boolean isUploading(String url, String filePath);

	public int getFileSize(String url, String filePath);

	/**
	 * Returns the bytes uploaded so far for the task.
	 */
	public int getDownloadSize(String url, String filePath);

	/**
	 * Returns the number of tasks currently transferring.
	 */
	public int getDownloadingTaskSize();

	public int getAllTaskSize();
	
	public void addListener(String url, String filePath, FileUploaderListener lis);

	public void removeListener(String url, String filePath, FileUploaderListener lis);
	
	public void clearListeners(String url, String filePath);
}
