/*
 * Base class of the Robolectric screen tests. Each test gets the application, its default
 * preferences and a DbHelper, plus helpers that start a screen with a "title" extra, follow the
 * activity a screen started, press menu items and dialog buttons, tap settings and search view
 * trees. Everything runs in step: AsyncTasks run inline and each action idles the main looper, so
 * the next assertion sees its result.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the app, its preferences and database, and ways to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Six digits, which meets the six-character minimum that LoginTest checks at registration.
     */
    static final String MASTER = "123456";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    DbHelper db;

    @Before
    public void setUpApp() {
        // AsyncTasks started by the screens run on the calling thread, so their work is done
        // before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DbHelper(app);
    }

    // What RegisterActivity leaves behind
    void registered() {
        db.registerMasterPassword(MASTER);
        db.nonPro();
        pref.edit().putBoolean("newUser", false).apply();
    }

    <T extends Activity> T start(Class<T> screen, String title) {
        Intent intent = new Intent(app, screen);
        if (title != null) intent.putExtra("title", title);
        // setup drives the activity through create, start, resume and visible, so the returned
        // screen is in front and laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Starts the screen that this one opened, as the system would
    Activity follow(Activity from) {
        // Reading the started intent also removes it from the queue, so a later call on the same
        // screen sees the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertOpened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen that started nothing compares null with the expected class name, so the failure
        // message shows null.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    static void menu(Activity activity, int id) {
        // A RoboMenuItem that carries only the id is enough, because the screens switch on
        // getItemId.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    // The add action of the safe, with a title typed in its dialog
    static void add(MainActivity main, String title) {
        menu(main, R.id.mnAdd);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The only EditText in the dialog is the title field that addEntry builds.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(title);
        confirm();
    }

    // The positive button of the dialog on top
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click listener's work, such as starting a screen or showing a toast, has run once
        // this returns.
        ShadowLooper.idleMainLooper();
    }

    // Taps the setting with this key or title on the settings screen
    static void clickSetting(SettingActivity settings, String name) {
        // The PreferenceFragment shows its Preference objects as rows of its own ListView,
        // android.R.id.list.
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Preference setting = (Preference) list.getItemAtPosition(i);
            // A setting matches either by its key or by its shown title.
            if (name.equals(setting.getKey()) || name.equals(String.valueOf(setting.getTitle()))) {
                // A click with a null view still goes through the list's click listener, which
                // runs the preference's click handling.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no setting " + name);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String text(int id) {
        return app.getString(id);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with children in order, so it returns the first match in
        // layout order, or null when there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
