/*
 * Stand-in for the sharing SDK's entry point (the SDK is not served by the registry). Own code
 * written from the callers. ShareAction finishes each share when the share sheet opens, so there
 * is no share flow left for an activity result to complete and nothing held to release.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Nothing to complete: shares have already reported to their listeners. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is held per activity. */
    public void release() {
    }
}
