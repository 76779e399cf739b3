/*
 * Shows a yes/no dialog the first time init runs and stores the answer as a boolean in a private
 * preferences file. Later calls find the key and return without showing anything.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks once whether ads may be personalised and keeps the answer in the app's SharedPreferences.
 */
public class GdprManager {
    public static final String PREFS_NAME = "gdpr";
    public static final String KEY_PERSONALISED = "personalised_ads";

    public void init(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // contains, not getBoolean, tells a stored "no" apart from never having asked.
        if (prefs.contains(KEY_PERSONALISED)) {
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which equals BUTTON_POSITIVE only for Yes, so No stores false; apply writes
                // asynchronously.
                prefs.edit().putBoolean(KEY_PERSONALISED, which == DialogInterface.BUTTON_POSITIVE).apply();
            }
        };
        // The same listener serves both buttons, and with cancelling turned off the dialog only
        // closes through one of them, so closing it always stores an answer.
        new AlertDialog.Builder(activity)
                .setMessage("May ads be personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .show();
    }
}
