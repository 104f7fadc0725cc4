package com.brasavel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.format.DateUtils;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens: sizes, dates, the app's version and folders, accounts.
 */
public class CommonUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String time2Date(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /** "yyyy-MM-dd" of the date. */
    public static String getNowDateYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** A time for display: "HH:mm" today, else "yyyy-MM-dd HH:mm". */
    public static String formatDate(Context context, long ms) {
        return time2Date(ms, DateUtils.isToday(ms) ? "HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** Shows a "yyyy-MM-dd HH:mm:ss" time as formatDate does; other text as it is. */
    public static void setTextView(TextView textView, String date, Context context) {
        try {
            textView.setText(formatDate(context,
                    new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(date).getTime()));
        } catch (ParseException | NullPointerException e) {
            textView.setText(date);
        }
    }

    /** Days from the "yyyy-MM-dd" date to today: 0 today, 1 yesterday; -1 when unreadable. */
    public static long getDay(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return Math.round((today.getTimeInMillis() - day.getTime()) / (double) DateUtils.DAY_IN_MILLIS);
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static int getVersion(Context context) {
        return getVersionCode(context);
    }

    /** Whether the package is installed. */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The id of the resource named prefix + n, e.g. ("welPageTitle", "string", 1). */
    public static int getRecourseId(Context context, String prefix, String type, int n) {
        return context.getResources().getIdentifier(prefix + n, type, context.getPackageName());
    }

    /** The account in the server's form: "@" becomes "$". */
    public static String respaceAtoJ(String account) {
        return account == null ? null : account.replace("@", "$");
    }

    /** The account as shown: "$" becomes "@". */
    public static String respaceJtoA(String account) {
        return account == null ? null : account.replace("$", "@");
    }

    public static boolean imageUrlIsNull(String url) {
        return url == null || url.trim().length() == 0 || "null".equalsIgnoreCase(url.trim());
    }

    /** The entries of a JSON object; empty when the text is not one. */
    public static Map<String, Object> getMapForJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }

    /** True when the ringer is silent or on vibrate. */
    public static boolean isPhoneMute(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** The app's folder on external storage (internal files when there is none), ending with "/". */
    public static String getDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
