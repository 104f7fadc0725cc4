// Stand-in for xUtils 2's OnTouch: ViewUtils.inject makes a touch on each view id call the method
// (View, MotionEvent), whose boolean result tells whether the touch was consumed.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnTouch {
	int[] value();
}
