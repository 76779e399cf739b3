/*
 * Stand-in for the ad SDK's GameManager. It shows no ad: each request is only logged.
 */
package com.gamecontrol;

import android.util.Log;

public class GameManager {
    private static final String TAG = "GameManager";

    public static void post_show_banner(int kind, long delay) {
        Log.i(TAG, "post_show_banner " + kind + " " + delay);
    }

    public static void post_hide_banner(int kind, long delay) {
        Log.i(TAG, "post_hide_banner " + kind + " " + delay);
    }

    public static void post_show_video(int kind) {
        Log.i(TAG, "post_show_video " + kind);
    }

    public static void post_show_inter(int kind, long delay) {
        Log.i(TAG, "post_show_inter " + kind + " " + delay);
    }
}
