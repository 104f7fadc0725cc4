/*
 * Finds other installed packages that answer the push service action and pass a package check, and
 * starts background work for an app key. access$3800 queries services for the action
 * JCoreInterface.a_3 and filters each one by its name, export and enable flags. It then excludes
 * the package named by cn.jiguang.b.a_2.c_2 and calls isLegalPackage. Log tags and message texts
 * come from STRINGS, which the static initializer builds once at class load by passing each entry
 * through decode.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class l {

	/**
	 * Collects the exported, enabled services of other packages that answer the push service action
	 * and pass the package check.
	 * @return the matching components, or null if the context is null or no service answers
	 */
	static List access$3800(Context context) {
		d.c(STRINGS[2], STRINGS[3]);
		if (context == null) {
			d.g(STRINGS[2], STRINGS[1]);
			return null;
		}
		List<ComponentName> components = new ArrayList<>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(JCoreInterface.a_3);
		// Flags 0 asks for no extra resolve data; a null or empty result returns null, but a list
		// where every service is filtered out returns an empty list, so callers must handle both.
		List<ResolveInfo> ris = pm.queryIntentServices(intent, 0);
		if (ris == null || ris.size() == 0) {
			return null;
		}
		for (int i = 0; i < ris.size(); i++) {
			ServiceInfo si = ris.get(i).serviceInfo;
			String name = si.name;
			String pkgName = si.packageName;
			// isLegalPackage comes last, so its package manager lookups run only for services that
			// already pass the cheaper field checks, because && short-circuits.
			if (name != null && pkgName != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pkgName)
					&& si.exported && si.enabled && !cn.jiguang.b.a_2.c_2.equals(pkgName)
					&& isLegalPackage(pm, pkgName)) {
				d.c(STRINGS[2], new StringBuilder(STRINGS[0]).append(pkgName).append("").append(name).append("").toString());
				components.add(new ComponentName(pkgName, name));
			}
		}
		return components;
	}

	/**
	 * Runs m on a new thread and returns at once; an OutOfMemoryError while creating the thread is
	 * logged and swallowed, so the caller gets no sign that the work did not start.
	 */
	public static void a(final Context context, final long appkey){
		try{
			d.c(STRINGS[2], STRINGS[15]);
			new Thread(new m(context, appkey)).start();
		}catch(OutOfMemoryError e){
			d.g(STRINGS[2], STRINGS[14]);
		}
	}

	/**
	 * Checks whether the package holds the permission, carries a 24 character meta-data value
	 * and declares the required service.
	 */
	private static boolean isLegalPackage(PackageManager pm, String pkgName){
		// Starts true and is cleared on each failing path, so the result is true only when every
		// check in the try block passes.
		boolean checkedOver = true;
		if(pm == null || TextUtils.isEmpty(pkgName)){
			d.c(STRINGS[2], STRINGS[10]);
			return false;
		}
		try {
			// The permission name is the package name followed by a fixed suffix from STRINGS, and
			// the package itself is asked whether it holds it.
			int permission = pm.checkPermission(pkgName + STRINGS[6], pkgName);
			ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData != null){
				String verName = appInfo.metaData.getString(STRINGS[9]);
				Intent intent = new Intent();
				// An explicit class lookup inside that package; an empty result means the package
				// declares no such service.
				intent.setClassName(pkgName, STRINGS[7]);
				List<ResolveInfo> ris = pm.queryIntentServices(intent, 0);
				d.e(STRINGS[2], new StringBuilder(STRINGS[12]).append(permission)
						.append(STRINGS[8]).append(verName).append(STRINGS[13])
						.append(ris == null ? (Object) STRINGS[4] : Integer.valueOf(ris.size())).toString());
				// Example: a meta-data value of exactly 24 characters passes, while one of 23 or
				// 25 characters fails.
				if(permission != PackageManager.PERMISSION_GRANTED
						|| ris == null || ris.size() == 0
						|| TextUtils.isEmpty(verName)
						|| verName.length() != 24){
					checkedOver = false;
				}
			}else{
				checkedOver = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			d.g(STRINGS[2], new StringBuilder(STRINGS[5]).append(pkgName).toString());
			checkedOver = false;
		} catch (Exception e) {
			d.g(STRINGS[2], new StringBuilder(STRINGS[11]).append(e).toString());
			checkedOver = false;
		}
		return checkedOver;
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles by position: characters 0, 5 and 10 use the first value, characters
			// 1, 6 and 11 the second, and so on.
			switch (i % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}

	/**
	 * Callers use fixed indexes, so entry order must stay aligned with them; every log call above
	 * passes index 2 as its tag.
	 */
	static final String[] STRINGS;

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
	}

}
