/*
 * Stand-in for the Google Fit client library (com.google.android.gms:play-services-fitness), which
 * no registry serves. Google Fit is a sign-in service and this watch has no Google account signed
 * in, so a read answers as Fit does then: it fails with SIGN_IN_REQUIRED and no data arrives. Only
 * the members that GoogleFitPedometer calls; nothing here makes up a step count.
 */
package com.google.android.gms.fitness.data;

/**
 * A kind of fitness data.
 */
public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();

    private DataType() {
    }
}
