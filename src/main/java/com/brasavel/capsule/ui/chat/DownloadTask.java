/*
 * Downloads one file from a URL into a directory built from the user and friend, and then reports
 * the result on the thread that owns the given Handler. run() first writes the stream to a file
 * named from user, time and type, then reads an AMR duration unless type is 6. It posts the path
 * and length to AmrManager.handleDownloadFinish and finally asks the manager to drop the task for
 * this URL. The object is used once, because removeTask clears its handler and manager references.
 */
package com.brasavel.capsule.ui.chat;

import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadTask implements Runnable {

	private String user;
	private String friend;
	private String url;
	private String msgId;
	private Handler handler;
	private AmrManager manager;
	private long time;
	private int type;
	private int length;
	private String filePath;
	String path;

	public DownloadTask(String user, String friend, String url, String msgId,
			long time, int type, Handler handler, AmrManager manager) {
		this.user = user;
		this.friend = friend;
		this.url = url;
		this.msgId = msgId;
		this.handler = handler;
		this.manager = manager;
		this.time = time;
		this.type = type;
	}

	/**
	 * Returns the absolute path of the written file, or null if the file cannot be created or any
	 * step of the download or copy throws.
	 */
	private String loadVoiceFile(String url, String dir, String filename) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		} else if (dirFile.exists() && dirFile.isFile()) {
			dirFile.delete();
			dirFile.mkdirs();
		}
		File file = new File(dirFile, filename);
		try {
			// createNewFile returns false without error when the file already exists, so an
			// earlier download is kept only until FileOutputStream truncates it.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e("11111", e);
			return null;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openConnection().getInputStream();
			out = new FileOutputStream(file);
			// The copy uses a 1024-byte buffer until read returns -1 at end of stream.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("22222", e);
			return null;
		} finally {
			// Both streams are closed even on failure, and closeSilent skips a null one.
			closeSilent(in);
			closeSilent(out);
		}
	}

	private void closeSilent(Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void run() {
		String fileName = AmrManager.createFilePath(user, time, type);
		String dir = ChatDbFactory.generateFilePath(user, friend);
		LogUtils.e("fileName:" + fileName + ",dir:" + dir + ",url:" + url);
		filePath = loadVoiceFile(url, dir, fileName);
		Log.i("test", "path***" + path);
		LogUtils.e("filePath:" + filePath);
		/*
		 * 类型 6 的文件不读取时长
		 */
		if (filePath != null && type != 6) {
			try {
				length = (int) AmrRecorder.getAmrDuration(new File(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtils.e("length:" + length);
		}
		// The result is posted before removeTask runs, because removeTask sets handler to null and
		// this call needs it.
		postResult();
		removeTask();
	}

	private void postResult() {

		// The manager is copied into a local because removeTask nulls the field, which can happen
		// before the posted runnable runs on the handler's thread.
		final AmrManager localManager = manager;
		handler.post(new Runnable() {
			public void run() {
				if (localManager != null) {
					localManager.handleDownloadFinish(user, friend, msgId,
							filePath, type, length);
				}

			}
		});
	}

	private void removeTask() {
		if (manager != null) {
			manager.removeDownloadTask(url);
		}
		handler = null;
		manager = null;
	}

}
