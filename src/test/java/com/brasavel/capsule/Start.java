package com.brasavel.capsule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.server.StandInServer;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app here, where Robolectric is its host: the stand-in server, then the launcher activity of the
 * manifest with the real App; each screen's texts are printed and its window written as a PNG to target/.
 * With -Dstart.signIn=true an account with a watch is made on the stand-in first, and the start signs in with it
 * and goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private int shown;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		String account = null;
		if (Boolean.getBoolean("start.signIn")) {
			User user = Session.signIn();
			Session.bindWatch("Tom");
			account = user.getMobile().replace('$', '@');
			App.setUser(App.appContext, null);
			Hawk.delete("access_token");
			System.out.println("account on the stand-in: " + account + " / " + Session.PASSWORD);
		}
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 0);
		screen = next(screen, Duration.ofSeconds(3));
		if (screen.findViewById(R.id.welcom_guide_pager) != null) {
			((ViewPager) screen.findViewById(R.id.welcom_guide_pager)).setCurrentItem(4, false);
			idle(Duration.ofMillis(500));
			show(screen);
			clickVisible(screen.getWindow().getDecorView(), R.id.btn_start);
			screen = next(screen, Duration.ZERO);
		}
		if (account != null) {
			((EditText) screen.findViewById(R.id.login_account)).setText(account);
			((EditText) screen.findViewById(R.id.login_password)).setText(Session.PASSWORD);
			screen.findViewById(R.id.login_btn).performClick();
			Activity login = screen;
			Session.await(() -> shadowOf(login).peekNextStartedActivity() != null);
			open(shadowOf(login).getNextStartedActivity(), 3000);
		}
	}

	/** The activity the screen started (after the given time), opened and shown; the screen itself when none. */
	private Activity next(Activity screen, Duration after) throws Exception {
		idle(after);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		if (intent == null) {
			show(screen);
			return screen;
		}
		return open(intent, 0);
	}

	/** Opens the activity of the intent and shows it once its first answers had the given milliseconds to arrive. */
	private Activity open(Intent intent, long settle) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		long end = System.currentTimeMillis() + settle;
		Session.await(() -> System.currentTimeMillis() >= end);
		show(screen);
		return screen;
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static boolean clickVisible(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickVisible(((ViewGroup) view).getChildAt(i), id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Prints the texts on the screen and writes its window as a PNG. */
	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   [" + png.getPath() + "]");
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
