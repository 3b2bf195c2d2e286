/*
 * Fetches current race event data from a fixed JSON endpoint with a blocking GET and returns the
 * body as one string. getInstance hands out one shared instance. receiveCurrentRaceEventData
 * connects, reads each line, then releases the reader, stream and connection whatever the outcome.
 */
package com.garrofen.runnersplaza.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceReceiver {

    private static WebServiceReceiver sInstance;
    private final String TAG = "WebServiceReceiver";
    private final String URL_RACE_EVENT_CURRENT
            = "http://api.taipeimarathon.org.tw/api/contest/";
    /**
     * Milliseconds, used for both the connect and the read timeout, so each phase may wait up to
     * 30 seconds.
     */
    private final int TIME_OUT = 30000;

    private WebServiceReceiver() {

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static WebServiceReceiver getInstance() {

        if (sInstance == null) {
            sInstance = new WebServiceReceiver();
        }

        return sInstance;
    }

    /**
     * readLine strips line breaks, so a body of "a", newline, "b" comes back as "ab"; an empty
     * body gives an empty string.
     */
    public String receiveCurrentRaceEventData() throws Exception {

        Log.i(TAG, "urlValue = " + URL_RACE_EVENT_CURRENT);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            connection = (HttpURLConnection) new URL(URL_RACE_EVENT_CURRENT)
                    .openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            final int responseLength = connection.getContentLength();
            final StringBuilder stringBuilder = new StringBuilder();
            String line;

            // A Content-Length of 0 means no body. A chunked reply or one with no length header
            // (-1) is read to its end.
            if (responseLength != 0) {
                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }

            return stringBuilder.toString();

        } catch (Exception e) {

            // Any failure, such as a timeout or I/O error, is logged and rethrown wrapped in a
            // plain Exception whose cause is the original.
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw new Exception(e);
        } finally {

            try {
                if (reader != null) {
                    reader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException ex) {
                // Errors while closing are only logged, so they never replace the returned result
                // or an exception already thrown.
                Log.e(TAG, ex.getLocalizedMessage(), ex.fillInStackTrace());
            }
        }
    }
}
