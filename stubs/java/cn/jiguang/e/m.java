// Stand-in for JPush's JCore task cn.jiguang.e.m that cn/jiguang/e/l.java starts: wakes the other apps' push services.
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.c.d;

import java.util.List;

/**
 * Started by {@link l#a(Context, long)} on its own thread: wakes the push services of the other apps that
 * {@code l.access$3800} finds, by starting each of them.
 */
final class m implements Runnable {

	private final Context context;

	m(Context context, long appkey) {
		this.context = context;
	}

	@Override
	public void run() {
		List<?> components = l.access$3800(context);
		if (components == null) {
			return;
		}
		for (Object component : components) {
			Intent intent = new Intent();
			intent.setComponent((ComponentName) component);
			try {
				context.startService(intent);
			} catch (Exception e) {
				d.g(l.STRINGS[2], String.valueOf(e));
			}
		}
	}
}
