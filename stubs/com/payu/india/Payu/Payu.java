/*
 * Stand-in for PayU's SDK entry (com.payu.india.Payu), which can't be had here: it keeps the
 * application context the payment screens work with.
 */
package com.payu.india.Payu;

import android.content.Context;

public class Payu {

    private static Payu instance;
    private final Context context;

    private Payu(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Payu setInstance(Context context) {
        instance = new Payu(context);
        return instance;
    }
}
