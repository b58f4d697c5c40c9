/*
 * Exercises log-in by QR code. newQrCode fetches a code text from the stub server, and scan drives
 * the web bridge to open the scanner for result, then feeds the scanned text back to the main
 * screen. confirm opens the confirmation screen with a code and taps its log-in button. Tests
 * check where scanned text is routed, that a code authorises only once, and the expired-session
 * and signed-out paths.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.QrCaptureActivity;
import com.teltavik.rtd.lngh.activity.QrLoginActivity;
import com.teltavik.rtd.lngh.activity.QrResultActivity;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.user.SessionStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    /** The text of a QR code another client shows to ask for a log-in. */
    private static String newQrCode() throws Exception {
        try (InputStream in = new URL(Server.get().url() + "/lngh_app/qrcode/new").openStream()) {
            // With \\A as delimiter, next() returns the whole stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The bridge opens the scanner; the scanned text comes back to the main screen. */
    private static Intent scan(String text) {
        // The scanner is started for result from this main screen, which is where the started
        // intent is read.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        WebTest.ownPageBridge().showQRCodeScanScene();
        // Idling lets the bridge's work on the main looper start the scanner before the intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QrCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The scan result comes back as the zxing RESULT extra; the main screen then starts the
        // screen chosen for that text, returned as its next started intent.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
        return shadowOf(main).getNextStartedActivity();
    }

    private static QrLoginActivity confirm(String qrText) {
        QrLoginActivity screen = Robolectric.buildActivity(QrLoginActivity.class,
                new Intent().putExtra("qr_login_str", qrText)).setup().get();
        // The log-in button is tapped right after setup, so callers only wait for the reply.
        screen.findViewById(R.id.btn_qr_login).performClick();
        return screen;
    }

    @Test
    public void scanRoutesLogInCodesAndOtherText() throws Exception {
        String code = newQrCode();
        Intent login = scan(code);
        assertEquals(QrLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(code, login.getStringExtra("qr_login_str"));

        // Text that is not a log-in code goes to QrResultActivity, which shows it unchanged.
        Intent other = scan("https://example.org/page?id=7");
        assertEquals(QrResultActivity.class.getName(), other.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(QrResultActivity.class, other).setup().get();
        assertEquals("https://example.org/page?id=7", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());

        QrCaptureActivity capture = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();
        capture.findViewById(R.id.btn_scan_back).performClick();
        assertTrue(capture.isFinishing());
    }

    @Test
    public void authoriseSucceedsOnceAndFailsForUnknownCode() throws Exception {
        SettingsTest.logIn("13900001201");
        String code = newQrCode();
        QrLoginActivity first = confirm(code);
        // The confirm layout turning visible means the server accepted; two seconds of looper time
        // later the screen has finished itself.
        Server.waitFor(() -> first.findViewById(R.id.ll_scan_confirm).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(first.isFinishing());

        ShadowToast.reset();
        // The same code a second time gets the expired-code toast and the confirm layout stays
        // gone, so a code authorises once.
        QrLoginActivity again = confirm(code);
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.ll_scan_confirm).getVisibility());

        ShadowToast.reset();
        // A log-in code the server never issued gets the same toast.
        confirm("{\"type\":\"login\",\"clientIdentification\":\"000000\"}");
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failsWithoutLogIn() throws Exception {
        String code = newQrCode();
        SettingsTest.logIn("13900001202");
        // Dropping the token from the stub's table ends the session on the server only, so the app
        // still sends it and gets the expired-session reply.
        Server.get().tokens.remove(AppSession.token);
        ShadowToast.reset();
        confirm(code);
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // Signed out on the device, the screen finishes during setup and sends the user to
        // LoginActivity.
        SessionStore.getInstance().clearAccount();
        QrLoginActivity screen = Robolectric.buildActivity(QrLoginActivity.class,
                new Intent().putExtra("qr_login_str", code)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
