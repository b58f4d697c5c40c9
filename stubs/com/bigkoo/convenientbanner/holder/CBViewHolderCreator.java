/*
 * Stand-in for the banner widget's page holder factory (the widget is not served by the
 * registry). Own code written from the callers.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {
    T createHolder();
}
