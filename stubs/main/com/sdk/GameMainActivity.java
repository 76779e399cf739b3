/*
 * Stand-in for the publisher SDK's GameMainActivity: its exit only finishes the activity.
 */
package com.sdk;

import android.app.Activity;

public class GameMainActivity {
    public static void exit(Activity activity) {
        activity.finish();
    }
}
