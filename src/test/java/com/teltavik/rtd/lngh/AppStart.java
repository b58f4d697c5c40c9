package com.teltavik.rtd.lngh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric is the app's host. This starts LaunchActivity as a launcher
 * would, allows the storage permission as a user would, follows the screens the app opens, and
 * prints the screen reached with its visible text. The server replacement is started first and
 * the app pointed at it; SMS codes it would send are printed from its outbox.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    @Test
    public void start() {
        StartPathTest.grantStorage();
        Activity screen = StartPathTest.start();
        StringBuilder text = new StringBuilder();
        visibleText(screen.getWindow().getDecorView(), text);
        System.out.println("Server: " + Server.get().url());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nText:" + text);
        for (String[] sms : Server.get().outbox) {
            System.out.println("SMS to " + sms[0] + ": " + sms[1]);
        }
    }

    static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
