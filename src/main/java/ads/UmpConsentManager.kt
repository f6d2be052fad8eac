/*
 * Runs the consent step on the User Messaging Platform SDK. Both requestConsent and
 * showConsentForm first refresh the consent information through updateConsentInfo, then load and
 * show a form through loadForm. Each successful update stores whether privacy options are
 * required, both in ConsentManager.privacyOptionsRequired and in the default preferences under
 * pref_key_consent. showConsentForm reads that flag to decide whether to open the privacy-options
 * form directly instead of starting a new update.
 */
package ads

import android.app.Activity
import android.content.Context

import androidx.preference.PreferenceManager

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import app.website.addquick.blurandmosaic.R
import util.ConsentManager

/**
 * The consent step through the User Messaging Platform: an info update, then the consent form
 * when one is available.
 */
class UmpConsentManager {
    /**
     * The last form loadForm received. It stays null until a form has loaded.
     */
    var consentForm: ConsentForm? = null
        private set
    /**
     * Set by each updateConsentInfo call, so reading it before the first update throws.
     */
    lateinit var consentInformation: ConsentInformation
        private set

    /** onDone after the update (and the form, if one was shown); onFallback when a step fails. */
    fun requestConsent(activity: Activity, underAgeOfConsent: Boolean, onDone: () -> Unit, onFallback: () -> Unit) {
        updateConsentInfo(activity, underAgeOfConsent, {
            // This is read inside the update's success callback, after updateConsentInfo has
            // assigned consentInformation.
            if (consentInformation.isConsentFormAvailable) {
                loadForm(activity, { form ->
                    form.show(activity) { onDone() }
                }, { onFallback() })
            } else {
                // When no form is available, the flow counts as finished, not as failed.
                onDone()
            }
        }, { onFallback() })
    }

    /**
     * Asks the SDK directly instead of using the consentInformation field, so it works before any
     * update has run.
     */
    fun getConsentStatus(context: Context): Int =
        UserMessagingPlatform.getConsentInformation(context).consentStatus

    /**
     * The privacy-options form when the SDK asked for one, else the consent form. A failure calls
     * both callbacks, so the caller's progress ends too.
     */
    fun showConsentForm(
        activity: Activity,
        underAgeOfConsent: Boolean,
        onConsentFormDismissedAction: () -> Unit,
        onConsentFormUnavailable: () -> Unit
    ) {
        // Ignores the error's details. Both callbacks run, in this order.
        val onFailure = { _: FormError ->
            onConsentFormDismissedAction()
            onConsentFormUnavailable()
        }
        // One listener serves both the privacy-options form and the consent form. A dismissal with
        // an error goes the failure route.
        val onDismissed = ConsentForm.OnConsentFormDismissedListener { error ->
            if (error == null) onConsentFormDismissedAction() else onFailure(error)
        }
        // This is the flag updateConsentInfo writes on success. When it is set, no new info update
        // is requested before the form shows.
        if (ConsentManager.privacyOptionsRequired) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, onDismissed)
        } else {
            updateConsentInfo(activity, underAgeOfConsent, {
                loadForm(activity, { form -> form.show(activity, onDismissed) }, onFailure)
            }, onFailure)
        }
    }

    private fun updateConsentInfo(activity: Activity, underAgeOfConsent: Boolean, onSuccess: () -> Unit, onFailure: (FormError) -> Unit) {
        // The under-age tag is sent with every update request.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(underAgeOfConsent).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, params, {
            val required = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            // The requirement is recomputed from the SDK on every successful update, so a later
            // update can clear it.
            ConsentManager.privacyOptionsRequired = required
            // apply() writes asynchronously. The callback below does not wait for the preference
            // to reach disk.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_key_consent), required).apply()
            onSuccess()
        }, { error -> onFailure(error) })
    }

    private fun loadForm(activity: Activity, onLoaded: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) {
        // The form is kept in consentForm before the caller's callback runs.
        UserMessagingPlatform.loadConsentForm(activity, { form ->
            consentForm = form
            onLoaded(form)
        }, { error -> onFailure(error) })
    }
}
