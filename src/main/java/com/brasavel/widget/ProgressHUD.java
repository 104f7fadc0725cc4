/*
 * One HUD dialog per screen that shows either a spinner with a message, or a success or failure
 * icon that closes itself after two seconds. Every static entry point goes through createHud,
 * which keeps one instance per activity in the decor view's tag, using the parent activity if
 * there is one. For any other context it keeps one instance per context class in a static map,
 * with the window typed as a system alert. Each show first dismisses the current state and cancels
 * any pending auto-close, so a newer call replaces an older one. The instance is itself the
 * Runnable posted for the delayed close.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wherecom.ika.R;

import java.util.HashMap;

public class ProgressHUD extends Dialog implements Runnable {

	/**
	 * Keyed by the context's class name, so two contexts of the same class share one HUD, and
	 * entries are never removed.
	 */
	private static HashMap<String, ProgressHUD> dialogMap;
	/**
	 * Built on first use with new Handler(), which binds to the calling thread's looper. That
	 * first call therefore has to come from a thread that has one.
	 */
	private static Handler mHandler;
	private static final int DISMISS_DELAY = 2000;
	private ImageView iconImg;
	private TextView msgTv;
	private ProgressBar progress;
	private OnProgressDismissListener listener;

	private ProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(
						android.R.color.transparent)));
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.dialog_hud);
		iconImg = (ImageView) findViewById(R.id.DialogHud_Icon);
		msgTv = (TextView) findViewById(R.id.DialogHud_Msg);
		progress = (ProgressBar) findViewById(R.id.DialogHud_Progress);
	}

	private synchronized static HashMap<String, ProgressHUD> getDialogMap() {
		if (dialogMap == null) {
			dialogMap = new HashMap<String, ProgressHUD>();
		}
		return dialogMap;
	}

	private synchronized static Handler getHandler() {
		if (mHandler == null)
			mHandler = new Handler();
		return mHandler;
	}

	public static ProgressHUD createHud(Context context) {
		if (context == null) {
			return null;
		}
		ProgressHUD progressHUD = null;
		if (context instanceof Activity) {
			// An embedded activity hands over to its parent, whose window then holds the shared
			// HUD.
			if (((Activity) context).getParent() != null) {
				context = ((Activity) context).getParent();
			}
			Window window = ((Activity) context).getWindow();
			if (window == null) {
				return null;
			}
			Object object = window.getDecorView().getTag();
			if (object != null && object instanceof ProgressHUD) {
				progressHUD = (ProgressHUD) object;
			} else {
				progressHUD = new ProgressHUD(context);
				window.getDecorView().setTag(progressHUD);
			}
		} else {
			progressHUD = getDialogMap().get(context.getClass().getName());
			if (progressHUD == null) {
				progressHUD = new ProgressHUD(context);
				// Without an activity window, the dialog is given a system alert window type.
				// Android allows that type only with the system alert window permission.
				progressHUD.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				getDialogMap().put(context.getClass().getName(), progressHUD);
			}
		}
		return progressHUD;
	}

	@Override
	public void run() {
		iconImg.clearAnimation();
		if (listener != null) {
			listener.onProgressDismiss(this);
			listener = null;
		}
		getHandler().removeCallbacks(this);
		if (isShowing())
			dismiss();
	}

	public static void showProgress(Context context, int msgId) {
		if (context == null) {
			return;
		}
		// The string resource is resolved only after the null check, since getString needs the
		// context.
		showProgress(context, context.getString(msgId));
	}

	public static void showProgress(Context context, String msg) {
		showProgress(context, msg, true);
	}

	public static void showProgress(Context context, int resid,
			boolean cancelable) {
		if (context == null) {
			return;
		}
		showProgress(context, context.getString(resid), cancelable);
	}

	public static void showProgress(Context context, String msg,
			boolean cancelable) {

		ProgressHUD progressHUD = createHud(context);
		if (progressHUD == null) {
			return;
		}
		// One flag controls both the back key and touches outside the dialog.
		progressHUD.setCancelable(cancelable);
		progressHUD.setCanceledOnTouchOutside(cancelable);
		getHandler().removeCallbacks(progressHUD);
		if (progressHUD.isShowing()) {
			progressHUD.dismiss();
		}
		// Checked after the dismiss, so a finishing activity still has its HUD closed but gets no
		// new one shown.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		progressHUD.msgTv.setText(msg);
		progressHUD.progress.setVisibility(View.VISIBLE);
		progressHUD.iconImg.setVisibility(View.GONE);
		progressHUD.show();
	}

	public static void dismissProgress(Context context, boolean success, int msgid) {
		dismissProgress(context, success, context.getString(msgid));
	}

	public static void dismissProgress(Context context, boolean success,
			int msgid, OnProgressDismissListener listener) {
		dismissProgress(context, success, context.getString(msgid), listener);
	}

	/**
	 * Closes immediately without showing a result, and any stored listener is not called.
	 */
	public static void dismissProgress(Context context) {

		ProgressHUD progressHUD = createHud(context);
		if (progressHUD == null) {
			return;
		}
		getHandler().removeCallbacks(progressHUD);
		if (progressHUD.isShowing()) {
			progressHUD.dismiss();
		}
	}

	public static void dismissProgress(Context context, boolean success,
			String msg) {
		dismissProgress(context, success, msg, null);
	}

	public static void dismissProgress(Context context, boolean success,
			String msg, OnProgressDismissListener listener) {

		ProgressHUD progressHUD = createHud(context);
		if (progressHUD == null) {
			return;
		}
		getHandler().removeCallbacks(progressHUD);
		if (progressHUD.isShowing()) {
			progressHUD.dismiss();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		progressHUD.msgTv.setText(msg);
		progressHUD.progress.setVisibility(View.GONE);
		progressHUD.iconImg.setVisibility(View.VISIBLE);
		progressHUD.iconImg
				.setImageResource(success ? R.drawable.icon_success
						: R.drawable.icon_failure);
		// Replaces any earlier listener, which then never fires.
		progressHUD.listener = listener;
		progressHUD.show();
		// For example, a result shown at 0 ms closes at 2000 ms, unless a show or dismiss call for
		// the same HUD removes the callback first.
		getHandler().postDelayed(progressHUD, DISMISS_DELAY);
	}

	public static boolean isShowing(Context context) {

		// Goes through createHud, so asking about a context that has no HUD yet creates one, and
		// that new HUD reports not showing.
		ProgressHUD progressHUD = createHud(context);
		if (progressHUD != null) {
			return progressHUD.isShowing();
		}
		return false;
	}

	public static void setCanceledOnTouchOutside(Context context,
			boolean cencelable) {

		ProgressHUD progressHUD = createHud(context);
		if (progressHUD != null) {
			progressHUD.setCanceledOnTouchOutside(cencelable);
		}
	}

	public interface OnProgressDismissListener {
		void onProgressDismiss(ProgressHUD progressHUD);
	}

}
