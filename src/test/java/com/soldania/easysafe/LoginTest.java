/*
 * Robolectric tests of the login flow: registration on a first start, unlocking by button or by
 * typing, the stored form of the master password, the remembered keypad or keyboard, clipboard
 * clearing, the backup at start, leaving with two backs, and fingerprint unlock. Most tests call
 * registered() first, so LoginActivity finds a master password; the registration tests instead
 * drive the screen LoginActivity opens through its change action. A test sees the preferences and
 * database state set up by AppTest and by its own earlier steps.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.security.Permission;

public class LoginTest extends AppTest {
    /**
     * The master field's input types: digits shown as dots, or any text treated as a password.
     */
    static final int KEYPAD = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    static final int KEYBOARD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    // A first start: the launcher opens the registration, where the password is typed twice
    private Activity register(String password, String confirm) {
        // With no master password, LoginActivity opens another screen at once; follow starts it,
        // and the two new-password fields are found there.
        Activity register = follow(start(LoginActivity.class, null));
        ((EditText) register.findViewById(R.id.etEnterNewPassword)).setText(password);
        ((EditText) register.findViewById(R.id.etConfirmNewPassword)).setText(confirm);
        // mnChange is the save action inherited from ChangePasswordActivity.
        menu(register, R.id.mnChange);
        return register;
    }

    private void assertError(Activity activity, int field, int message) {
        // getError returns null when no error is set, which String.valueOf turns into "null", so a
        // missing error fails as a text mismatch.
        assertEquals(text(message), String.valueOf(((EditText) activity.findViewById(field)).getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartRegistersAndOpensTheSafe() {
        assertOpened(register(MASTER, MASTER), MainActivity.class);
        assertTrue(db.authPassword(MASTER));
        // The stored master value does not contain the typed password as plain text.
        assertFalse(db.getMasterPassword().contains(MASTER));
        // A fresh registration stores the not-Pro value "0".
        assertEquals("0", db.checkPro());
        LoginActivity login = start(LoginActivity.class, null);
        // Once registration is done, a new start stays on the login screen and shows its password
        // field.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.enterMasterPassword));
    }

    @Test
    public void registrationRefusesBadPasswords() {
        // Each case stops at the first rule it breaks: empty new password, empty confirmation,
        // mismatch, then fewer than six characters ("12345" has five), the last one reported on
        // the confirmation field.
        assertError(register("", ""), R.id.etEnterNewPassword, R.string.required);
        assertError(register(MASTER, ""), R.id.etConfirmNewPassword, R.string.confirm_password);
        assertError(register(MASTER, "654321"), R.id.etConfirmNewPassword, R.string.password_not_matched);
        assertError(register("12345", "12345"), R.id.etConfirmNewPassword, R.string.at_least_6_chars);
        // None of the refused attempts cleared newUser.
        assertTrue(pref.getBoolean("newUser", true));
    }

    @Test
    public void unlockByButtonOrByTyping() {
        registered();
        LoginActivity login = start(LoginActivity.class, null);
        EditText field = login.findViewById(R.id.enterMasterPassword);
        field.setText("wrong1234");
        // A wrong password sets the error on the field and opens nothing.
        login.onLogin(field);
        assertError(login, R.id.enterMasterPassword, R.string.incorrect_password);
        field.setText(MASTER);
        login.onLogin(field);
        assertOpened(login, MainActivity.class);

        login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.enterMasterPassword)).setText(MASTER);
        assertOpened(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    // Master rows that were not written hashed: none yet, or the password itself
    @Test
    public void masterRowsFromBeforeHashingAreKept() {
        assertEquals("", db.getMasterPassword());
        // Writes the bare password into the master row by SQL, bypassing registerMasterPassword.
        db.getWritableDatabase().execSQL("UPDATE masterPassword SET mPassword = ?", new Object[]{MASTER});
        // Against the bare row a wrong password still fails and the right one succeeds. After that
        // success the row no longer holds the bare text, and the same password keeps working
        // against the rewritten value.
        assertFalse(db.authPassword("654321"));
        assertTrue(db.authPassword(MASTER));
        assertFalse(db.getMasterPassword().contains(MASTER));
        assertTrue(db.authPassword(MASTER));
    }

    @Test
    public void keypadOrKeyboardIsRemembered() {
        registered();
        LoginActivity login = start(LoginActivity.class, null);
        EditText field = login.findViewById(R.id.enterMasterPassword);
        // Keypad entry is the default when nothing is stored.
        assertEquals(KEYPAD, field.getInputType());
        // Tapping the keyboard icon switches the field and stores useKeypad as false.
        login.findViewById(R.id.ivKeyboard).performClick();
        assertEquals(KEYBOARD, field.getInputType());
        assertFalse(pref.getBoolean("useKeypad", true));

        // A new start reads useKeypad, opens with the keyboard and hides the keyboard icon, since
        // that mode is already in use.
        login = start(LoginActivity.class, null);
        assertEquals(KEYBOARD, ((EditText) login.findViewById(R.id.enterMasterPassword)).getInputType());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.ivKeyboard).getVisibility());
        login.findViewById(R.id.ivKeypad).performClick();
        assertTrue(pref.getBoolean("useKeypad", false));
    }

    @Test
    public void clipboardIsClearedAtStartUnlessTurnedOff() {
        registered();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "secret"));
        // With auto_clear_clipboard unset, the login start replaces the clip with empty text.
        start(LoginActivity.class, null);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Once the option is turned off, the clip survives a start.
        pref.edit().putBoolean("auto_clear_clipboard", false).apply();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "secret"));
        start(LoginActivity.class, null);
        assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backupAtStartNeedsTheStoragePermission() {
        registered();
        pref.edit().putBoolean("auto_backup", true).apply();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        LoginActivity login = start(LoginActivity.class, null);
        // With auto_backup on and the storage permission not granted, the login start requests
        // write access.
        assertEquals(storage[0], shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the request shows the storage toast and leaves no backup file behind.
        login.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.not_allowed_to_access_storage), toast());
        File backup = new File(Environment.getExternalStorageDirectory(), "EasySafe/EasySafe.db");
        assertFalse(backup.exists());

        // After the permission is granted, the next start copies the database file; equal,
        // non-zero lengths show a complete copy.
        shadowOf(app).grantPermissions(storage);
        start(LoginActivity.class, null);
        assertEquals(app.getDatabasePath(DbHelper.DATABASE_NAME).length(), backup.length());
        assertTrue(backup.length() > 0);
    }

    @Test
    public void backTwiceLeaves() {
        registered();
        LoginActivity login = start(LoginActivity.class, null);
        login.onBackPressed();
        // The first back only shows a toast and keeps the screen.
        assertEquals("Press once again to exit", toast());
        assertFalse(login.isFinishing());
        // A security manager that allows everything except exit turns System.exit into a
        // SecurityException that carries the status, so the test catches it instead of the JVM
        // stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The default is restored even when the assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(null);
        }
        // Before exiting, the login finishes and starts the home screen.
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // Hardware, an enrolled finger, the permission, and one log-in with the password before
    private ShadowFingerprintManager fingerprintReady() {
        registered();
        pref.edit().putBoolean("fromImport", false).apply();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The shadow of the system FingerprintManager lets the test set hardware presence and
        // enrolled fingers, and deliver success or failure.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void unlockWithFingerprint() {
        ShadowFingerprintManager sensor = fingerprintReady();
        // With all of this in place, LoginActivity opens FingerprintActivity first.
        Activity fingerprint = follow(start(LoginActivity.class, null));
        // The shadow reports a recognised finger to the listening handler; the screen then opens
        // the safe and is finishing.
        sensor.authenticationSucceeds();
        assertOpened(fingerprint, MainActivity.class);
        assertTrue(fingerprint.isFinishing());
    }

    @Test
    public void unknownFingerStaysAndPasswordIsTheWayBack() {
        ShadowFingerprintManager sensor = fingerprintReady();
        FingerprintActivity fingerprint = (FingerprintActivity) follow(start(LoginActivity.class, null));
        // An unknown finger shows the auth_failed toast and the screen keeps waiting.
        sensor.authenticationFails();
        assertEquals(text(R.string.auth_failed), toast());
        assertFalse(fingerprint.isFinishing());

        // usePassword returns to a login that shows the password field.
        fingerprint.usePassword(null);
        LoginActivity login = (LoginActivity) follow(fingerprint);
        assertNotNull(login.findViewById(R.id.enterMasterPassword));
        // A later start also shows the password field, because usePassword stored skipKeyboard as
        // false.
        assertNotNull(start(LoginActivity.class, null).findViewById(R.id.enterMasterPassword));
        // From the password login, useFingerprint opens the fingerprint screen again.
        login.useFingerprint(null);
        assertOpened(login, FingerprintActivity.class);
    }
}
