/*
 * List entry holding a path, a display name and a directory flag, all fixed at construction; only
 * the name has a getter.
 */
package com.torlaren.common.file.model;

/**
 * 文件列表项
 */
public class FileModel {

	private String path;
	private String name;
	private boolean isDirectory;

	public FileModel(String path, String name, boolean isDirectory) {
		this.path = path;
		this.name = name;
		this.isDirectory = isDirectory;
	}

	public String getName() {
		return name;
	}
}
