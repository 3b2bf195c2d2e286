/*
 * Logs Firebase Analytics events using the library's standard parameter keys. Four methods log
 * SELECT_CONTENT with item_category race_event, with item_name set to a fixed action string chosen
 * by the method and content_type holding the caller's event text. sendScreen logs SCREEN_VIEW with
 * only the screen class. Only sendSettingEvent catches exceptions, so failures in the other
 * methods reach the caller.
 */
package com.garrofen.runnersplaza.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GaAnalyticsUtil {

    private static final String TAG = "GaAnalyticsUtil";

    private static final String CATEGORY_RACE_EVENT = "race_event";

    /**
     * These constants go into ITEM_NAME, one per method; click_info is used only by sendRaceEvent.
     */
    private static final String ACTION_CLICK_INFO = "click_info";
    private static final String ACTION_FUNCTION = "function";
    private static final String ACTION_SEARCH = "search";
    private static final String ACTION_SETTING = "setting";

    /**
     * For example, sendRaceEvent(context, "x") logs SELECT_CONTENT with item_category=race_event,
     * item_name=click_info and content_type=x.
     */
    public static void sendRaceEvent(Context context, String event) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_RACE_EVENT);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, ACTION_CLICK_INFO);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    public static void sendFunctionEvent(Context context, String event) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_RACE_EVENT);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, ACTION_FUNCTION);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    /**
     * Unlike its siblings, this method catches any failure in getting the instance or logging and
     * only writes it to the log.
     */
    public static void sendSettingEvent(Context context, String event) {
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            Bundle data = new Bundle();
            data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_RACE_EVENT);
            data.putString(FirebaseAnalytics.Param.ITEM_NAME, ACTION_SETTING);
            data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
    }

    public static void sendSearchEvent(Context context, String event) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_RACE_EVENT);
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, ACTION_SEARCH);
        data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, data);
    }

    /**
     * Only SCREEN_CLASS is set, with no screen name parameter.
     */
    public static void sendScreen(Context context, String screenClass){
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, data);
    }
}
