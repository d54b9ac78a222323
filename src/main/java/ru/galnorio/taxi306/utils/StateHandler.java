/*
 * Stores and reads one boolean, isPinOk, in the private STATE_HANDLER preferences file; it reads
 * false until setPinOk writes a value, and apply writes asynchronously.
 */
package ru.galnorio.taxi306.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StateHandler {
    public static boolean isPinOk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("STATE_HANDLER", Context.MODE_PRIVATE);
        return preferences.getBoolean("isPinOk", false);
    }

    public static void setPinOk(Context context, boolean isOk) {
        SharedPreferences preferences = context.getSharedPreferences("STATE_HANDLER", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isPinOk", isOk).apply();
    }

}
