package util

/**
 * Whether the consent SDK asked for a privacy-options entry point; TopActivity restores it from
 * pref_key_consent and UmpConsentManager.showConsentForm chooses the form by it.
 */
object ConsentManager {
    var privacyOptionsRequired = false
}
