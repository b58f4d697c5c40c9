/*
 * Stand-in for anthonycr's AnimatedProgressBar (not served). Own code written from the callers:
 * a horizontal bar from 0 to 100 that shows the progress set on it (without animation).
 */
package com.anthonycr.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimatedProgressBar extends ProgressBar {

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
