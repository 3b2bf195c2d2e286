/*
 * Sends app events to Firebase Analytics. Three methods log SELECT_CONTENT with custom "category",
 * "action" and "label" keys, where the category is always race_event and the action is fixed by
 * the method. sendScreen logs VIEW_ITEM instead, with item category "screen" and the given name.
 * Only sendSettingEvent catches failures; the others let exceptions reach the caller.
 */
package com.garrofen.runnersplaza.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseUtil {

    private static final String TAG = "FireBaseUtil";
    /**
     * This is the value of "category" for the three SELECT_CONTENT senders; the ACTION_ constants
     * fill "action", one per method.
     */
    private static final String CATEGORY_RACE_EVENT = "race_event";
    private static final String ACTION_FUNCTION = "function";
    private static final String ACTION_SEARCH = "search";
    private static final String ACTION_SETTING = "setting";

    public static void sendFunctionEvent(Context context, String label) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString("category", CATEGORY_RACE_EVENT);
        data.putString("action", ACTION_FUNCTION);
        data.putString("label", label);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    /**
     * The whole build-and-log step is wrapped so any failure is only written to the log.
     */
    public static void sendSettingEvent(Context context, String label) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            Bundle data = new Bundle();
            data.putString("category", CATEGORY_RACE_EVENT);
            data.putString("action", ACTION_SETTING);
            data.putString("label", label);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
    }

    public static void sendSearchEvent(Context context, String label) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString("category", CATEGORY_RACE_EVENT);
        data.putString("action", ACTION_SEARCH);
        data.putString("label", label);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    /**
     * Screen visits go out as VIEW_ITEM with item_category "screen", not as a screen-view event.
     */
    public static void sendScreen(Context context, String screenName) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, data);
    }
}
