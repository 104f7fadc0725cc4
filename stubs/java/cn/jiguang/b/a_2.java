// Stand-in for JPush's JCore settings holder cn.jiguang.b.a_2: c_2 is the package of the app that hosts the push
// service. The stand-in has no init step that learns it, so it stays empty and no package is taken for the host.
package cn.jiguang.b;

public class a_2 {

	public static String c_2 = "";
}
