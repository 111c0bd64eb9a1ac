/*
 * Static helpers that read and write three values in the app's default SharedPreferences: a
 * show-trace flag that defaults to false, and trace data and search record strings that default to
 * null. Every getter and setter fetches the default preferences again, so callers need only a
 * Context and no setup.
 */
package com.zaldeto.karst.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreference {

    private static final String PREFERENCE_KEY_ISSHOWTRACE = "isshowtrace";
    private static final String PREFERENCE_KEY_TRACEDATA = "tracedata";
    private static final String PREFERENCE_KEY_SEARCH_RECORD = "searchrecord";

    public static boolean isShowTrace(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREFERENCE_KEY_ISSHOWTRACE, false);
    }
    public static void setShowTrace(Context context, boolean isShowTrace) {
        SharedPreferences.Editor editor = _getEditor(context);
        // commit() writes synchronously on the calling thread and returns whether it succeeded,
        // but that result is discarded here and in the other setters.
        editor.putBoolean(PREFERENCE_KEY_ISSHOWTRACE, isShowTrace).commit();
    }
    
    

    public static String getTraceData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCE_KEY_TRACEDATA, null);
    }
    public static void setTraceData(Context context, String traceData) {
        SharedPreferences.Editor editor = _getEditor(context);
        // Passing null stores a null string, which getTraceData then reads back as null, the same
        // as a missing key.
        editor.putString(PREFERENCE_KEY_TRACEDATA, traceData).commit();
    }
    

    public static String getSearchRecord(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREFERENCE_KEY_SEARCH_RECORD, null);
    }
    public static void setSearchRecord(Context context, String searchRecord) {
        SharedPreferences.Editor editor = _getEditor(context);
        editor.putString(PREFERENCE_KEY_SEARCH_RECORD, searchRecord).commit();
    }
    
    
    /**
     * Each call returns a fresh editor, so every setter commits only its own single change.
     */
    private static SharedPreferences.Editor _getEditor(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        return editor;
    }
    
}
