/*
 * Edits one stored password entry, found by the title passed in the launching intent's extras.
 * onCreate reads that row through DbHelper, keeps its values as the originals and fills the
 * fields; madeChanges compares the fields and the chosen color against those originals to decide
 * whether leaving needs a confirmation. Saving stamps a fresh time and writes the fields and color
 * back, then returns to MainActivity; a rename inserts under the new title and only then deletes
 * the old one. Leaving without saving reopens PasswordDetails for the original title. onStop
 * records whether the app left the foreground, and the next onResume sends the user to
 * LoginActivity when the auto_logout preference allows it.
 */
package com.soldania.easysafe;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * TargetApi only silences lint warnings for newer-API calls; the SDK_INT checks below still choose
 * at run time how the visibility icon is set.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EditEntry extends AppCompatActivity {
    /**
     * Checked state given to the visibility button above Lollipop; false matches the unchecked
     * state set in onCreate, where the password starts visible.
     */
    private boolean mIsChecked;
    /**
     * Title the entry had when the screen opened; it is the extra for reopening PasswordDetails
     * and the row deleted after a successful rename.
     */
    private String mUpdateTitle;
    /**
     * Color currently chosen, changed only by the color picker's OK button; it is saved with the
     * entry and compared with color in madeChanges.
     */
    private int mColor;
    /**
     * Timestamp set by getDateTime just before each save and handed to the database call.
     */
    private String mUpdated;
    DbHelper dbHelper;
    ImageView ivBackground;
    EditText etTitle, etUsername, etPassword, etWebsite, etRemarks;
    ImageButton visibilityButton;
    /**
     * Set in onStop and read in the next onResume; it is false until the first stop, so the first
     * resume never logs out.
     */
    boolean fromBackground;

    /**
     * Values as loaded from the database; madeChanges compares the fields against them, so they
     * must stay unchanged after onCreate.
     */
    String title, username, password, url, remarks;
    Integer color;

    /**
     * True when the app's process has left the foreground: another app or the home screen is on
     * top. Another screen of this app on top, or the screen turned off, keep it in the foreground.
     */
    static boolean isApplicationGoingToBackground(final Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with this process's current state, including
        // the importance tested below.
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays while
        // an entry is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_edit_entry);

        ActionBar actionBar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_cancel);

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        dbHelper = new DbHelper(this);

        etTitle = findViewById(R.id.etTitle);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        // The password starts shown. clickVisibility tests for exactly this input type, so the two
        // must stay the same value.
        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        visibilityButton = findViewById(R.id.ibVisibility);
        // Lollipop gets a fixed drawable; later versions pick the drawable by state, where a
        // negated attribute means not checked, here paired with the visible password.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            visibilityButton.setImageResource(R.drawable.ic_visibility_off);
        } else {
            int[] state;
            state = new int[]{-android.R.attr.state_checked};
            visibilityButton.setImageState(state, true);
        }

        etWebsite = findViewById(R.id.etUrl);
        etRemarks = findViewById(R.id.etRemarks);

        Bundle passBundle = getIntent().getExtras();
        // The caller must put the title of an existing entry in the "title" extra, because the
        // row's columns are read straight after moveToFirst.
        String entryTitle = passBundle.getString("title");
        mUpdateTitle = entryTitle;
        Cursor data = dbHelper.getData(entryTitle);
        data.moveToFirst();

        title = data.getString(data.getColumnIndex("title"));
        username = data.getString(data.getColumnIndex("username"));
        password = data.getString(data.getColumnIndex("password"));
        url = data.getString(data.getColumnIndex("url"));
        remarks = data.getString(data.getColumnIndex("remarks"));
        color = data.getInt(data.getColumnIndex("color"));

        // All values are copied out first, so the cursor can be closed before the views are
        // filled.
        if (!data.isClosed()) {
            data.close();
        }

        etTitle.setText(title);
        // Puts the cursor after the last character of the title instead of at its start.
        etTitle.setSelection(etTitle.getText().length());
        etUsername.setText(username);
        etPassword.setText(password);
        etWebsite.setText(url);
        etRemarks.setText(remarks);

        // mColor starts equal to the stored color, so leaving the picker untouched counts as no
        // change.
        mColor = color;
        ivBackground = findViewById(R.id.ivBackground);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        ivBackground.setBackgroundColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Boolean autoLogout = preferences.getBoolean("auto_logout", true);
        // auto_logout defaults to true, so logout after a trip to the background happens unless
        // the user turned it off.
        if(fromBackground && autoLogout) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            // finish removes the editor, so the entry is not left open behind the login screen.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recomputed on every stop, so a later stop caused by another screen of this app clears an
        // earlier true value.
        fromBackground = isApplicationGoingToBackground(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        // Read once before the switch; only the save branch uses it.
        String newTitle = etTitle.getText().toString();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same handling as onBackPressed: confirm only when something differs from the
                // loaded entry.
                if (madeChanges()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditEntry.this);
                    builder.setMessage("Exit without saving?").setTitle("Confirm")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle passBundle = new Bundle();
                                    // The original title is passed even if the field was edited,
                                    // since the unsaved new title has no row.
                                    passBundle.putString("title", mUpdateTitle);
                                    Intent intent = new Intent(getApplicationContext(), PasswordDetails.class);
                                    intent.putExtras(passBundle);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Bundle passBundle = new Bundle();
                    passBundle.putString("title", mUpdateTitle);
                    Intent intent = new Intent(getApplicationContext(), PasswordDetails.class);
                    intent.putExtras(passBundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return true;

            case R.id.mnSave:
                // An empty title is refused: the field shows an error, false is returned and the
                // screen stays open.
                if(TextUtils.isEmpty(newTitle)) {
                    etTitle.setError(getString(R.string.required_field));
                    return false;
                }
                // Title unchanged: updatePassword receives the same title along with the other
                // fields, the new time and the color.
                if(newTitle.equals(mUpdateTitle)) {
                    getDateTime();
                    dbHelper.updatePassword(etTitle.getText().toString(), etUsername.getText().toString(), etPassword.getText().toString(), etWebsite.getText().toString(), etRemarks.getText().toString(), mUpdated, mColor);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    getDateTime();
                    // Rename: the new row is inserted first and the old one deleted only on
                    // success, so a failed insert keeps the original. For example, renaming "Bank"
                    // to "Mail" while "Mail" exists fails, "Bank" stays, and the title field shows
                    // the already-exists error.
                    success = dbHelper.insertPassword(etTitle.getText().toString(), etUsername.getText().toString(), etPassword.getText().toString(), etWebsite.getText().toString(), etRemarks.getText().toString(), mUpdated, mColor);
                    if(success){
                        dbHelper.deletePassword(mUpdateTitle);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                        return true;
                    } else {
                        etTitle.setError(getString(R.string.title_already_exists));
                        return false;
                    }
                }

            case R.id.mnColor:
                showColorPicker();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a circular color wheel with a lightness slider, starting at mColor. The selection
     * listener does nothing, so only OK changes mColor and recolors the action bar and background;
     * cancel keeps the previous color.
     */
    void showColorPicker(){
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(mColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .lightnessSliderOnly()
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        mColor = selectedColor;
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mColor));
                        ivBackground.setBackgroundColor(mColor);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Switches the password between shown and masked and puts the cursor at its end. mIsChecked ^=
     * true flips the flag and yields the new value, so the state is +state_checked or
     * -state_checked; from onCreate's false, the first tap hides the password and sets checked,
     * the state paired with a masked password.
     */
    public void clickVisibility(View view) {
        if (etPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.getText().length());
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                visibilityButton.setImageResource(R.drawable.ic_visibility);
            } else {
                int[] state;
                state = new int[] {((mIsChecked ^= true) ? 1 : -1) * android.R.attr.state_checked};
                visibilityButton.setImageState(state, true);
            }
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.getText().length());
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                visibilityButton.setImageResource(R.drawable.ic_visibility_off);
            } else {
                int[] state;
                state = new int[] {((mIsChecked ^= true) ? 1 : -1) * android.R.attr.state_checked};
                visibilityButton.setImageState(state, true);
            }
        }
    }

    /**
     * The time of the save, as notes and new entries are dated.
     */
    private void getDateTime() {
        mUpdated = NoteActivity.getDateTime();
    }

    /**
     * super is not called, so back always goes through this check and reopens PasswordDetails for
     * the original title instead of just closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (madeChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditEntry.this);
            builder.setMessage("Exit without saving?").setTitle("Confirm")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle passBundle = new Bundle();
                            passBundle.putString("title", mUpdateTitle);
                            Intent intent = new Intent(getApplicationContext(), PasswordDetails.class);
                            intent.putExtras(passBundle);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Bundle passBundle = new Bundle();
            passBundle.putString("title", mUpdateTitle);
            Intent intent = new Intent(getApplicationContext(), PasswordDetails.class);
            intent.putExtras(passBundle);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Fills the password field with a random password built from the generator preferences, then
     * spins the dice icon.
     */
    public void clickDice(View v) {
        ImageView ibDice = findViewById(R.id.ibGenerate);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Integer maxLength = preferences.getInt("maxLength", 10);
        Boolean lowercase = preferences.getBoolean("lowercase", true);
        Boolean uppercase = preferences.getBoolean("uppercase", true);
        Boolean numbers = preferences.getBoolean("numbers", true);
        Boolean symbols = preferences.getBoolean("symbols", false);
        // With every set switched off, lowercase is forced on so the pool is never empty;
        // nextInt(0) would throw.
        if(!lowercase && !uppercase && !numbers && !symbols) {
            lowercase = true;
        }

        int i = 0;
        String strPossibleChars = "";

        // Sets are appended in this order. With the defaults, 26 uppercase, 26 lowercase and 10
        // digits give a pool of 62, and 10 characters are drawn.
        if (uppercase) strPossibleChars = strPossibleChars + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (lowercase) strPossibleChars = strPossibleChars + "abcdefghijklmnopqrstuvwxyz";
        if (numbers) strPossibleChars = strPossibleChars + "0123456789";
        if (symbols) strPossibleChars = strPossibleChars + "!@#$%^&*()_-+=<>?/{}~|";

        char[] possibleChars = strPossibleChars.toCharArray();
        StringBuilder sb = new StringBuilder();
        // SecureRandom picks each index uniformly, and the same character may be drawn more than
        // once.
        Random rand = new SecureRandom();

        // A maxLength of 0 or below leaves the password empty.
        while (i < maxLength) {
            sb.append(possibleChars[rand.nextInt(possibleChars.length)]);
            i++;
        }
        etPassword.setText(sb.toString());
        etPassword.setSelection(etPassword.getText().length());

        ibDice.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise));
    }

    /**
     * Compares current values with the loaded ones, not with a record of edits, so an edit that is
     * undone (for example "Mail" to "Mail2" and back) counts as no change.
     */
    private boolean madeChanges() {
        return !title.equals(etTitle.getText().toString())
                || !username.equals(etUsername.getText().toString())
                || !password.equals(etPassword.getText().toString())
                || !url.equals(etWebsite.getText().toString())
                || !remarks.equals(etRemarks.getText().toString())
                || !color.equals(mColor);
    }
}
