/*
 * Stand-in for the Google Fit client library (com.google.android.gms:play-services-fitness), which
 * no registry serves. Google Fit is a sign-in service and this watch has no Google account signed
 * in, so a read answers as Fit does then: it fails with SIGN_IN_REQUIRED and no data arrives. Only
 * the members that GoogleFitPedometer calls; nothing here makes up a step count.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the fitness history of the signed-in Google account.
 */
public class HistoryClient {

    HistoryClient() {
    }

    /**
     * Today's total of the given type. No account is signed in on this watch, so the task fails with
     * SIGN_IN_REQUIRED.
     */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                "The user must be signed in to make this API call.")));
    }
}
