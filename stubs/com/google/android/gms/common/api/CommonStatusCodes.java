// Stand-in for Play services' CommonStatusCodes, not served as a jar here.
package com.google.android.gms.common.api;

import android.app.Activity;

public class CommonStatusCodes {

    /**
     * Equals Activity.RESULT_CANCELED, so a capture closed with no data reads as success with no
     * barcode.
     */
    public static final int SUCCESS = Activity.RESULT_CANCELED;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : "unknown status code: " + statusCode;
    }
}
