/*
 * Empties a directory tree while keeping the top directory itself.
 */
package com.gardedor.platform.utils;

import java.io.File;

public class FileUtils {

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void clearDir(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null for a missing path or a non-directory, which makes the call a
		// no-op.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are cleared first because File.delete fails on a non-empty directory.
				clearDir(f.getPath());
			}
			f.delete();
		}
	}
}
