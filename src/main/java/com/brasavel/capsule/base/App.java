package com.brasavel.capsule.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.DbUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.utils.AES;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: server addresses from the setting server_address, the shared stores (Hawk,
 * the DbUtils database, the signed-in user), the request header values and the live activities.
 */
public class App extends Application {

    /** API base, "http://host:port/". */
    public static String REAL_API_HOST;
    /** Host put before relative avatar paths, "http://host:port". */
    public static String IMAGE_HOST;
    /** Upload address of chat files. */
    public static String FILE_HOST;

    public static final String GoogeleMarketURL = "market://details?id=com.wherecom.ika";

    public static Context appContext;
    /** Set while an update is being fetched; update checks are ignored meanwhile. */
    public static boolean isDownload;
    /** "0" or the download address of a newer version. */
    public static String isHasVersion = "0";

    private static final String DB_NAME = "capsule_data.db";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String LOGIN_ACTIVITY = "com.brasavel.capsule.ui.launch.LoginActivity";
    private static final String MAIN_ACTIVITY = "com.brasavel.capsule.ui.MainActivity";

    private static DbUtils dataBase;
    private static User user;
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static String version, authorization, lang, timezone;
    private static long chatHolderId = -1;
    private static boolean isVideoing, inVideoCalls, inVoiceCalls;
    private static final Map<Long, Long> lastCallTimes = new HashMap<Long, Long>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        String address = getString(R.string.server_address);
        REAL_API_HOST = "http://" + address + "/";
        IMAGE_HOST = "http://" + address;
        FILE_HOST = REAL_API_HOST + "upload";
        Hawk.init(this).build();
        BaseApi.init(this);
        user = null;
        activities.clear();
        dataBase = DbUtils.create(this, DB_NAME);
        DBAdapter.convertOldDbToDbUtils(this);
    }

    public static synchronized DbUtils getDataBase(Context context) {
        if (dataBase == null) {
            dataBase = DbUtils.create(context.getApplicationContext(), DB_NAME);
        }
        return dataBase;
    }

    /**
     * The signed-in user, or null. It is kept in Hawk "user_data" as AES-encrypted JSON, the form
     * DBAdapter also writes.
     */
    public static User getUser(Context context) {
        if (user == null) {
            String data = Hawk.get(Extras.KEY_USER_DATA, null);
            if (data != null) {
                String json = new AES(context).decrypt(data);
                if (json != null) {
                    user = JsonUtil.toBean(json, User.class);
                }
            }
        }
        return user;
    }

    /** Stores the user; null signs out. */
    public static void setUser(Context context, User newUser) {
        user = newUser;
        if (newUser == null) {
            Hawk.delete(Extras.KEY_USER_DATA);
        } else {
            Hawk.put(Extras.KEY_USER_DATA, new AES(context).encrypt(JsonUtil.toJson(newUser)));
        }
    }

    /** Opens the home screen afresh and closes the caller. */
    public static void startMain(Activity activity) {
        startMain(activity, null);
    }

    public static void startMain(Activity activity, Bundle extras) {
        Intent intent = new Intent().setClassName(activity, MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /** Ends the session (user, token, the account's data) and returns to the login screen. */
    public static void exitToLogin(Activity activity) {
        setUser(activity, null);
        Hawk.delete(KEY_ACCESS_TOKEN);
        DBAdapter.delAllData(activity);
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY);
        intent.putExtra(Extras.EXTRA_LOGOUT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
        activity.finish();
    }

    public static void onActivityCreate(Activity activity) {
        activities.add(activity);
    }

    public static void onActivityDestory(Activity activity) {
        activities.remove(activity);
    }

    /** The newest live activity of that class, or null. */
    public static Activity getActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static void setHttpData(String version, String authorization, String lang, String timezone) {
        App.version = version;
        App.authorization = authorization;
        App.lang = lang;
        App.timezone = timezone;
    }

    public static String getVersion() {
        return version;
    }

    public static String getAuthorization() {
        return authorization;
    }

    public static String getLang() {
        return lang;
    }

    public static String getTimezone() {
        return timezone;
    }

    /** Remembers the kind of account last used (1 phone, 2 e-mail) when save is set. */
    public static void updateType(Context context, int type, boolean save) {
        if (save) {
            Hawk.put(KEY_ACCOUNT_TYPE, type);
        }
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /** The app's own folder on external storage (internal files when there is none), no "/" at the end. */
    public static String getAppSDDir() {
        String dir = CommonUtils.getDir(appContext);
        return dir.substring(0, dir.length() - 1);
    }

    /** 1 = Google map, the only map view the app has. */
    public static int getMapType(Context context) {
        return 1;
    }

    public static long getChatHolderId() {
        return chatHolderId;
    }

    public static void setChatHolderId(long holderId) {
        chatHolderId = holderId;
    }

    public static void setIsVideoing(boolean videoing) {
        isVideoing = videoing;
    }

    public static void inVideoCalls(boolean inCall) {
        inVideoCalls = inCall;
    }

    public static void inVoiceCalls(boolean inCall) {
        inVoiceCalls = inCall;
    }

    /** Time in ms of the last call with the holder, 0 when none. */
    public static long getLastCallTime(long holderId) {
        Long time = lastCallTimes.get(holderId);
        return time == null ? 0 : time;
    }

    public static void AddLastCallTime(long holderId, long timeMs) {
        lastCallTimes.put(holderId, timeMs);
    }
}
