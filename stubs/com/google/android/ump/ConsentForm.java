// Stand-in for the User Messaging Platform SDK (not served by Maven Central): there is no consent
// server here, so every request fails, the status stays UNKNOWN and no form is available.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        /** error is null when the form was shown and closed. */
        void onConsentFormDismissed(FormError error);
    }
}
