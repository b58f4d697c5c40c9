package com.teltavik.rtd.lngh;

import android.app.Application;

import com.teltavik.rtd.lngh.update.AppInitializer;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util.SecurePrefs;

/**
 * Opens the encrypted preferences, gives NetworkUtils its context and runs AppInitializer (hosts,
 * device id, folders) before any screen starts.
 */
public class LnghApplication extends Application {
    public static final String PREFS_KEY = "6C6E67685F7365637572655F70726566";

    @Override
    public void onCreate() {
        super.onCreate();
        SecurePrefs.getInstance().init(this, "ssk", PREFS_KEY);
        NetworkUtils.init(this);
        new AppInitializer().init(this);
    }
}
