// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): there is no ad server here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
