/*
 * Stand-in for the banner widget's page click listener (the widget is not served by the
 * registry). Own code written from the callers.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
