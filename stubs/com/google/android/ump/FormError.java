// Stand-in for the User Messaging Platform SDK (not served by Maven Central): there is no consent
// server here, so every request fails, the status stays UNKNOWN and no form is available.
package com.google.android.ump;

public class FormError {
    public static final int INTERNET_ERROR = 2;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    static FormError unavailable() {
        return new FormError(INTERNET_ERROR, "No consent server is reachable.");
    }
}
