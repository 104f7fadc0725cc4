/*
 * Copies one fixed file from the app's databases folder under the device data directory into a
 * file named copy.db in the same folder, byte for byte. Any failure, including a missing source,
 * is printed and swallowed, so the caller never learns whether the copy happened.
 */
package com.brasavel.widget;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetDBFile {
	/**
	 * 获取数据库文件
	 */
	public static void getDatabaseFiles() {
		// 数据库路径
		File sourceFile = new File(Environment.getDataDirectory()
				.getAbsolutePath()
				+ "/data/com.wherecom.ika/databases/sms_48014.db-journal");
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(sourceFile);
			// The copy stays beside the database in the app's private folder.
			fo = new FileOutputStream(new File(sourceFile.getParentFile(), "copy.db"));
			byte[] buffer = new byte[2048];
			int count = 0;
			// read returns -1 at end of file, and writing only count bytes keeps a short last
			// chunk from carrying leftover bytes of the previous read.
			while ((count = fi.read(buffer)) != -1) {
				fo.write(buffer, 0, count);
			}
			fo.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}
				if (fi != null) {
					fi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
