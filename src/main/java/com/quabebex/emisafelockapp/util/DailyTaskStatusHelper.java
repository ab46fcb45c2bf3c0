/*
 * Stores today's date as a yyyy-MM-dd string under one preference key and compares it with the
 * current date. The flag therefore lapses at local midnight with no clearing step.
 */
package com.quabebex.emisafelockapp.util;

import android.content.Context;

import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remembers the day on which the daily task last succeeded.
 */
public class DailyTaskStatusHelper {

    private static final String KEY_TASK_DONE_DATE = "daily_task_done_date";

    public static boolean isTaskDoneForToday(Context context) {
        // If getData yields null for a key never written, equals returns false, so the first check
        // of a fresh install reads as not done.
        return today().equals(SharedPrefManager.getInstance(context).getData(KEY_TASK_DONE_DATE));
    }

    public static void markTaskDoneForToday(Context context) {
        SharedPrefManager.getInstance(context).saveData(KEY_TASK_DONE_DATE, today());
    }

    private static String today() {
        // Default locale and time zone are used on both sides, so a change of time zone near
        // midnight can make the same day read as done or not done.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
