package com.brasavel.capsule.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.List;

/** Test helper of the settings tests: the holders as the home screen leaves them, a second account, a HUD's end. */
public final class Holders {

	private Holders() {
	}

	/** Loads the signed-in user's holders into the local DB as the home screen does and selects holderId. */
	@SuppressWarnings("unchecked")
	public static HolderBean load(long holderId) {
		long memberId = App.getUser(App.appContext).getId();
		List<HolderBean> list = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb, memberId, "2000-01-01 00:00:00")).getObject();
		DBAdapter.deleteAllHolder(App.appContext);
		DBAdapter.saveHolders(App.appContext, list);
		HolderBean holder = DBAdapter.getHolderById(App.appContext, holderId);
		DBAdapter.setCurrentHolder(App.appContext, holder);
		return holder;
	}

	/** Signs in as a registered account (from Session.register) the way Session.signIn does. */
	public static User signInAs(String email) {
		String account = email.replace('@', '$');
		ReturnBean<?> token = Session.call(cb -> SWHttpApi.oauth2TokenLogin(cb, "wherecom_ika", "", account, Session.PASSWORD, "android-1.0", "en-US", "GMT", 0));
		Hawk.put("access_token", "Bearer " + token.getObject());
		App.setHttpData("android-1.0", "Bearer " + token.getObject(), "en-US", "GMT");
		User user = (User) Session.call(cb -> SWHttpApi.login(cb, account, Session.PASSWORD)).getObject();
		App.setUser(App.appContext, user);
		return user;
	}

	/** Waits until the activity finishes, letting the clock run for HUDs that finish it when they close. */
	public static void awaitFinish(Activity activity) {
		Session.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return activity.isFinishing();
		});
	}
}
