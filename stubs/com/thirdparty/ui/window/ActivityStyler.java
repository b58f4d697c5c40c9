/*
 * Stand-in for the window/status-bar styler the activities call right after setContentView
 * (no served library provides it). Own code written from the callers: colours the status bar
 * with the theme's colorPrimaryDark.
 */
package com.thirdparty.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public class ActivityStyler {
    private final int statusBarColor;

    /** Reads the status bar colour from the activity's theme (black when the theme has none). */
    public ActivityStyler(Activity activity) {
        TypedValue value = new TypedValue();
        int attr = activity.getResources().getIdentifier("colorPrimaryDark", "attr", activity.getPackageName());
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true)) {
            statusBarColor = value.data;
        } else {
            statusBarColor = Color.BLACK;
        }
    }

    /** Draws the status bar background in the theme colour. */
    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }
}
