package com.zennono.hula.core.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions by request code. The code names what the screen wants to do; the answer of
 * a request comes back to onRequestPermissionsResult with the same code.
 */
public class Permissions {

    /** Codes asked for in this run, to tell "denied for good" from "not asked yet" */
    private static final Set<Integer> sRequested = new HashSet<>();

    private static String[] getPermissions(int code) {
        switch (code) {
            case 1001: // address book
                return new String[]{Manifest.permission.READ_CONTACTS};
            case 1002: // save pictures, videos, music
            case 1007: // download a picture
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 1003: // gallery
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 1008: // record a video
            case 1012: // audio and video call
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            case 1009: // voice message
            case 1013: // voice room and game voice
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 1010: // take a photo
                return new String[]{Manifest.permission.CAMERA};
            case 1011: // location
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                return new String[0];
        }
    }

    private static String[] getDenied(Context context, int code) {
        List<String> denied = new ArrayList<>();
        for (String permission : getPermissions(code)) {
            if (!have(context, permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static boolean check(Activity activity, int code, boolean request) {
        return check(activity, null, code, request);
    }

    /**
     * True when every permission of code is granted. Otherwise, with request, asks for the missing
     * ones (through the fragment when given, so its onRequestPermissionsResult gets the answer).
     */
    public static boolean check(Activity activity, Fragment fragment, int code, boolean request) {
        String[] denied = getDenied(activity, code);
        if (denied.length == 0) {
            return true;
        }
        if (request) {
            sRequested.add(code);
            if (fragment != null) {
                fragment.requestPermissions(denied, code);
            } else {
                ActivityCompat.requestPermissions(activity, denied, code);
            }
        }
        return false;
    }

    /**
     * True when the user has refused a permission of code for good (asked before and the system
     * no longer shows the question).
     */
    public static boolean forbid(Activity activity, int code) {
        if (!sRequested.contains(code)) {
            return false;
        }
        for (String permission : getDenied(activity, code)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean granted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The overlay permission is not a runtime one and has its own check.
     */
    public static boolean have(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
