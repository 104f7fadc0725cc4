// Stand-in for aSmack's SmackAndroid (org.jivesoftware.smack.SmackAndroid, not served with Smack 4.0.2):
// sets Smack up in an Android process once. Here that is Smack 4.0.2's own start-up (its configuration and
// providers, read from the class path), run when the service starts rather than on the first connection.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid sInstance;
    private Context mContext;

    private SmackAndroid(Context context) {
        mContext = context.getApplicationContext();
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid(context);
        }
        return sInstance;
    }

    /** Releases the context; the next init sets Smack up again for a new service. */
    public synchronized void onDestroy() {
        mContext = null;
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
