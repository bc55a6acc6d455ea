package com.torlaren.network.file.download.multthread;

import java.util.Map;

/**
 * 多线程文件下载业务接口
 *
 */
public interface MTFileServiceInterface {

	/**
	 * 获取每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @return
	 */
    Map<Integer, Integer> getThreadData(String path);
	
	/**
	 * 保存每条线程已经下载的文件长度
	 *
	 */
	void saveThreads(String path, Map<Integer, Integer> map);
	
	/**
	 * 更新每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @param threadid
	 * @param pos
	 */
	void updateThreads(String path, int threadid, int pos);
	
	/**
	 * 删除指定文件下载的痕迹
	 * @param path 
	 */
	void deleteThread(String path);
	
	/**
	 * 保存文件总长度与路径
	 * @param totalLength
	 * @param downpath
	 * @param  savepath
	 */
	void saveOrUpdateTotalLength(int totalLength, String downpath,String savepath);	

	/**
	 * 判断是否存在已下载文件对象
	 * @param path
	 * @return
	 */
	boolean isFileInfoExist(String path);
	
	/**
	 * 返回文件总长度
	 * @param downpath
	 * @return
	 */
	int getTotalLengthByUrl(String downpath);
	
	/**
	 * 获取文件保存路径
	 * @param downpath
	 */
	String getSavePathByUrl(String downpath);
	
	/**
	 * 删除文件下载信息
	 * @param path
	 */
	void deletefileinfo(String path);

	/**
	 * 获取已下载文件大小
	 * @param path
	 * @return
	 */
	int getDownloadLength(String path);

	/**
	 * 删除所有
	 */
	void deleteAll();

}
