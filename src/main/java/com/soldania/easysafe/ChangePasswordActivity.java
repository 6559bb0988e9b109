package com.soldania.easysafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity for changing master password.
 */

public class ChangePasswordActivity extends AppCompatActivity {

    // *** VARIABLES *** //

    // Edittexts for new password & confirm new password
    EditText etNewPassword;
    EditText etConfirmNewPassword;


    // *Boolean for showing continued Locked screen if auto lock is enabled
    boolean fromBackground;

    //*Necessary for remember opened by keyboard
    ImageView ivKeyboard;
    ImageView ivKeypad;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    // *** FUNCTIONS *** //


    // Function for creating Change password screen
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Main Animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_change_password);

        // Add Toolbar
        ActionBar ab = getSupportActionBar();
        Drawable res = getResources().getDrawable(R.drawable.ic_cancel);
        if (ab != null) {
            ab.setHomeAsUpIndicator(res);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0);
        }

        // Listen to default shared preferences
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Get Boolean value for if use keypad (Default value is true)
        Boolean useKeypad = pref.getBoolean("useKeypad", true);

        // Edittexts
        etNewPassword = findViewById(R.id.etEnterNewPassword);

        if(useKeypad) {
            etNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        etConfirmNewPassword = findViewById(R.id.etConfirmNewPassword);
        if(useKeypad) {
            etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Defining toggle image views for changing keyboard
        ivKeyboard = findViewById(R.id.ivKeyboard);
        ivKeypad = findViewById(R.id.ivKeypad);

        ivKeyboard.setVisibility(View.INVISIBLE);
        ivKeypad.setVisibility(View.INVISIBLE);

        // Change between Keypad & Keyboard

        if(useKeypad) {

            // Make the view visible
            ivKeyboard.setVisibility(View.VISIBLE);


        } else if (!useKeypad) {
            // Make the view visible
            ivKeypad.setVisibility(View.VISIBLE);
        }





        // Listen to click event on the ivKeyboard
        ivKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Change between the two image views
                ivKeypad.setVisibility(View.VISIBLE);
                ivKeyboard.setVisibility(View.INVISIBLE);

                // If entered area is a keypad => Transform to keyboard
                if(etNewPassword.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else if(etNewPassword.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL)) {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // If entered area is a keypad => Transform to keyboard
                if(etConfirmNewPassword.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                    etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else if(etConfirmNewPassword.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL)) {
                    etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // Open editor for default shared preferences
                editor = pref.edit();

                // Change useKeypad boolean value for default shared preferences
                editor.putBoolean("useKeypad",false);

                // Apply
                editor.apply();
            }
        });

        // Listen to click event on the ivKeypad
        ivKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Change between the two image views
                ivKeypad.setVisibility(View.INVISIBLE);
                ivKeyboard.setVisibility(View.VISIBLE);


                // If entered area is a keyboard => Transform to Keypad
                if(etNewPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else if(etNewPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                }

                // If entered area is a keyboard => Transform to Keypad
                if(etConfirmNewPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else if(etConfirmNewPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    etConfirmNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                }

                // Open editor for default shared preferences
                editor = pref.edit();

                // Change useKeypad boolean value for default shared preferences
                editor.putBoolean("useKeypad",true);

                // Apply
                editor.apply();

            }
        });


    }

    // Automatic Password Lock
    // Function for resuming auto lock.
    protected void onResume(){
        super.onResume();

        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Get auto lock value (from Preference fragment)
        Boolean auto = pref.getBoolean("auto_logout", true);

        // If auto lock is enabled +
        // this activity is assumed to be started when application goes to background,
        // start auto lock
        if(fromBackground && auto) {
            // Back to Locked screen
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // On stopping this activity, check if auto lock is required
    @Override
    protected void onStop() {
        super.onStop();
        fromBackground = isApplicationGoingToBackground(this);
    }

    // Create menu for visible icon (Change icon)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_password, menu);
        return true;
    }

    // Actions on clicking specific menu icons
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            // If Save/Change button is clicked
            case R.id.mnChange:

                // Store entered passwords to variables
                final String newPassword = etNewPassword.getText().toString();
                final String confirmNewPassword = etConfirmNewPassword.getText().toString();

                // Initialize db
                final DbHelper dbHelper = new DbHelper(this);

                // Get length of the password
                int len = newPassword.length();

                //region If save button is clicked after changing password
                // Save the new password
                if (TextUtils.isEmpty(newPassword)) {
                    etNewPassword.setError(getString(R.string.required));
                } else if (TextUtils.isEmpty(confirmNewPassword)) {
                    etConfirmNewPassword.setError(getString(R.string.confirm_password));
                } else if (!newPassword.equals(confirmNewPassword)) {
                    etConfirmNewPassword.setError(getString(R.string.password_not_matched));
                } else if (len < 6) {
                    etConfirmNewPassword.setError(getString(R.string.at_least_6_chars));
                } else {
                    // Change master password and back to Settings screen
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            savePassword(dbHelper, newPassword);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            onPasswordSaved();
                        }
                    }.execute();
                }

                return true;
                //endregion

            // If back button is clicked
            case android.R.id.home:

                //region  Back to Settings screen

                // Back to Settings screen
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                finish();

                // Main Animation
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                return true;
                //endregion
        }

        return super.onOptionsItemSelected(item);
    }

    // Store the new password (RegisterActivity stores the first one instead)
    void savePassword(DbHelper dbHelper, String newPassword) {
        dbHelper.changeMasterPassword(newPassword);
    }

    // After the password is stored
    void onPasswordSaved() {
        // Toast of successful update
        Toast.makeText(getApplicationContext(), R.string.update_successful, Toast.LENGTH_SHORT).show();

        // Back to Settings screen
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
        finish();

        // Main Animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Method for checking if application is going to background mode.
    private boolean isApplicationGoingToBackground(final Context context){
        return EditEntry.isApplicationGoingToBackground(context);
    }

    // Back button => Back to Settings activity
    @Override
    public void onBackPressed() {
            //region  Back to Settings screen

            // Back to Settings screen
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivity(intent);
            finish();

            // Main Animation
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            //endregion
    }

}
