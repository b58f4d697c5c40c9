/*
 * Stand-in for the JPush Android client (not served: the only JPush artifact on the registry is the
 * server-side SDK). Own code written from the callers: no push service runs; it records, per
 * application context, the alias and tags last set, so the choices can be
 * checked. The sequence numbers are accepted but, with no receiver in the app, not reported.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    /** What the push service would hold for one application. */
    private static class State {
        String alias;
        Set<String> tags = new HashSet<>();
    }

    private static final Map<Context, State> states = new HashMap<>();

    private static synchronized State state(Context context) {
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        State state = states.get(key);
        if (state == null) {
            state = new State();
            states.put(key, state);
        }
        return state;
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        state(context).alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        state(context).alias = null;
    }

    /** Replaces the tags with the given set. */
    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        state(context).tags = new HashSet<>(tags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        state(context).tags.clear();
    }

    /** Nothing stops push here, so there is nothing to resume. */
    public static void resumePush(Context context) {
    }

    /** The alias last set, null when none. Not JPush members: the tests read what the app handed over. */
    public static synchronized String getAlias(Context context) {
        return state(context).alias;
    }

    public static synchronized Set<String> getTags(Context context) {
        return new HashSet<>(state(context).tags);
    }
}
