/*
 * Builds styled text for display. One method highlights every case-insensitive match of a search
 * term with a background color and bold. The other turns a comma-separated distance list into
 * separate chips, each with a background color picked from its leading digits. Both catch and log
 * exceptions and return the spannable with whatever spans were set before the failure.
 */
package com.garrofen.runnersplaza.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garrofen.runnersplaza.R;
import com.garrofen.runnersplaza.componet.RoundedBackgroundSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private final static String TAG = "StringUtil";

    /**
     * An empty text or search term returns the text unchanged, which may be null.
     */
    public static CharSequence highLightQueryWord(@Nullable CharSequence text, String searchString, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(searchString)) {
            return text;
        }
        Spannable spannable = new SpannableStringBuilder(text);
        try {
            // Pattern.quote makes the term literal, so characters such as "." or "(" match only
            // themselves.
            Pattern searchPattern = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
            Matcher matches = searchPattern.matcher(text);
            while (matches.find()) {
                int start = matches.start();
                int end = matches.end();
                // Matches found by find never overlap, and exclusive spans don't stretch to text
                // inserted at their edges.
                spannable.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
        return spannable;
    }

    /**
     * For example, "42.195K,10K" becomes "42.195K   10K  ". The chip for "42.195K" gets
     * marathon_color and the chip for "10K" gets ten_marathon_color.
     */
    public static CharSequence highLightDistance(@NonNull Context context, @Nullable String distances) {
        if (TextUtils.isEmpty(distances)) {
            return distances;
        }
        final int textColor = ContextCompat.getColor(context, R.color.black);
        distances = distances.replace(",", "   ");
        distances = distances + "  ";
        Spannable spannable = new SpannableStringBuilder(distances);
        try {
            // Splitting on a single space leaves empty tokens between repeated spaces, and the
            // loop skips them.
            String[] split = distances.split(" ");
            int start = 0;
            for (String string : split) {
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                int bg = ContextCompat.getColor(context, R.color.alpha_sub_title);
                // Prefix 42 or 43 gives marathon_color, 21 or 22 gives holo_blue, and 10 gives
                // ten_marathon_color; anything else keeps alpha_sub_title. Only the prefix is
                // checked, so "100K" also gets the 10 color.
                if (string.toLowerCase().startsWith("42") || string.toLowerCase().startsWith("43")) {
                    bg = ContextCompat.getColor(context, R.color.marathon_color);
                } else if (string.toLowerCase().startsWith("21") || string.toLowerCase().startsWith("22")) {
                    bg = ContextCompat.getColor(context, R.color.holo_blue);
                } else if (string.toLowerCase().startsWith("10")) {
                    bg = ContextCompat.getColor(context, R.color.ten_marathon_color);
                }
                // Searching from the end of the previous chip means a repeated distance, as in
                // "10K,10K", lands on its own position rather than the first match.
                start = distances.indexOf(string, start);
                int end = start + string.length();
                spannable.setSpan(new RoundedBackgroundSpan(textColor, bg, 10), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
        return spannable;
    }
}
