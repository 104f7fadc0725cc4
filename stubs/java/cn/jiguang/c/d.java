// Stand-in for JPush's JCore logger cn.jiguang.c.d: tag and message to the Android log (c debug, e info, g warning).
package cn.jiguang.c;

import android.util.Log;

public class d {

	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void g(String tag, String msg) {
		Log.w(tag, msg);
	}
}
