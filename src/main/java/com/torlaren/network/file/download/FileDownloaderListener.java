package com.torlaren.network.file.download;

/**
 * 下载中的状态回调接口
 * 
 */
public interface FileDownloaderListener {

	/**
	 * 停止下载
	 * 
	 * @param url
	 */
	public void onStop(String url);

	/**
	 * 开始下载
	 * 
	 * @param url
	 */
	public void onStart(String url);

	/**
	 * 更新下载
	 * 
	 * @param url
	 * @param path
	 *            文件的绝对路径
	 * @param downloadSize
	 *            已经下载的大小
	 * @param fileSize
	 *            文件总大小
	 */
	public void onUpdate(String url, String path, int downloadSize, int fileSize);

	/**
	 * 下载成功
	 * 
	 * @param url
	 * @param path
	 * @param downloadSize
	 * @param fileSize
	 */
	public void onSuccess(String url, String path, int downloadSize,
			int fileSize);

	/**
	 * 下载失败
	 * 
	 * @param url
	 */
	public void onFailure(String url);

}
