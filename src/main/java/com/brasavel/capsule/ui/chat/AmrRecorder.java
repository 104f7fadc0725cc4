/*
 * Records microphone audio to AMR-NB files in one directory, naming each file from the current
 * time. State changes and a sound level sampled every mSampleGapTime ms go to a RecordListener.
 * States run from IDLE to RECORDING and then to RECORD_END or ERROR, and reset must be called
 * before the next startRecord. A static helper estimates an AMR file's duration by stepping
 * through its frames.
 */
package com.brasavel.capsule.ui.chat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AmrRecorder {
	private AmrNameGenerator mNameGenerator;
	private MediaRecorder mRecorder;
	private Handler mHandler;
	private RecordListener mListener;
	/**
	 * Divisor applied to the peak amplitude before converting to decibels.
	 */
	private int mDBBase;
	/**
	 * Delay in milliseconds between level samples.
	 */
	private int mSampleGapTime;
	private String dir;

	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_RECORD_END = 2;
	public static final int STATE_ERROR = -1;

	private int mState = STATE_IDLE;
	
	private String recordPath;//记录语音录制文档路径

	// Runnable(Mic)
	private Runnable mUpdateRunable = new Runnable() {
		@Override
		public void run() {
			updateMicStatus();
		}
	};

	public AmrRecorder(String dir, RecordListener listener,
			AmrNameGenerator nameGenerator, int dbBase, int sampleGapTime) {
		mListener = listener;
		if (nameGenerator != null) {
			mNameGenerator = nameGenerator;
		} else {
			mNameGenerator = new DefaultAmrNameGenerator();
		}
		// Level samples are rescheduled on the main looper, so later level callbacks run on the
		// main thread.
		mHandler = new Handler(Looper.getMainLooper());

		mDBBase = dbBase;
		mSampleGapTime = sampleGapTime;
		this.dir = dir;

		checkDirExists(dir);
		initMediaRecorder();
	}

	public AmrRecorder(String dir, RecordListener listener) {
		// Defaults: time-based names, an amplitude divisor of 600 and a sample every 200 ms.
		this(dir, listener, null, 600, 200);
	}

	public void release() {
		relaseMediaRecorder();
		mNameGenerator = null;
		mListener = null;
	}

	private void initMediaRecorder() {
		if (mRecorder != null) {
			release();
		}
		mRecorder = new MediaRecorder();
	}

	private void relaseMediaRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
	private void checkDirExists(String dirPath){
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	/**
	 * An empty name from a custom generator switches permanently to the default generator; ".amr"
	 * is appended when missing.
	 */
	private String generateAmrFileName(){
		String fileName = mNameGenerator.generateName(System.currentTimeMillis());
		if (TextUtils.isEmpty(fileName)) {
			mNameGenerator = new DefaultAmrNameGenerator();
			return generateAmrFileName();
		}
		if(fileName.endsWith(".amr")){
			return fileName;
		}
		return String.format("%s%s", fileName, ".amr");
	}
	public void startRecord() {
		// Only an idle recorder may start, so reset is required after a finished or failed
		// recording.
		if (mState != STATE_IDLE) {
			throw new IllegalStateException(
					"This recorder state is not idle, call reset() before startRecord");
		}
		// The state switches before setup, so on failure the listener sees RECORDING and then
		// ERROR.
		changeState(STATE_RECORDING);
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			String name = generateAmrFileName();
			recordPath = dir + "/" + name;
			mRecorder.setOutputFile(recordPath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.prepare();
			mRecorder.start();
			// Starts the self-repeating level sampling.
			updateMicStatus();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("startRecording", e);
			changeState(STATE_ERROR);
		}
	}

	public void stopRecord() {
		try {
			// Pending level samples are cancelled before stopping, so none reads a stopped
			// recorder.
			mHandler.removeCallbacks(mUpdateRunable);
			if (mRecorder != null) {
				mRecorder.stop();
			}
			resetMediaRecorder();
			changeState(STATE_RECORD_END);
		} catch (Exception e) {
			LogUtils.e("stopRecording", e);
			changeState(STATE_ERROR);
		}
	}

	public void resetMediaRecorder(){
		if (mRecorder != null) {
			mRecorder.reset();
		}
	}
	/**
	 * Returns to IDLE without notifying the listener and forgets the path.
	 */
	public void reset() {
		resetMediaRecorder();
		recordPath = null;
		mState = STATE_IDLE;
	}

	public String getRecordPath() {
		// The path is returned in every state except ERROR, so a failed recording yields null.
		if (mState != STATE_ERROR) {
			return recordPath;
		} else {
			return null;
		}
	}

	private void changeState(int state) {
		int oldState = mState;
		mState = state;
		mListener.onRecordStateChanged(oldState, mState);
	}

	private void updateMicStatus() {
		if (mRecorder != null) {
			// Integer division happens before the cast: with base 600, an amplitude of 6000 gives
			// ratio 10 and 20 dB, while 500 gives 0 and stays at 0 dB.
			double ratio = (double) (mRecorder.getMaxAmplitude() / mDBBase);
			int db = 0;
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			// Rescheduled only while a listener is set, so release ends the loop.
			if (mListener != null) {
				mListener.onRecordMicStatusUpdate(db);
				mHandler.postDelayed(mUpdateRunable, mSampleGapTime);
			}
		}
	}

	public interface RecordListener {
		public void onRecordStateChanged(int oldState, int newState);

		public void onRecordMicStatusUpdate(int micStatus);
	}

	public interface AmrNameGenerator {
		public String generateName(long when);
	}

	public static class DefaultAmrNameGenerator implements AmrNameGenerator {
		/**
		 * Shared formatter with second resolution, so two names made in the same second are equal.
		 */
		private static SimpleDateFormat df = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss", Locale.CHINESE);

		@Override
		public String generateName(long when) {
			Date date = new Date(when);
			return df.format(date);
		}
	}
	/**
	 * Walks frames from offset 6: bits 3 to 6 of each header byte pick a size from packedSize, and
	 * the position moves by that size plus the header byte. For example, header 0x3C gives index 7
	 * and a step of 32. Each frame adds 20 to the result.
	 */
	public static long getAmrDuration(File file) throws IOException 
	{ 
		long duration = -1; 
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0,0 }; 
		RandomAccessFile randomAccessFile = null; 
		try { 
			randomAccessFile = new RandomAccessFile(file, "rw"); 
			long length = file.length();//文件的长度
			int pos = 6;//设置初始位置 
			int frameCount = 0;//初始帧数 
			int packedPos = -1; 
			byte[] datas = new byte[1]; //初始数据值 
			while (pos <= length) { 
				randomAccessFile.seek(pos); 
				if (randomAccessFile.read(datas, 0, 1) != 1) { 
					// Reached when the position lands exactly on the file length; (length - 6) /
					// 650 then replaces the starting -1 before the frame total is added. If the
					// position steps past the end instead, the -1 is kept.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break; 
				} 
				packedPos = (datas[0] >> 3) & 0x0F; 
				pos += packedSize[packedPos] + 1; 
				frameCount++; 
			} 
			duration += frameCount * 20; //帧数*20 
		} finally { 
			if (randomAccessFile != null) { 
				randomAccessFile.close(); 
			} 
		} 
		return duration; 
	} 
}
