/*
 * Converts between text, files and byte streams: a string becomes an in-memory stream, a stream is
 * read back into one string, a file is opened for reading, and a stream is copied into a file. I/O
 * errors are logged through L and give null or an incomplete file instead of an exception.
 */
package com.torlaren.common.file;

import com.torlaren.common.log.L;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileFormate {

	private static final String TAG = "FileFormate";

	/**
	 * 字符串转换为流
	 * 
	 * @param content
	 *            string content
	 */
	public static InputStream string2InputStream(String content) {
		// The bytes use the platform default charset, the same one InputStreamReader uses when
		// inputStream2String decodes them.
		InputStream io = new ByteArrayInputStream(content.getBytes());
		return io;

	}

	/**
	 * 流转换为字符串
	 * 
	 * @param inputStream
	 *            input stream
	 */
	public static String inputStream2String(InputStream inputStream) {
		String str = "";
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			// readLine drops line terminators, so a stream holding "a\nb" comes back as "ab".
			while ((str = bufReader.readLine()) != null) {
				stringBuffer.append(str);
			}
			return stringBuffer.toString();
		} catch (IOException e) {
			L.e(TAG, e.getMessage());
		}
		// Reached only after an IOException; the stream is not closed here.
		return null;

	}

	/**
	 * 文件转换为流
	 * 
	 * @param file
	 *            file
	 */
	public static InputStream file2InputStream(File file) {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			L.e(TAG, e.getMessage());
		}
		// Null means the file is missing or could not be opened; a returned stream must be closed
		// by the caller.
		return null;
	}

	/**
	 * 流转换成文件
	 */
	public static void inputstream2File(InputStream is, File desFile) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(desFile);
			byte buffer[] = new byte[8 * 1024];
			int temp = 0;
			// Writes only the temp bytes each read returned, since the last chunk is usually
			// shorter than 8 KB.
			while ((temp = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, temp);
			}
		} catch (FileNotFoundException e) {
			L.e(TAG, e.getMessage());
		} catch (IOException e) {
			L.e(TAG, e.getMessage());
		} finally {
			// Both streams are closed whether or not the copy succeeded, including the caller's
			// input.
			FileUtils.close(os);
			FileUtils.close(is);
		}

	}
}
