// Stand-in for Umeng's MobclickAgent: an analytics service is not rebuilt, so page resume and pause
// are not reported anywhere; both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
