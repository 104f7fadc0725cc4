// Stand-in for Google Play services' PendingResult: a call's result, worked out on the caller's thread when awaited,
// or off the main thread and handed to a callback on it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

	private final Callable<R> call;

	public PendingResult(Callable<R> call) {
		this.call = call;
	}

	public R await(long time, TimeUnit unit) {
		try {
			return call.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final R result = await(0, TimeUnit.SECONDS);
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}
}
