// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields with the activity's views and makes
// clicks and touches on the views named by @OnClick / @OnTouch call the annotated methods. Fields
// and methods of the activity's own superclasses are handled too, private ones included.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					try {
						field.setAccessible(true);
						field.set(activity, activity.findViewById(viewInject.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				if (method.isBridge()) {
					continue;
				}
				method.setAccessible(true);
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = activity.findViewById(id);
						if (view != null) {
							view.setOnClickListener(v -> call(method, activity, v));
						}
					}
				}
				OnTouch onTouch = method.getAnnotation(OnTouch.class);
				if (onTouch != null) {
					for (int id : onTouch.value()) {
						View view = activity.findViewById(id);
						if (view != null) {
							view.setOnTouchListener((v, event) -> (Boolean) call(method, activity, v, event));
						}
					}
				}
			}
		}
	}

	private static Object call(Method method, Object handler, Object... args) {
		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
