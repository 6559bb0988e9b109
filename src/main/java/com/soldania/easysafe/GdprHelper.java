/*
 * Runs the Google consent flow for ads. initialize asks the consent SDK for this publisher's
 * status and, only while it is unknown, builds a form offering personalized, non-personalized and
 * ad-free choices. The form is loaded, shown once loading finishes, and on close stores the choice
 * in the usePersonalizedAds preference, opening UpgradeProActivity when the user prefers no ads.
 * resetConsent clears the SDK's stored consent and runs the same flow again.
 */
package com.soldania.easysafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GdprHelper {
    /**
     * Kept as a field because the load listener must call show on the form it belongs to; it is
     * assigned before load starts.
     */
    private ConsentForm consentForm;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private static final String PUBLISHER_ID = "pub-YOUR_PUBLISHER_ID";
    private static final String PRIVACY_URL = "https://privacy-policy.example/";
    private final Context context;

    public GdprHelper(Context context) {
        this.context = context;
    }

    // Requests the consent status and shows the consent form while it is still unknown.
    public void initialize() {
        String[] publisherIds = {PUBLISHER_ID};
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A known status shows no form and leaves the stored preference as it was.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    displayConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    public void resetConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // Clearing the stored consent first makes the following request report the status afresh,
        // so the form can be shown again.
        consentInformation.reset();
        initialize();
    }

    private void displayConsentForm() {
        consentForm = new ConsentForm.Builder(context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        try {
                            // Any exception from show is only printed, leaving consent unchanged.
                            consentForm.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        pref = PreferenceManager.getDefaultSharedPreferences(context);
                        editor = pref.edit();
                        // Only the two explicit choices write the preference; any other status
                        // leaves the earlier value.
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            editor.putBoolean("usePersonalizedAds", false);
                            editor.apply();
                        } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                            editor.putBoolean("usePersonalizedAds", true);
                            editor.apply();
                        }
                        if (userPrefersAdFree) {
                            redirectToPaidVersion();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // Loading runs after the field is set, because onConsentFormLoaded reads consentForm.
        consentForm.load();
    }

    /**
     * Returns null if the constant cannot be parsed as a URL.
     */
    private URL getPrivacyUrl() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

    private void redirectToPaidVersion() {
        Intent intent = new Intent(context, UpgradeProActivity.class);
        context.startActivity(intent);
    }
}
