/*
 * Appends timestamped log lines to one file under a fixed sdcard directory, doing the disk writes
 * on a dedicated background HandlerThread. Each public logging method passes its tag and text to
 * toChildThread, which packs them into a Bundle and posts it to a Handler bound to that thread's
 * Looper. The handler calls saveLogFile once per message, in arrival order. Each log call first
 * calls init, which creates the thread only if none exists; deInit drops queued messages and quits
 * it, and the next log call starts a new one.
 */
package com.brasavel.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogToFile extends HandlerThread {
	private final static String TAG = "LogToFile";
	private static LogToFile mLogToFile;

	// 日志文件在sdcard中的路径
	private static final String PATH = "/sdcard/IkaSaveLog/";
	// 日志文件名称
	private static final String NAME = new Date().getTime() + "MyLog.txt";
	/**
	 * Once the file is larger than this (20 * 1024 * 1024 = 20971520 bytes), the next write
	 * deletes the file instead of appending, and that line is dropped.
	 */
	private static final long LOG_FILE_SIZE_MAX = 20 * 1024 * 1024;// 20M
	private static final String LOG_THREAD = "LOG_THREAD";
	private static Handler mHandler;
	/**
	 * Shared formatter, used only inside saveLogFile, which runs on the single log thread.
	 */
	private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	
	/**
	 * start must come before getLooper, because getLooper waits for the new thread to prepare its
	 * Looper and returns null for a thread that was never started.
	 */
	public static void init() {
		if (mLogToFile == null) {
			mLogToFile = new LogToFile(LOG_THREAD);
			mLogToFile.start();
			mHandler = new Handler(mLogToFile.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The keys match those written in toChildThread; the string defaults are used
					// only when a key is absent.
					if (msg != null) {
						Bundle data = msg.getData();
						saveLogFile(data.getString("TAG", "tag is null"),
								data.getString("MESSAGE", "message is null"));
					}
				}
			};
		}
	}

	public static void deInit() {
		if (mLogToFile != null) {
			// Pending messages are discarded, so lines not yet written are lost; quit stops the
			// looper without draining the queue.
			mHandler.removeCallbacksAndMessages(null);
			mLogToFile.quit();
			mLogToFile = null;
			mHandler = null;
		}
	}
	private LogToFile(String name) {
		super(name);
	}
 
	public static void v(final String tag, final String msg) {
		toChildThread(tag, msg);
	}

	public static void d(final String tag, final String msg) {
		toChildThread(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(final String tag, final String msg) {
		toChildThread(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(final String tag, final String msg) {
		toChildThread(tag, msg);
	}

	public static void e(final String tag, final String msg) {
		toChildThread(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	private static void toChildThread(String tag, String msg) {
		init();
		Message message = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("TAG", tag);
		data.putString("MESSAGE", msg);
		message.setData(data);
		mHandler.sendMessage(message);
	}

	/**
	 * Runs on the log thread, producing lines such as "yyyy-MM-dd HH:mm:ss /tag=====>>[msg]"; a
	 * null or empty tag becomes "--Tag null--".
	 */
	private static void saveLogFile(String tag, String msg) {
		if (TextUtils.isEmpty(tag)) {
			tag = "--Tag null--";
		}
		FileOutputStream out = null;
		try {
			File logFile = new File(PATH, NAME);
			if (!logFile.exists()) {
				logFile.getParentFile().mkdirs();
				logFile.createNewFile();
			}
			out = new FileOutputStream(logFile, true);
			// For a stream opened in append mode, the channel size is the current file length.
			if (out.getChannel().size() > LOG_FILE_SIZE_MAX) {
				out.close();
				logFile.delete();
				return;
			}
			out.write((DateFormat.format(new Date()) + "/" + tag + "=====>>["
					+ msg + "]\n").getBytes());
			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();// 关闭文件输出流
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
