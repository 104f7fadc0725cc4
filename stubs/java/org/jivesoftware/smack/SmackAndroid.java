// Stand-in for aSmack's SmackAndroid (org.jivesoftware.smack.SmackAndroid, not served with Smack 4.0.2):
// sets Smack up in an Android process once. Here that is Smack 4.0.2's own start-up (its configuration and
// the providers of smack-extensions and smack-experimental, read from the class path), run when the
// service starts rather than on its first connection.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid sInstance;

    private SmackAndroid() {
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }

    /** The service is gone; the next init belongs to a new one. */
    public void onDestroy() {
        synchronized (SmackAndroid.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
