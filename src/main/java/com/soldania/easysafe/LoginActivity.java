/*
 * Runs at app start and decides where to go next. It sends first-time users to registration and
 * can send fingerprint users on to fingerprint login; otherwise it shows a password screen. If
 * auto-backup is on, it first copies the notes database to shared storage, asking for write
 * permission when needed. A typed password is checked on every keystroke once it is at least 6
 * characters, and again when the login button is pressed. A correct password resets the import and
 * new-user flags and opens the main screen. Settings come from the default shared preferences, and
 * the chosen input mode is saved there too.
 */
package com.soldania.easysafe;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Entry screen; every route to MainActivity runs through a successful DbHelper.authPassword check.
 */
public class LoginActivity extends AppCompatActivity{

    DbHelper dbHelper;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press only shows
     * the hint.
     */
    long back_pressed;
    private InputMethodManager inputMethodManager;
    TextView tvUseFingerprint;
    EditText etPassword;
    ImageView ivKeyboard, ivKeypad;
    /**
     * Request code that onRequestPermissionsResult matches to resume the backup after the
     * permission dialog.
     */
    private static final int BACKUP = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // On by default; the clipboard is emptied by putting an empty plain-text clip in its
        // place, so a password copied earlier is not left on it.
        Boolean autoClearClipboard = pref.getBoolean("auto_clear_clipboard", true);
        if (autoClearClipboard) {
            ClipboardManager clipboardManager = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", "");
            clipboardManager.setPrimaryClip(clipData);
        }

        // The backup runs before new users are sent away, so only a user who has already
        // registered gets one.
        if (!isNewUser()) {
            if (autoBackup()) {
                // Below Android M, storage permission is granted at install time, so the copy runs
                // straight away.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    backupDatabase();
                } else {
                    String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!hasPermissions(LoginActivity.this, PERMISSIONS_STORAGE)) {
                        // The request does not block; the backup runs later in
                        // onRequestPermissionsResult if the user allows it.
                        requestPermissions(PERMISSIONS_STORAGE, BACKUP);
                    } else backupDatabase();
                }
            }
        }

        // The key defaults to true, so a fresh install with no stored flag always goes to
        // registration.
        if (isNewUser()) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager)
                        getSystemService(FINGERPRINT_SERVICE);
                if (fingerprintManager != null) {
                    // The fingerprint screen opens directly only when the hardware exists, the
                    // last start did not follow an import, and skipKeyboard is set; skipKeyboard
                    // defaults to true.
                    if (!fromImport() && fingerprintManager.isHardwareDetected()) {
                        if (skipKeyboard()) {
                            Intent intent = new Intent(this, FingerprintActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                }
            }
        }

        // FLAG_SECURE stops screenshots and hides the window's content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_login);
        dbHelper = new DbHelper(this);

        ActionBar actionBar =  getSupportActionBar();
        actionBar.hide();
        tvUseFingerprint = findViewById(R.id.tvUseFingerprint);
        tvUseFingerprint.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager)
                    getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                // The "use fingerprint" link uses the same checks as the redirect above, except
                // skipKeyboard, so it can appear when that setting is off.
                if (!fromImport() && fingerprintManager.isHardwareDetected()) {
                    tvUseFingerprint.setVisibility(View.VISIBLE);
                }
            }
        }

        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so a new user starts with a numeric password field.
        Boolean useKeypad = pref.getBoolean("useKeypad", true);

        etPassword = findViewById(R.id.enterMasterPassword);
        etPassword.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the soft keyboard at once, without waiting for the user to tap the field.
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (useKeypad)
            etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        else etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Log in automatically as soon as the typed password matches
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = etPassword.getText().toString();
                // Checks the password on every edit from the sixth character on; for "1234567" the
                // check runs at the 6th and 7th keystrokes. Exceptions from the check are dropped,
                // so the screen just stays open.
                if (password.length() >= 6) {
                    try {
                        if (dbHelper.authPassword(password)) {
                            if (inputMethodManager != null) {
                                inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                            }
                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(getBaseContext()).edit();
                            // Clearing these flags after a successful login means later starts
                            // skip registration and allow the fingerprint redirect again.
                            editor.putBoolean("fromImport", false);
                            editor.putBoolean("newUser", false);
                            editor.putBoolean("newUser2", false);
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            // Closing this screen takes it off the back stack, so Back from the
                            // main screen does not return to it.
                            finish();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ivKeyboard = findViewById(R.id.ivKeyboard);
        ivKeypad = findViewById(R.id.ivKeypad);
        ivKeyboard.setVisibility(View.INVISIBLE);
        ivKeypad.setVisibility(View.INVISIBLE);
        // Only the icon for the other input mode is visible; tapping it switches to that mode.
        if (useKeypad)
            ivKeyboard.setVisibility(View.VISIBLE);
        else
            ivKeypad.setVisibility(View.VISIBLE);

        ivKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivKeypad.setVisibility(View.VISIBLE);
                ivKeyboard.setVisibility(View.INVISIBLE);
                // A numeric password field becomes a masked text field; a plain numeric field
                // becomes a visible text field. Any other type keeps its input type, but the
                // preference is still saved.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD))
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                else if (etPassword.getInputType() == InputType.TYPE_CLASS_NUMBER)
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Saving the choice makes the next start open in text mode.
                editor = pref.edit();
                editor.putBoolean("useKeypad", false);
                editor.apply();
            }
        });

        ivKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivKeypad.setVisibility(View.INVISIBLE);
                ivKeyboard.setVisibility(View.VISIBLE);
                // The reverse mapping: masked text becomes a numeric password, and visible text
                // becomes a plain numeric field.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD))
                    etPassword.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                else if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                    etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                editor = pref.edit();
                editor.putBoolean("useKeypad", true);
                editor.apply();
            }
        });
    }

    private void backupDatabase() {
        // Creates the backup folder in the top folder of shared storage if it is missing; only one
        // level is created.
        File pathSDCard = new File(Environment.getExternalStorageDirectory() + "/EasySafe");
        if (!pathSDCard.exists()) pathSDCard.mkdir();
        try {
            File sd = Environment.getExternalStorageDirectory();
            File exportedDb = new File(sd, "/EasySafe/EasySafe.db");
            File currentDb = getDatabasePath("EasySafe.db");
            try (FileChannel src = new FileInputStream(currentDb).getChannel();
                 FileChannel dst = new FileOutputStream(exportedDb).getChannel()) {
                // Copies the whole database file over the previous backup, because
                // FileOutputStream empties the target file first. Failures are only printed to the
                // log, with no message to the user.
                dst.transferFrom(src, 0, src.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasPermissions(Context context, String... permissions) {
        // Below M, or when given null, this returns true, so callers go ahead without asking for
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context!= null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BACKUP: {
                // grantResults can be empty when the request is interrupted, which is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    backupDatabase();
                else Toast.makeText(LoginActivity.this, R.string.not_allowed_to_access_storage, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    public void onLogin(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
        }
        String password = etPassword.getText().toString();
        // Makes a new helper, because this handler can run while the one set up in onCreate is
        // still in place.
        dbHelper = new DbHelper(this);
        try {
            if (dbHelper.authPassword(password)) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putBoolean("fromImport", false);
                editor.putBoolean("newUser", false);
                editor.putBoolean("newUser2", false);
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                // A wrong password shows an error on the field and leaves the typed text in place.
                etPassword.setError(getString(R.string.incorrect_password));
            }
        } catch (Exception ignored) {
        }
    }

    private boolean fromImport() {
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so until a login clears it, fingerprint hardware is ignored and the
        // password screen is shown.
        return pref.getBoolean("fromImport", true);
    }

    private boolean isNewUser() {
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return pref.getBoolean("newUser", true);
    }

    public void useFingerprint(View view) {
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = pref.edit();
        // Setting this makes the next start go straight to FingerprintActivity, as the check in
        // onCreate requires.
        editor.putBoolean("skipKeyboard", true);
        editor.apply();
        Intent intent = new Intent(getApplicationContext(), FingerprintActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean skipKeyboard() {
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return pref.getBoolean("skipKeyboard", true);
    }

    private boolean autoBackup() {
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to false, so no backup is made until the setting is turned on.
        return pref.getBoolean("auto_backup", false);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first exits; a slower press only resets the timer.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // Goes to the home screen before closing, so the app is not left on screen.
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
            // Ends the whole process, not just this screen, so the next launch runs onCreate again
            // from the start.
            System.exit(0);
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }
}
