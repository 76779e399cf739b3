/*
 * Keeps one lazily made PaymentManager in a static field that every caller shares, whatever
 * Context it passes. bInitialized is a separate public static flag that destroy clears together
 * with the instance.
 */
package com.evvolia.payment;

import android.content.Context;

/**
 * The payment layer. bInitialized stays false until a store's billing is set up, which this
 * build does not do; no purchase is made here.
 */
public class PaymentManager {
    public static boolean bInitialized = false;
    private static PaymentManager sInstance = null;

    /**
     * The context argument is not used; later calls return the same object until destroy.
     */
    public static PaymentManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PaymentManager();
        }
        return sInstance;
    }

    // Ends the payment layer: the next getInstance makes a fresh one.
    public void destroy() {
        bInitialized = false;
        // Nulling the shared field makes the next getInstance build a new object, while old
        // references stay valid.
        sInstance = null;
    }
}
