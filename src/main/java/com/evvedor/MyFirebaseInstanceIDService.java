/*
 * Stores the refreshed Firebase instance ID token in Hawk under refreshedToken, the same key that
 * MyFirebaseMessagingService.onNewToken writes.
 */
package com.evvedor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.orhanobut.hawk.Hawk;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{

    private String mRefreshedToken;

    public void onTokenRefresh() {
        super.onTokenRefresh();
        mRefreshedToken = FirebaseInstanceId.getInstance().getToken();
        Hawk.put("refreshedToken", mRefreshedToken);
    }
}
