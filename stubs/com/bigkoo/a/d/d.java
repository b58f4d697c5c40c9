/*
 * Stand-in for the option picker library the app calls as com.bigkoo.a.* (not served). Own code
 * written from the callers (VerifyActivity): the listener told which options were picked.
 */
package com.bigkoo.a.d;

import android.view.View;

public interface d {
    /** Reports the picked index of each column (0 for a column the picker does not have). */
    void a(int option1, int option2, int option3, View v);
}
