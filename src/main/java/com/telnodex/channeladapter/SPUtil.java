/*
 * Stores and reads string and boolean settings in one private preferences file, which is opened
 * anew on every call. put and remove write with apply, so later reads see the change at once while
 * the disk write runs in the background.
 */
package com.telnodex.channeladapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper for String and Boolean values.
 */
public class SPUtil {
    private static final String FILE_NAME = "sp_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only Boolean and String can be stored: any other value type reaches the String cast, throws
     * ClassCastException, and nothing is written.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null String removes the key.
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /**
     * The value's type follows the default's.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return getSp(context).getBoolean(key, (Boolean) defaultValue);
        }
        // A null default also takes this branch and gives null when the key is missing; reading a
        // key stored as a boolean through this branch throws ClassCastException.
        return getSp(context).getString(key, (String) defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
