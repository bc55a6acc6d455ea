package com.torlaren.network.file.download;

/**
 * 多线程管理接口<br>
 */
public interface FileDownloaderInterface {

	/**
	 * 添加下载任务
	 * 
	 * @param url
	 *            下载地址
	 * @param listener
	 *            服务的回调
	 * 
	 */
	public void addTask(String url, String dir, String fileName,
			FileDownloaderListener listener);

	/**
	 * 开始下载任务
	 * 
	 * @param url
	 */
	public void startTask(String url);

	/**
	 * 停止所有任务
	 * 
	 */
	public void stopAllTask();

	/**
	 * 停止并清除所有任务
	 * 
	 */
	public void stopAllTaskAndClear();

	/**
	 * 暂停下载任务
	 * 
	 * @param url
	 */
	public void stopTask(String url);

	/**
	 * 删除下载任务
	 */
	public void removeTask(String url);

	/**
	 * 任务是否存在
	 * 
	 * @param url
	 *            下载地址
	 */
	public boolean isTaskExist(String url);

	/**
	 * 下载是否成功
	 * 
	 * @param url
	 */
	public boolean isDownloadSuccess(String url);

	/**
	 * 是否在下载
	 * 
	 * @param url
	 */
	public boolean isDownloading(String url);

	/**
	 * 添加key=url的下载任务的下载任务状态接口
	 * 
	 * @param url
	 *            任务的标志
	 * @param listener
	 *            状态接口
	 */
	public void addListener(String url, FileDownloaderListener listener);

	/**
	 * 移除key=url的下载任务的下载任务状态接口
	 * 
	 * @param url
	 *            任务的标志
	 * @param listener
	 *            状态接口
	 */
	public void removeListener(String url, FileDownloaderListener listener);

	/**
	 * 移除key=url的下载任务的所有状态接口
	 * 
	 * @param url
	 */
	public void clearListeners(String url);

	/**
	 * 所有任务数量
	 */
	public int getAllTaskSize();

	/**
	 * 文件大小
	 */
	public int getFileSize(String url);

	/**
	 * 已下载大小
	 */
	public int getDownloadSize(String url);

}
