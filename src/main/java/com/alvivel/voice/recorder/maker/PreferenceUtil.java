/*
 * Reads and writes a show-guide flag and a counter in one private SharedPreferences file opened by
 * name in every method, and reading the counter also advances it.
 */
package com.alvivel.voice.recorder.maker;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static final String Preference_File_Name = "ringtonemaker_preference";
    public static final String Field_Show_Guide = "Show_Guide";
    public static final String Field_Count_Show_Guide = "Count_Show_Guide";

    public static void setShowGuide(Context context, boolean showGuide) {
        SharedPreferences sharedPref = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored before the method returns.
        sharedPref.edit().putBoolean(Field_Show_Guide, showGuide).commit();
    }

    public static boolean getShowGuide(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        // Falls back to false when the key has never been written.
        boolean showGuide = settings.getBoolean(Field_Show_Guide, false);
        return showGuide;
    }

    public static void setCountShowGuide(Context context, int countHide) {
        SharedPreferences sharedPref = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        sharedPref.edit().putInt(Field_Count_Show_Guide, countHide).commit();
    }

    /**
     * Returns the stored value, then saves it plus one: a fresh file returns 0 and stores 1, the
     * next call returns 1 and stores 2.
     */
    public static int getCountShowGuide(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        int countHide = sharedPref.getInt(Field_Count_Show_Guide, 0);
        setCountShowGuide(context, countHide + 1);
        return countHide;
    }
}
