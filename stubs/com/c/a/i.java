/*
 * Stand-in for a runtime-permission request library that the app calls as com.c.a.i and com.c.a.c (not served).
 * Own code with the members the app calls: it checks the permissions, asks the user for the missing ones through
 * the Activity and reports granted and denied ones.
 */
package com.c.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission request: i.a(activity).a(permission)...a(callback). Permissions already held are reported at once;
 * otherwise the missing ones are asked for through a headless fragment added to the activity, and the answer is
 * reported when the user has decided.
 */
public class i {
    private static final String FRAGMENT_TAG = "com.c.a.request";
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private i(Context context) {
        this.context = context;
    }

    /** Starts a request from an Activity (a FragmentActivity). */
    public static i a(Context context) {
        return new i(context);
    }

    /** Opens the app's system settings page, where the user can grant the given permissions by hand. */
    public static void a(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public i a(String permission) {
        permissions.add(permission);
        return this;
    }

    public void a(c callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions.toArray(new String[0]);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** Receives the user's answer for the activity and reports it; removes itself afterwards. */
    public static class RequestFragment extends Fragment {
        c callback;
        String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            if (callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED
                        || isGranted(permission, asked, results)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            boolean never = false;
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    never = true;
                }
            }
            c answer = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                answer.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                answer.onDenied(denied, never);
            }
        }

        private static boolean isGranted(String permission, String[] asked, int[] results) {
            for (int k = 0; k < asked.length && k < results.length; k++) {
                if (asked[k].equals(permission)) {
                    return results[k] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
    }
}
