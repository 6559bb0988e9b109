// Stand-in for the ad consent SDK (com.google.ads.consent), an ad service that is not rebuilt here.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
