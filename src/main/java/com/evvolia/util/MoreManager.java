/*
 * Stores the activity and three more-games settings given to init in package-private fields,
 * replacing earlier values on each call. Until init runs they are null and zero.
 */
package com.evvolia.util;

import android.app.Activity;

/**
 * Settings of the more-games page: the store's package field, the icon image type and the count.
 */
public class MoreManager {
    Activity mActivity;
    String mPackageField;
    String mImageType;
    int mCount;

    public void init(Activity activity, String packageField, String imageType, int count) {
        mActivity = activity;
        mPackageField = packageField;
        mImageType = imageType;
        mCount = count;
    }
}
