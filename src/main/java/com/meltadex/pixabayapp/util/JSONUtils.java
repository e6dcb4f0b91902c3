/*
 * Fetches a string from a JSON object under the first present key among several alternative names.
 */
package com.meltadex.pixabayapp.util;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    private static final String TAG = JSONUtils.class.getSimpleName();
    private static final boolean DEBUG = Debug.JSON_UTILS;

    public static String getStringFromFirstExistingKey(JSONObject json, List<String> keys) {
        String result = null;
        // Keys are tried in list order, and the loop stops at the first getString that succeeds;
        // each failure only logs a warning. With keys ["a","b"] and only "b" present, b's value is
        // returned. No match, or an empty list, gives null.
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext() && result == null;) {
            String key = iterator.next();
            if (StringUtils.isBlank(result)) {
                try {
                    result = json.getString(key);
                } catch (JSONException e) {
                    Log.w(TAG, String.format("Key %s wasn't found", key));
                }
            }
        }

        return result;
    }
}
