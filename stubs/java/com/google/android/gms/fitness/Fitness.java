/*
 * Stand-in for the Google Fit client library (com.google.android.gms:play-services-fitness), which
 * no registry serves. Google Fit is a sign-in service and this watch has no Google account signed
 * in, so a read answers as Fit does then: it fails with SIGN_IN_REQUIRED and no data arrives. Only
 * the members that GoogleFitPedometer calls; nothing here makes up a step count.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Entry point to the Fit clients.
 */
public final class Fitness {

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
