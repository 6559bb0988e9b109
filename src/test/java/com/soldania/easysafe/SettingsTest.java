/*
 * Tests that the settings screen writes the preferences other screens read. Five switches are
 * flipped once each, and their stored values are checked against the opposite defaults. The
 * password length is then changed from 10 to 14, and the result is seen in EditEntry's generator.
 * The change-password and upgrade entries open their screens, and a new master password replaces
 * the old one. The last test checks that EditEntry, ChangePasswordActivity and PasswordDetails go
 * to the login screen after the app has been in the background, unless auto_logout is off.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.preference.EditTextPreference;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

public class SettingsTest extends AppTest {

    @Test
    public void settingsStoreWhatTheOtherScreensRead() {
        registered();
        // An otherwise empty Bank entry lets EditEntry and PasswordDetails open with the title
        // "Bank".
        db.insertPassword("Bank", "", "", "", "", "", 0);
        SettingActivity settings = start(SettingActivity.class, null);
        for (String key : new String[]{"auto_clear_clipboard", "auto_logout", "auto_backup", "lowercase", "symbols"}) {
            clickSetting(settings, key);
        }
        // After one click each, the first three read false and the last two read true. Each
        // default passed to getBoolean is the opposite of the expected value, so a key that was
        // never written fails.
        assertFalse(pref.getBoolean("auto_clear_clipboard", true) || pref.getBoolean("auto_logout", true)
                || pref.getBoolean("lowercase", true));
        assertTrue(pref.getBoolean("auto_backup", false) && pref.getBoolean("symbols", false));

        clickSetting(settings, "maxLength");
        EditTextPreference length = (EditTextPreference) ((SettingActivity.SettingsFragment) settings
                .getFragmentManager().findFragmentById(android.R.id.content)).findPreference("maxLength");
        // The dialog shows the stored length of 10 before it is edited.
        assertEquals("10", length.getEditText().getText().toString());
        length.getEditText().setText("14");
        ((AlertDialog) length.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted so the new length is stored before EditEntry reads it.
        ShadowLooper.idleMainLooper();
        EditEntry edit = start(EditEntry.class, "Bank");
        // clickDice(null) acts like tapping the dice. With lowercase off and symbols on, the 14
        // characters come from capitals, digits and symbols only.
        edit.clickDice(null);
        String generated = edit.etPassword.getText().toString();
        assertTrue(generated, generated.matches("[A-Z0-9!@#$%^&*()_\\-+=<>?/{}~|]{14}"));

        // These two entries are found by their visible title text rather than by a key.
        clickSetting(settings, text(R.string.change_password));
        assertOpened(settings, ChangePasswordActivity.class);
        clickSetting(settings, text(R.string.upgrade_pro));
        assertOpened(settings, UpgradeProActivity.class);
    }

    @Test
    public void changedMasterPasswordReplacesTheOldOne() {
        registered();
        ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
        ((EditText) change.findViewById(R.id.etEnterNewPassword)).setText("654321");
        ((EditText) change.findViewById(R.id.etConfirmNewPassword)).setText("654321");
        menu(change, R.id.mnChange);
        assertEquals(text(R.string.update_successful), toast());
        assertOpened(change, SettingActivity.class);
        // After the change, the old master password no longer authenticates.
        assertFalse(db.authPassword(MASTER));
        assertTrue(db.authPassword("654321"));
    }

    // Another app comes on top of the screen, then the user comes back to it
    private boolean locksAfterAnotherApp(Class<? extends Activity> screen) {
        Intent intent = new Intent(app, screen).putExtra("title", "Bank");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().pause().stop().restart().resume().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
    }

    @Test
    public void comingBackAfterAnotherAppShowsTheLogin() {
        registered();
        db.insertPassword("Bank", "", "", "", "", "", 0);
        // With no process list set, the app does not count as backgrounded, so no lock happens.
        assertFalse(locksAfterAnotherApp(EditEntry.class));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // Listing this process as IMPORTANCE_CACHED makes the app look backgrounded, which
        // triggers the lock on return.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertTrue(locksAfterAnotherApp(EditEntry.class));
        assertTrue(locksAfterAnotherApp(ChangePasswordActivity.class));
        assertTrue(locksAfterAnotherApp(PasswordDetails.class));

        // With auto_logout off, even a backgrounded app does not lock.
        pref.edit().putBoolean("auto_logout", false).apply();
        assertFalse(locksAfterAnotherApp(EditEntry.class));
        assertFalse(locksAfterAnotherApp(PasswordDetails.class));
    }
}
