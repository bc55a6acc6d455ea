/*
 * Callbacks for one upload's life cycle, each identified by the file path; FileUpLoadThread
 * delivers them on the thread that created it.
 */
package com.torlaren.network.file.upload;

/**
 * 文件上传回调
 */
public interface FileUploaderListener {
	
	public void onSuccess(String url, String filePath, String result, int uploadSize, int fileSize);
	
	public void onFialure(String filePath);
	
	public void onStart(String filePath);
	
	public void onStop(String filePath);
	
	public void onUpdate(String url, String filePath, int uploadSize, int fileSize);
}
