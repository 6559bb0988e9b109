// Stand-in for the ad consent SDK (com.google.ads.consent), an ad service that is not rebuilt here.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
