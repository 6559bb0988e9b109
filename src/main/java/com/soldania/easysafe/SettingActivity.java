/*
 * Puts a PreferenceFragment built from the preferences XML in place of the activity content, so
 * each option writes straight to the default shared preferences that the other screens read. Two
 * entries get their own code: maxLength is stored as an int rather than the string an
 * EditTextPreference keeps, and reset_consent calls GdprHelper.resetConsent. As an
 * AutoLockActivity, the screen also leads back to the login after the app was in the background.
 */
package com.soldania.easysafe;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The preferences that the other screens read, and the ways to change the master password, to
 * upgrade to Pro and to reset the ad consent.
 */
public class SettingActivity extends AutoLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            final SharedPreferences pref = getPreferenceManager().getSharedPreferences();
            EditTextPreference maxLength = (EditTextPreference) findPreference("maxLength");
            // The field shows the stored int, or 10 when none has been saved yet.
            maxLength.setText(String.valueOf(pref.getInt("maxLength", 10)));
            // EditEntry reads the length with getInt
            maxLength.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // A whole number is stored as an int, so the text "16" saves 16. Text such
                        // as "" or "12a" throws, and returning false rejects the change and keeps
                        // the old value.
                        pref.edit().putInt("maxLength", Integer.parseInt((String) newValue)).apply();
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            });

            findPreference("reset_consent").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new helper is made on each tap, with the hosting activity as its context.
                    new GdprHelper(getActivity()).resetConsent();
                    return true;
                }
            });
        }
    }
}
