// Stand-in for the ad consent SDK (com.google.ads.consent), an ad service that is not rebuilt here.
// The form is a plain dialog listing the options that were asked for; the choice is stored and
// handed to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder options;

    private ConsentForm(Builder options) {
        this.options = options;
    }

    public void load() {
        // Reports the form as loaded at once, with nothing fetched; the SDK loads its web form
        // asynchronously and may call onConsentFormError.
        options.listener.onConsentFormLoaded();
    }

    public void show() {
        final List<String> labels = new ArrayList<>();
        final List<ConsentStatus> choices = new ArrayList<>();
        if (options.personalized) {
            labels.add("Personalized ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (options.nonPersonalized) {
            labels.add("Non-personalized ads");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (options.adFree) {
            labels.add("Ad-free version");
            choices.add(null);
        }
        new AlertDialog.Builder(options.context)
                .setTitle("Ads in this app")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = choices.get(which);
                        if (status != null) {
                            ConsentInformation.getInstance(options.context).setConsentStatus(status);
                        }
                        options.listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status, status == null);
                    }
                })
                .show();
        options.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        /**
         * The privacy URL is ignored in this stub, unlike the SDK, which shows it on the form.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
