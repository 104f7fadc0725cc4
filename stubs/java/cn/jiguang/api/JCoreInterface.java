// Stand-in for JPush's JCore JCoreInterface (a push service that can't be had here): the intent action that the
// JPush wake-up services of apps on the device answer (cn.jiguang.e.l looks them up with it).
package cn.jiguang.api;

public class JCoreInterface {

	public static final String a_3 = "cn.jpush.android.intent.DaemonService";
}
