package com.solmeno.id2.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the file, or the directory with everything in it.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * Tells whether the directory holds anything to zip: true when it exists and has entries, which
	 * is what its callers test before they zip and upload it.
	 */
	public static boolean dirIsEmpty(String path) {
		String[] names = new File(path).list();
		return names != null && names.length > 0;
	}
}
