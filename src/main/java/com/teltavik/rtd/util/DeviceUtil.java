/*
 * Reads the device identifier from the telephony system service.
 */
package com.teltavik.rtd.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
