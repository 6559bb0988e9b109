/*
 * Receives the results of a fingerprint scan. startAuth begins listening under a new
 * CancellationSignal, and stopAuth cancels it. Failures and hints appear as toasts, errors are
 * ignored, and a recognised finger calls FingerprintActivity.fpRecognized and then opens
 * MainActivity.
 */
package com.soldania.easysafe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private CancellationSignal cancellationSignal;
    private Context appContext;

    FingerprintHandler(Context context) {
        appContext = context;
    }

    void startAuth(FingerprintManager manager,FingerprintManager.CryptoObject cryptoObject) {
        // Created before the permission check, so stopAuth always has a signal to cancel once
        // startAuth has run.
        cancellationSignal = new CancellationSignal();

        // Without the USE_FINGERPRINT permission nothing is started and no callback will arrive.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Flags are 0. A null handler delivers the callbacks on the main thread's looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    // Stops listening to the sensor when the screen is left without a finger recognised
    void stopAuth() {
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The system's hint text is appended after the app's help prefix.
        Toast.makeText(appContext, appContext.getString(R.string.auth_help) + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext, appContext.getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        FingerprintActivity.fpRecognized();
        Intent i = new Intent(appContext, MainActivity.class);
        appContext.startActivity(i);
    }
}
