/*
 * Static helpers for Android UI chores: swapping fragments into one content container, popping the
 * fragment back stack, hiding or showing the soft keyboard, opening a web page, and converting dp
 * to pixels. In the fragment helpers, the fragment class's full name serves as both the fragment
 * tag and the back-stack entry name, so a class is looked up by that name before a new instance is
 * created. The class keeps no state beyond its log tag, and its methods can be called in any
 * order.
 */
package com.garrofen.runnersplaza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrofen.runnersplaza.R;

public class AndroidUtil {

    private static final String TAG = "FragmentUtil";

    /**
     * Shows one fragment per class in R.id.contentLayout. If no fragment with the class-name tag
     * exists, a new one is built, given the bundle, and put in place with replace; it is added to
     * the back stack under the same name only when addToBackStack is true. If the tag already
     * exists, no transaction is committed. Instead the back stack is popped to the entry with that
     * name, and flag 0 keeps that entry itself on the stack.
     */
    public static void startFragment(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass,
                                     Bundle bundle, boolean addToBackStack) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
            if (fragment == null) {
                // newInstance needs an accessible no-argument constructor, and any failure here is
                // caught below and only logged.
                fragment = fragmentClass.newInstance();
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                ft.replace(R.id.contentLayout, fragment, fragmentClass.getName());
                if (addToBackStack) {
                    ft.addToBackStack(fragmentClass.getName());
                }
                ft.commit();
            } else {
                fragmentManager.popBackStack(fragment.getTag(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        } finally {
            // This runs even after an exception, and commit only schedules the transaction, so the
            // count logged here can be from before the change.
            int count = fragmentManager.getBackStackEntryCount();
            Log.i(TAG, "count = " + count);
        }
    }

    public static void finish(FragmentManager fragmentManager) {
        finish(fragmentManager, false);
    }

    /**
     * The public overload always passes false, so callers get the queued popBackStack rather than
     * the synchronous pop.
     */
    private static void finish(FragmentManager fragmentManager, boolean isImmediate) {
        if (fragmentManager == null) {
            return;
        }
        if (isImmediate) {
            fragmentManager.popBackStackImmediate();
        } else {
            fragmentManager.popBackStack();
        }
    }

    public static void popupAllFragment(FragmentManager fragmentManager) {
        try {
            // Popping after the state has been saved throws, so saved or destroyed managers are
            // skipped. A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once.
            if (fragmentManager != null && !fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Log.i(TAG, "getBackStackEntryCount " + fragmentManager.getBackStackEntryCount());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
    }

    public static void closeSoftKeyboard(Activity activity) {
        // The window token comes from the focused view, so there is nothing to hide when no view
        // has focus.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * Tries a Custom Tab first, and any exception falls back to a plain ACTION_VIEW intent. If
     * that also fails, the log gets the second exception's message with the first exception's
     * stack trace, and the user sees a short toast.
     */
    public static void openWebPage(Context context, String webPageUrl) {
        try {
            CustomTabsIntent intent =
                    new CustomTabsIntent.Builder().build();
            intent.launchUrl(context, Uri.parse(webPageUrl));
        } catch (Exception customTabsException) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageUrl));
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), customTabsException.fillInStackTrace());
                Toast.makeText(context, context.getString(R.string.website_cannot_open), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, e.g. 10 dp at
     * density 2.625 gives 26.25, which becomes 26.
     */
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
