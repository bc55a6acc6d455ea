/*
 * Stores one Java-serialized object per file path and reads it back. put overwrites any existing
 * file after creating missing parent directories, and get returns null when the file is absent or
 * cannot be read or deserialized. I/O and class-loading errors are logged rather than thrown, and
 * streams are closed in finally blocks through FileUtils.close.
 */
package com.torlaren.common.data.cache;

import com.torlaren.common.file.FileUtils;
import com.torlaren.common.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileCache<K, V> {

	private static final String TAG = "FileCache";

	public void put(String path, V v) {
		File file = new File(path);
		if (file.exists()) {
			L.d(TAG, " file exist rewrite" + path);
		}
		// getParentFile returns null for a bare file name, so the path must include a directory.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(file));
			output.writeObject(v);
			L.d(TAG, "put file success" + file.getAbsolutePath());
		} catch (IOException e) {
			L.e(TAG, "put file error" + e.getMessage());
		} finally {
			FileUtils.close(output);
		}
	}

	public V get(String path) {
		V result = null;
		File file = new File(path);
		if (file.exists()) {
			ObjectInputStream input = null;
			try {
				input = new ObjectInputStream(new FileInputStream(file));
				// The cast is unchecked, so a stored object of another type only fails where the
				// caller uses the result.
				V v = (V) input.readObject();
				result = v;
				L.i(TAG, "the file you wanted exists " + file.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				FileUtils.close(input);
			}
		} else {
			L.w(TAG, "the file you wanted does not exists: " + file.getAbsolutePath());
		}
		return result;
	}
	
}
