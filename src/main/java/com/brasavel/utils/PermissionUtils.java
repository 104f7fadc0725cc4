package com.brasavel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions. Each permission has a code, its index in PERMISSIONS (the codes of
 * BaseActivity's request methods). A grant is told the code of every permission granted, at once
 * when it is held already, else when the system answers; the grant given to the request is the one
 * told, whichever grant the activity passes on with the answer.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Request code of requestMultiPermissions. */
    private static final int CODE_MULTI = 100;
    /** The grant of each pending request, by request code. */
    private static final SparseArray<PermissionGrant> pending = new SparseArray<PermissionGrant>();

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            return;
        }
        if (isGranted(activity, PERMISSIONS[requestCode])) {
            grant.onPermissionGranted(requestCode);
        } else {
            pending.put(requestCode, grant);
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS[requestCode]}, requestCode);
        }
    }

    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                report(grant, permission);
            } else {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            pending.put(CODE_MULTI, grant);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), CODE_MULTI);
        }
    }

    /** Hands the system's answer to the grant of the request (or to grant when there is none). */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults, PermissionGrant grant) {
        PermissionGrant requester = pending.get(requestCode, grant);
        pending.remove(requestCode);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                report(requester, permissions[i]);
            }
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void report(PermissionGrant grant, String permission) {
        int code = Arrays.asList(PERMISSIONS).indexOf(permission);
        if (code >= 0) {
            grant.onPermissionGranted(code);
        }
    }
}
