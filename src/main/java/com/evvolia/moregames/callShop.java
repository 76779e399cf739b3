package com.evvolia.moregames;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Store pages opened from the game: the maker's page on Google Play and a page the game names.
 */
public class callShop {
    static final String PLAY_STORE_PACKAGE = "com.android.vending";
    static final String DEVELOPER_QUERY = "search?q=pub:Evvolia";

    /**
     * The maker's page, in the Play Store app where it is installed, else in a browser.
     */
    public static Intent shopDeveloperSiteGoogle(Context context) {
        // The https form is the default, kept when the lookup below throws.
        String url = "https://play.google.com/store/" + DEVELOPER_QUERY;
        try {
            // getPackageInfo throws NameNotFoundException when com.android.vending is not
            // installed, so control skips the next line and the web address stays.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            url = "market://" + DEVELOPER_QUERY;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return shopProductGoogle(url);
    }

    /**
     * The string is parsed as given, with no check, so any scheme the caller passes ends up in the
     * intent.
     */
    public static Intent shopProductGoogle(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
