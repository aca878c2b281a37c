package com.cyrira.ysrbimaekycrenewal.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in volunteer's details, kept in the app's SharedPreferences.
 */
public class SharedPreferenceManager {
    public static final String PREF_NAME = "volunteer_details";
    SharedPreferences pref;

    public SharedPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SECRETARIAT_CODE and Mobile of the stored volunteer, or null when none is stored.
     */
    public HashMap<String, String> getvolunteerdetails() {
        if (!pref.contains("SECRETARIAT_CODE") && !pref.contains("Mobile")) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("SECRETARIAT_CODE", pref.getString("SECRETARIAT_CODE", null));
        map.put("Mobile", pref.getString("Mobile", null));
        return map;
    }
}
