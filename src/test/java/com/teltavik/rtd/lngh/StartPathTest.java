/*
 * Robolectric tests of the app's start sequence and its storage permission prompt. start() builds
 * the launch screen, then keeps building whichever screen the previous one started, passing that
 * intent along, until a screen starts nothing. It idles the main looper after each build so work
 * the screen posted also gets to run. The first test follows that chain twice in one run, once to
 * reach the guide and once more after the guide is finished. The second test builds the splash
 * screen on its own and feeds it a denied permission result.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.teltavik.rtd.lngh.activity.GuideActivity;
import com.teltavik.rtd.lngh.activity.LaunchActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** Starts the launcher and follows the screens it opens; returns the last one. */
    static Activity start() {
        // setup() drives create, start and resume, so a screen that starts another from those
        // callbacks has already queued its intent by the time the loop checks.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity consumes the intent it returns, so each started screen is
        // followed once, and the loop ends at the first screen that started nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The intent is passed to the builder so its extras reach the new screen, just as on a
            // device.
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void grantStorage() {
        // Granted on the application shadow, so every permission check in the start sequence sees
        // write storage as already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunShowsGuideThenMainAndSecondRunGoesStraightToMain() {
        grantStorage();
        Activity guide = start();
        assertEquals(GuideActivity.class, guide.getClass());

        ViewPager pager = guide.findViewById(R.id.guidePageViewPage);
        // Index 3 is the fourth page, with no smooth scroll; idling afterwards lets the page
        // change settle before the start button is clicked.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btn_start_app).performClick();
        // The click only records the intent, so the target is read from the guide's shadow rather
        // than from a built screen.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second pass from the launcher, in the same test and so with whatever the first run
        // stored, lands straight on the main screen.
        assertEquals(MainTabActivity.class, start().getClass());
    }

    @Test
    public void deniedPermissionAsksAgainAfterConfirm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Kept so the later request can be compared by identity, not by its contents.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        // Request code 1 is the code the result below is delivered with.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);

        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A different request object means a new request was recorded after the confirm.
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
    }
}
