package com.soldania.easysafe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * First start: the master password is typed twice, with the rules and the keypad/keyboard
 * toggle of ChangePasswordActivity, and stored as the first one.
 */

public class RegisterActivity extends ChangePasswordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing to go back to before a master password exists
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    // Store the master password and the not-Pro row that checkPro() reads
    @Override
    void savePassword(DbHelper dbHelper, String newPassword) {
        dbHelper.registerMasterPassword(newPassword);
        dbHelper.nonPro();
    }

    // The next start shows the login; now the safe opens
    @Override
    void onPasswordSaved() {
        pref.edit().putBoolean("newUser", false).apply();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
