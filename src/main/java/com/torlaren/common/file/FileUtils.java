/*
 * Static helpers for paths, directories and file contents: existence checks, directory creation,
 * name and extension extraction, copying, saving streams or byte arrays, deleting, listing and
 * size formatting. Stream-writing methods create missing parent directories, copy through a fixed
 * buffer and finish by passing their streams to close, which ignores null and logs close failures.
 * I/O errors are logged through L or printed rather than thrown. copyFile and getFileLength are
 * instance methods and need a FileUtils object.
 */
package com.torlaren.common.file;

import android.text.TextUtils;

import com.torlaren.common.file.model.FileModel;
import com.torlaren.common.log.L;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 检验源文件是否存在
	 * @param path 源文件的全路径
	 * @return true 存在 false 不存在
	 */
	public static boolean isExistFile(String path){
		// Blank or whitespace-only paths count as missing, so "  " returns false without touching
		// the file system.
		if(path == null || TextUtils.isEmpty(path.trim())){
			return false;
		}
		File f = new File(path);
		return f.exists();
	}
	/**
	 * 如果目标目录不存在则创建
	 * @param dir 创建目录
	 */
	public static void createFileIfNotExist(String dir){
		// mkdirs also creates every missing ancestor; an existing directory is left as it is.
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
	}

   /**
    * Returns the text after the last dot, so "a.tar.gz" gives "gz"; with no dot lastIndexOf
    * returns -1, the start index becomes 0 and the whole name comes back.
    */
   public static String getFileType(String filename){
       if(!filename.equals("")){
          return filename.substring(filename.lastIndexOf(".")+1,filename.length());
       }
       return "";
   }

   /**
    * Splits only on "/", so "/sdcard/img/a.png" gives "a.png" and a path without a slash comes
    * back unchanged.
    */
   public static String getFileName(String fileFullPath){
	   if(fileFullPath == null || TextUtils.isEmpty(fileFullPath.trim())){
		   return "";
	   }
      return fileFullPath.substring(fileFullPath.lastIndexOf("/")+1,fileFullPath.length());
   }
	/**
	 * 复制单个文件
	 * @param sourceFile  源文件全路径
	 * @param newFile     目标文件全路径 
	 */
	public void copyFile(String sourceFile,String newFile){
		// Null or empty paths end the call before any file is opened; otherwise the target is
		// created or overwritten and failures are only logged with L.d.
		if(TextUtils.isEmpty(sourceFile) || TextUtils.isEmpty(newFile)){
			L.d(TAG, " illegal dir");
			return ;
		}
		L.d(TAG, "prepare copy file "+ sourceFile + " to  "+ newFile);
		
		FileInputStream input = null;
		FileOutputStream output = null;
		try { 
            input = new FileInputStream(sourceFile);
            File f=new File(newFile);
            if(!f.exists()){
            	f.createNewFile();
            } 
            output = new FileOutputStream(f); 
            // Reads up to 100 KB per call; the loop writes exactly len bytes of each chunk and
            // stops when read returns -1.
            byte[] b=new byte[1024*100];  
            int len = input.read(b); 
            while(len !=-1){
            	for(int i=0;i<len;i++){
                    output.write(b[i]); 
            	}
            	len = input.read(b);
            } 
            output.flush(); 
            L.d(TAG, " copy file success "+ sourceFile + " to  "+ newFile);
        }  
        catch(FileNotFoundException ex){ 
        	L.d(TAG, " copy file failure"+ex.getMessage());
        }
        catch(IOException eo){ 
        	L.d(TAG, " copy file failure"+eo.getMessage());
        } finally {
        	// Both streams are closed even after a failure; close skips one that was never opened.
        	close(input);
        	close(output);
        }
	} 
	
	
	/**
	 * 文件保存(缓冲区默认大小100KB)
	 * @param is 输入流
	 * @param path 目标文件名
	 */
	public static void saveFileByIn(InputStream is, String path){
		// Delegates with the 100 KB default buffer.
		saveFileByIn(is, path, 1024*100);
	}
	/**
	* 根据输入流保存文件
	* @param is 输入流
	* @param path 目标目录
	* @param filename 文件名
	*/
	public static void saveFileByIn(InputStream is, String path, String filename){
		// Adds a separator only when path lacks a trailing one, so "dir" and "dir/" both give
		// "dir/name".
		if(path.endsWith("/")){
			path += filename;
		}else{
			path += "/"+ filename;
		}
		saveFileByIn(is, path, 1024*100);
	}
	/**
	 * 根据输入流保存文件
	 * @param io 输入流
	 * @param desFileName 目标文件名
	 * @param defaultSize 缓冲区大小
	 */
	public static void saveFileByIn(InputStream io, String desFileName, int defaultSize) {
		//如果上级目录不存在，先创建
		createFileIfNotExist(new File(desFileName).getParentFile().getAbsolutePath());

		// Opened after the parent directory exists; FileOutputStream truncates a file that is
		// already there.
		OutputStream os = null;
		try {
			os = new FileOutputStream(new File(desFileName));
			byte buffer[] = new byte[defaultSize];
			int temp = 0;
			// Writes only temp bytes per pass, since the final read is usually shorter than the
			// buffer.
			while ((temp = io.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, temp);
			}
		} catch (FileNotFoundException e) {
			L.e(TAG, e.getMessage());
		} catch (IOException e) {
			L.e(TAG, e.getMessage());
		} finally {
			close(os);
			// The caller's input stream is closed too, on success and on failure.
			close(io);
		}
	}

	/**
	 * Closes a stream or file if there is one; a failure to close is only logged.
	 */
	public static void close(Closeable closeable) {
		// Null is ignored, which lets finally blocks pass streams whose opening failed.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				L.e(TAG, e.getMessage());
			}
		}
	}
    
	
	/**
	 * 清除目录下的全部文件
	 * @param dirPath 目录路径
	 */
	public static void clearFiles(String dirPath) {
		// Deletes only direct entries; a subdirectory that still has contents stays, since
		// File.delete does not remove non-empty directories.
		File f = new File(dirPath);
		if(!f.exists()){
			L.d(TAG, "clear failure, dir not exist"+dirPath);
			return ;
		}
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a directory, which this check covers.
        if(files!=null && files.length>0){
        	for (File file : files) {
        		file.delete();
			}
        }
        L.d(TAG, "clear dir success "+dirPath);
        return ;
	}

	/**
	 * 计算文件大小
	 * @param size 文件大小(单位字节)
	 */
	public String getFileLength(double size){
		// Picks the largest unit the size strictly exceeds, with at most two decimals and no digit
		// grouping: 1536 gives "1.5KB", 1024 gives "1024B", 3*1024*1024 gives "3MB". The decimal
		// separator follows the default locale.
		String len = "";
		if(size>1024*1024*1024){ //大于1G
			DecimalFormat df = new DecimalFormat();   
			df.setMaximumFractionDigits(2);   
			df.setGroupingSize(0);   
			len = df.format(size/1024/1024/1024)+"GB";
		}else if(size>1024*1024){ //大于1M
			DecimalFormat df = new DecimalFormat();   
			df.setMaximumFractionDigits(2);   
			df.setGroupingSize(0);    
			len = df.format(size/1024/1024)+"MB";
		}else if(size>1024){ //大于1KB
			DecimalFormat df = new DecimalFormat();   
			df.setMaximumFractionDigits(2);   
			df.setGroupingSize(0);    
			len = df.format(size/1024)+"KB";
		}else{
			DecimalFormat df = new DecimalFormat();   
			df.setMaximumFractionDigits(2);   
			df.setGroupingSize(0);    
			len = df.format(size)+"B";
		}
		return len;
	}
	
	/**
	 * 删除文件或者文件夹
	 * @param path 文件路径
	 */
	public static void deleteFiles(String path){
		File file = new File(path);
		if(!file.exists()){
			return;
		}
		//判断是否是一个文件 如果是 删除即可
		if (file.isFile()) {
			file.delete();
		}
		//如果是文件夹 需要递归删除子目录
		else if(file.isDirectory()){
			// Children are deleted depth first so the directory is empty by the time its own
			// delete runs.
			File[] files = file.listFiles();
			for(int i=0;i<files.length;i++){
				//递归删除子文件夹
				deleteFiles(files[i].getAbsolutePath());
			}
			file.delete();
		}
		
	}
	
	/**
	 * 返回一个路径下的所有文件
	 * @param dirPath 目录路径
	 * @return 文件list
	 */
	public static List<FileModel> getFiles(String dirPath) {
		// Stays empty when dirPath is missing or not a directory.
		List<FileModel> list = new ArrayList<FileModel>();
		List<FileModel> dirModel = new ArrayList<FileModel>();
		List<FileModel> fileModel = new ArrayList<FileModel>();

		File f = new File(dirPath);
		if (!f.exists() || !f.isDirectory()) {
			return list;
		}

		File[] files = f.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				//跳过隐藏文件
				if (files[i].getName().startsWith(".")) {
					// Names starting with "." count as hidden and are left out.
					continue;
				}
				if(files[i].isDirectory()){
					dirModel.add(new FileModel(files[i]
							.getAbsolutePath(),
							files[i].getName(), true));
				}else {
					fileModel.add(new FileModel(files[i]
							.getAbsolutePath(),
							files[i].getName(), false));
				}
			}
		}
		
		// Each group is sorted by lower-cased name, then directories go before files, so "b.txt",
		// "Docs", "A.png" ends up as "Docs", "A.png", "b.txt".
		Collections.sort(dirModel,new Comparator<FileModel>() {

			@Override
			public int compare(FileModel lhs, FileModel rhs) {
				String one =  lhs.getName();
				String two = rhs.getName();
				return one.toLowerCase().compareTo(two.toLowerCase());
			}
		});
		Collections.sort(fileModel,new Comparator<FileModel>() {

			@Override
			public int compare(FileModel lhs, FileModel rhs) {
				String one =  lhs.getName();
				String two = rhs.getName();
				return one.toLowerCase().compareTo(two.toLowerCase());
			}
		});
		list.addAll(dirModel);
		list.addAll(fileModel);
		
		return list;
	}
	
	/**
	 *  存储文件(字节数组) 
	 * @param path 目标目录
	 * @param filename 文件名
	 * @param buffer 字节数组
	 */
	public static void saveFileByByte(String path, String filename, byte[] buffer){
		// Same joining rule as saveFileByIn with a file name: one "/" between directory and name.
		if(path.substring(path.length() - 1, path.length()).equals("/")){
			path += filename;
		}else{
			path += "/"+ filename;
		}
		saveFileByByte(path, buffer);
	}
	 /**
	 *  存储文件(字节数组) 
	 * @param path 目标路径(全目录)
	 * @param buffer 字节数组
	 */
	public static void saveFileByByte(String path, byte[] buffer){
		File f = new File(path);
		// Parent directories are created first because FileOutputStream cannot create them.
		if(!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;  
		try { 
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);  
			// The whole array goes in one write; flush moves it from the buffer into the file.
			bos.write(buffer);  
            bos.flush();  
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			// Closing the buffered wrapper also closes the FileOutputStream it wraps; fos is
			// closed directly only when the wrapper was never created.
			close(bos != null ? bos : fos);
		}
	}
	
	/**
	 * Compares values as Strings ignoring case, so "apple" sorts before "Banana"; a non-String
	 * argument throws ClassCastException. As an inner class it needs an enclosing FileUtils
	 * instance.
	 */
	@SuppressWarnings("rawtypes")
	class MyCompartor implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}
	}
	
}
