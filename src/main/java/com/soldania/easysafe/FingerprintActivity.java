package com.soldania.easysafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unlock by fingerprint: FingerprintHandler listens to the sensor and opens MainActivity on a
 * recognised finger; the user may go back to the password instead.
 */
public class FingerprintActivity extends AppCompatActivity {

    // The screen that is waiting for a finger, ended by fpRecognized()
    private static FingerprintActivity waiting;
    private FingerprintHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_fingerprint);
        waiting = this;

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            handler = new FingerprintHandler(this);
            handler.startAuth(fingerprintManager, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.stopAuth();
    }

    static void fpRecognized() {
        if (waiting != null) {
            waiting.finish();
            waiting = null;
        }
    }

    // Back to the password: LoginActivity shows its password field from now on
    public void usePassword(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putBoolean("skipKeyboard", false);
        editor.apply();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
