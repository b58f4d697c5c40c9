/*
 * Stand-in for the banner widget's page holder (the widget is not served by the registry). Own
 * code written from the callers: builds a page's view, then binds the page's data to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
