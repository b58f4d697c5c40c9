/*
 * Stand-in for the option picker library the app calls as com.bigkoo.a.* (not served). Own code
 * written from the callers (VerifyActivity): the builder of the picker dialog.
 */
package com.bigkoo.a.b;

import android.content.Context;

import com.bigkoo.a.d.d;
import com.bigkoo.a.f.b_2;

public class a_2 {
    public final Context context;
    public final d listener;
    public String title;
    /** Colour of the lines between options; 0 keeps the list's own divider. */
    public int dividerColor;
    /** Colour of the option text; 0 keeps the theme's. */
    public int textColor;
    /** Option text size in sp; 0 keeps the theme's. */
    public int textSize;

    public a_2(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Title of the dialog. */
    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    /** Colour of the lines between options. */
    public a_2 b(int color) {
        this.dividerColor = color;
        return this;
    }

    /** Colour of the option text. */
    public a_2 c(int color) {
        this.textColor = color;
        return this;
    }

    /** Option text size in sp. */
    public a_2 a(int sizeSp) {
        this.textSize = sizeSp;
        return this;
    }

    /** Builds the picker; give it its options, then show it. */
    public <T> b_2<T> a() {
        return new b_2<T>(this);
    }
}
