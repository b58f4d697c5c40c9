package com.teltavik.rtd.lngh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.widget.EventBus;

/**
 * Runs while the hotline page is open: when a call ends (off-hook back to idle) it posts
 * EventData(12351, number), and the page then reads the call's length from the call log.
 */
public class CallService extends Service {

    private TelephonyManager telephonyManager;
    private boolean inCall;

    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                inCall = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
                inCall = false;
                EventBus.getInstance().post(new EventData(12351, phoneNumber));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
