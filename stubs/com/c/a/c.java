/*
 * Stand-in for a runtime-permission request library that the app calls as com.c.a.i and com.c.a.c (not served).
 * Own code with the members the app calls: it checks the permissions, asks the user for the missing ones through
 * the Activity and reports granted and denied ones.
 */
package com.c.a;

import java.util.List;

/** The answer to a permission request. */
public interface c {
    /** Some or all permissions are granted; all tells whether every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; never tells whether the user asked not to be asked again. */
    void onDenied(List<String> permissions, boolean never);
}
