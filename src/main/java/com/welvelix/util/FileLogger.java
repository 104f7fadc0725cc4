/*
 * Sends log messages to logcat and also appends them to a UTF-8 text file on external storage,
 * with a separate minimum level for each destination. Each level method returns early when neither
 * threshold admits the message, then builds a tag from the first stack frame outside this class
 * and passes the text to Log and to logFile. The file writer is opened once on first use and then
 * reused, so a path or name set by init only applies if init runs before the first file write.
 * recordCrashToFile works separately, appending a report with the package version, device Build
 * fields and a stack trace to its own crash file.
 */
package com.welvelix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/***
 * 1.有时候调试和测试出来的日志，有些定位出来的问题必须要记录下来，该工具类就是如输出到文件.需要外部添加读写SDCARD的权限
 * 2.使用输出内容前, 先调用此init
 */
public final class FileLogger {

	/**
	 * When not empty, this is put in front of every tag, followed by a colon.
	 */
	public static String customTagPrefix = "";
	/**
	 * Minimum level sent to logcat. The Log constants run from VERBOSE 2 up to ASSERT 7, and a
	 * message passes when this value is at most the message's level.
	 */
	public static int logLevel = Log.VERBOSE ;
	/**
	 * Minimum level written to the file. The default, ASSERT, is above every level this class
	 * writes, so nothing reaches the file until init lowers it.
	 */
	public static int fileLogLevel = Log.ASSERT ;

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(  
            "yyyy-MM-dd HH:mm:ss:SSS ", Locale.CHINESE ) ;  
      
    /**
     * Created by the first successful createPrinter call; after that it is never closed or
     * replaced.
     */
    private static PrintWriter mPrintWriter = null ;  
    /**
     * The directory ends with a slash because it is joined directly to logFileName.
     */
    private static String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Log/";  
    private static String logFileName = "filelog.txt" ;
    /**
     * Changes only the file name and keeps the default directory. For example, package
     * com.example.app gives com_example_app.txt.
     */
    public static void init( Context context , int logLevel , int fileLogLevel)
    {
        logFileName =  context.getApplicationInfo()
                .packageName.replace(".", "_") + ".txt" ;
        FileLogger.logLevel = logLevel;
        FileLogger.fileLogLevel = fileLogLevel;
    }  
    public static void init(String logFile , int logLevel , int fileLogLevel)  
    {  
    	 // For /sdcard/Log/app.txt, the directory is /sdcard/Log/ and the name is app.txt. With no
    	 // slash, pos is -1, so the directory becomes empty and the whole string is the file name.
    	 int pos = logFile.lastIndexOf("/") ;  
         // 目录保留末尾的分隔符, 以便与文件名直接拼接
         logFilePath = logFile.substring(0, pos+1) ;  
         logFileName = logFile.substring(pos+1) ;
         FileLogger.logLevel = logLevel;
         FileLogger.fileLogLevel = fileLogLevel;
    }
	public static void d(String content) {
		// Returning here skips the stack walk when neither destination accepts DEBUG. For example,
		// with logLevel INFO and fileLogLevel WARN: d returns here, i goes to logcat only, and w
		// goes to both.
		if (logLevel > Log.DEBUG && fileLogLevel > Log.DEBUG )
			return;

		// Walking the stack is the costly step, so it runs only after the level check.
		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.DEBUG)
			Log.d(tag, content);

		if (fileLogLevel <= Log.DEBUG)
			logFile(Log.DEBUG, tag,content);
	}

	public static void d(String content, Throwable tr) {
		if (logLevel > Log.DEBUG && fileLogLevel > Log.DEBUG )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.DEBUG)
			Log.d(tag, content, tr);

		if (fileLogLevel <= Log.DEBUG)
			logFile(Log.DEBUG, tag,content, tr);
	}

	public static void e(String content) {
		if (logLevel > Log.ERROR && fileLogLevel > Log.ERROR )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.ERROR)
			Log.e(tag, content);

		if (fileLogLevel <= Log.ERROR)
			logFile(Log.ERROR, tag,content);

	}

	public static void e(String content, Throwable tr) {
		if (logLevel > Log.ERROR && fileLogLevel > Log.ERROR )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.ERROR)
			Log.e(tag, content, tr);

		if (fileLogLevel <= Log.ERROR)
			logFile(Log.ERROR, tag,content, tr);
	}

	public static void i(String content) {
		if (logLevel > Log.INFO && fileLogLevel > Log.INFO )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.INFO)
			Log.i(tag, content);

		if (fileLogLevel <= Log.INFO)
			logFile(Log.INFO, tag,content);

	}

	public static void i(String content, Throwable tr) {
		if (logLevel > Log.INFO && fileLogLevel > Log.INFO )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.INFO)
			Log.i(tag, content, tr);

		if (fileLogLevel <= Log.INFO)
			logFile(Log.INFO, tag,content, tr);
	}

	public static void v(String content) {
		if (logLevel > Log.VERBOSE && fileLogLevel > Log.VERBOSE )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.VERBOSE)
			Log.v(tag, content);

		if (fileLogLevel <= Log.VERBOSE)
			logFile(Log.VERBOSE, tag,content);

	}

	public static void v(String content, Throwable tr) {
		if (logLevel > Log.VERBOSE && fileLogLevel > Log.VERBOSE )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.VERBOSE)
			Log.v(tag, content, tr);

		if (fileLogLevel <= Log.VERBOSE)
			logFile(Log.VERBOSE, tag,content, tr);
	}

	public static void w(String content) {
		if (logLevel > Log.WARN && fileLogLevel > Log.WARN )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.WARN)
			Log.d(tag, content);

		if (fileLogLevel <= Log.WARN)
			logFile(Log.WARN, tag,content);
	}

	public static void w(String content, Throwable tr) {
		if (logLevel > Log.WARN && fileLogLevel > Log.WARN )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.WARN)
			Log.d(tag, content, tr);

		if (fileLogLevel <= Log.WARN)
			logFile(Log.WARN, tag,content, tr);
	}

	/**
	 * Logs only the throwable; the file entry has an empty message followed by its stack trace.
	 */
	public static void w(Throwable tr) {
		if (logLevel > Log.WARN && fileLogLevel > Log.WARN )
			return;

		StackTraceElement caller = getCallerStackTraceElement();
		String tag = generateTag(caller);

		if (logLevel <= Log.WARN)
			Log.w(tag, tr);

		if (fileLogLevel <= Log.WARN)
			logFile(Log.WARN, tag, tr);
	}
	/** 
     * 创建打印器
     * @return 返回一个句柄，用于之后的trace操作 
     */  
    private static PrintWriter createPrinter()  
    {  
        // If opening fails, mPrintWriter stays null and the next call tries again. Once it
        // succeeds, later calls reuse it even if init has changed the path since.
        if (mPrintWriter == null) {  
            try {  
                File destDir = new File(logFilePath);  
                if (!destDir.exists()){  
                    destDir.mkdirs() ;  
                }  
                 
                File out = new File(logFilePath+logFileName);  
                if (!out.exists()) {  
                    // If the file cannot be created, no writer is made and logFile drops the
                    // entry.
                    if (!out.createNewFile()) {  
                        return null;  
                    }  
                }  
                // Append mode keeps lines from earlier runs.
                OutputStreamWriter outstream = new OutputStreamWriter(  
                        new FileOutputStream(out, true) ,  
                        "UTF-8" ) ;  
                // The writer is created with autoFlush true, and logFile also flushes after each
                // entry, so the file stays current if the process dies.
                mPrintWriter = new PrintWriter(outstream, true);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        return mPrintWriter;  
    }  
	private static void logFile(int logLevelCond , String tag,String content){
		logFile(logLevelCond, tag, content, null) ;
	}
	private static void logFile(int logLevelCond , String tag,Throwable tr){
		logFile(logLevelCond, tag, "", tr) ;
	}
	/**
	 * Each entry is the timestamp, a level word, a space, the tag, two spaces and the content,
	 * then a newline. For an INFO call with tag T and content hello, the text after the timestamp
	 * is "info: T  hello". The stack trace of tr, when given, follows on its own lines.
	 */
	private static void logFile(int logLevelCond ,String tag,String content ,Throwable tr){
			
            StringBuilder sb = new StringBuilder() ;  
            sb.append(DATE_FORMAT.format(Calendar.getInstance().getTime())) ;  
              
            switch(logLevelCond){  
            case Log.VERBOSE:  
                sb.append("verbose:") ;  
                break ;  
            case Log.DEBUG:  
                sb.append("debug:") ;  
                break ;  
            case Log.INFO:  
                sb.append("info:") ;  
                break ;  
            case Log.WARN:  
                sb.append("warn:") ;  
                break ;  
            case Log.ERROR:  
                sb.append("error:") ;  
                break ;  
            // Levels outside VERBOSE to ERROR, such as ASSERT, are labelled unkown.
            default:  
            	sb.append("unkown:") ;  
            }  
            sb.append(" "+tag+"  "+content+"\n");
            // A null writer means the file could not be opened, and the entry is silently dropped.
            PrintWriter out = createPrinter() ;  
            if (out != null) {  
                out.write(sb.toString()) ;  
                if(tr != null)  
                    tr.printStackTrace(out) ;  
                out.flush() ;  
            }  
		}

	/**
	 * 反回调用堆栈信息
	 * @return
	 */
	public static StackTraceElement getCallerStackTraceElement() {
		// The caller is the first frame after FileLogger's own frames; the VM frames before them
		// differ (Android has one more than a desktop JVM).
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// This method is itself a FileLogger frame, so the first loop always finds one. The second
		// loop then skips every consecutive FileLogger frame, including the level method and any
		// overloads it called, which leaves the caller's frame.
		int i = 0;
		while (!FileLogger.class.getName().equals(stack[i].getClassName()))
			i++;
		while (FileLogger.class.getName().equals(stack[i].getClassName()))
			i++;
		return stack[i];
	}

	/**
	 * 根据调用堆栈信息生成打印标签
	 * @param caller
	 * @return
	 */
	public static String generateTag(StackTraceElement caller) {
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(),
				caller.getLineNumber());
		if (!TextUtils.isEmpty(customTagPrefix)) {
			tag = customTagPrefix + ":" + tag;
		}

		return tag;
	}


    /**
     * The report is built first and written afterwards. If reading the package info throws, the
     * buffer stays empty and an empty report is still appended.
     */
    public static void recordCrashToFile( Context context , Throwable ex )
    {
        String pName = context.getApplicationContext().getPackageName() ;

        String versionName = "" ;
        String versionCode = "" ;
        String mobileInfo = "" ;
        String stacktrace = "" ;
        StringBuffer sb = new StringBuffer() ;
        // 获取软件版本号
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName== null?"null":pi.versionName;
            versionCode = pi.versionCode+"";
            mobileInfo = getMobileInfo();
            stacktrace = getErrorInfo(ex);
            // Cuts the stack trace to its first 3000 characters, which limits the size of each
            // report.
            if(stacktrace.length()>3000){
                stacktrace = stacktrace.substring(0, 3000);
            }
            sb.append("---------START-----------" ) ;
            sb.append(new java.util.Date().toString());
            sb.append( "-------------\r\n" ) ;
            sb.append("\r\n");

            sb.append("versioninfo:") ;
            sb.append(versionName + "/" + versionCode ) ;
            sb.append("\r\n") ;

            sb.append("mobileInfo:") ;
            sb.append(mobileInfo) ;
            sb.append("\r\n") ;

            sb.append("errorinfo:") ;
            sb.append(stacktrace) ;
            sb.append("\r\n") ;

            sb.append("---------END  -----------" ) ;
            sb.append(new java.util.Date().toString() ) ;
            sb.append( "---------------------\r\n" ) ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        PrintWriter pw = null ;
        FileWriter writer = null ;
        String logPath ;
        // One crash file per package goes under Log/Crash on external storage, for example
        // com_example_app_crashlog.txt. It is separate from the file used by the level methods.
        String logFile = context.getPackageName().replace(".", "_") + "_crashlog.txt" ;
        try{
            logPath = "" ;
            if(Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED))  //判断sd卡是否存在
            {
                String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath()  +"/Log/Crash/";
                File dir = new File( sdCardDir ) ;
                if( !dir.exists() )
                {
                    dir.mkdirs() ;
                }
                logPath = sdCardDir  +logFile ;
            }
            // When external storage is not mounted, logPath still holds the empty literal assigned
            // above and nothing is written.
            if( logPath == "" ) {
                return ;
            }

            File file = new File(logPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps earlier reports in the same file.
            writer = new FileWriter( file , true) ;
            pw = new PrintWriter( writer ) ;
            pw.print(sb.toString()) ;
            pw.close();
            writer.close();
        }catch (Exception e) {
            if(pw != null) pw.close() ;
            try{
                if(writer != null) writer.close() ;
            }catch(IOException e1){

            }
        }


    }

    /**
     * Captures the full printStackTrace output, including any cause chain, as one string.
     */
    private static String getErrorInfo(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }
    private static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        // 通过反射获取系统的硬件信息
        try {
            // Collects every declared field of Build as name=value lines. field.get(null) reads
            // static values, and any exception, such as a null value reaching toString, ends the
            // loop while keeping the lines gathered so far.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                // 暴力反射 ,获取私有的信息
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                sb.append(name);
                sb.append("=");
                sb.append(value);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
