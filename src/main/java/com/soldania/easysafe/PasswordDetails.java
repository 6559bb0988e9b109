/*
 * Shows one password entry, read by title through DbHelper.getData, and paints the action bar and
 * the background in the entry's stored colour. The password stays in a field after the cursor is
 * closed, so copyPassword needs no new query. Edit passes the title to EditEntry and finishes this
 * screen, so the details are read again when a new PasswordDetails opens after editing. Delete
 * asks for confirmation before it removes the row and returns to the list.
 */
package com.soldania.easysafe;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * One entry, named by the extra "title": its fields in its colour, the password copied on a tap,
 * and the ways to edit or delete it.
 */
public class PasswordDetails extends AutoLockActivity {
    DbHelper dbHelper;
    String title, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_details);

        dbHelper = new DbHelper(this);
        title = getIntent().getStringExtra("title");
        Cursor data = dbHelper.getData(title);
        // Only the first row is read, since the add dialog refuses a second row with the same
        // title.
        data.moveToFirst();

        // The two arrays pair by index: views[i] shows column columns[i]. Index 2, for example,
        // puts "password" into tvPassword, so a new field must be added at the same position in
        // both arrays.
        int[] views = {R.id.tvTitle, R.id.tvUsername, R.id.tvPassword, R.id.tvUrl, R.id.tvRemarks, R.id.tvUpdated};
        String[] columns = {"title", "username", "password", "url", "remarks", "updated"};
        for (int i = 0; i < views.length; i++) {
            ((TextView) findViewById(views[i])).setText(data.getString(data.getColumnIndex(columns[i])));
        }
        password = data.getString(data.getColumnIndex("password"));
        // The colour is read as a packed ARGB int, as insertPassword stores it from colorPrimary,
        // and is used unchanged for both backgrounds.
        int color = data.getInt(data.getColumnIndex("color"));
        data.close();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        findViewById(R.id.ivBackground).setBackgroundColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.password_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnEdit:
                // EditEntry comes back to a new PasswordDetails
                Intent intent = new Intent(getApplicationContext(), EditEntry.class);
                intent.putExtra("title", title);
                startActivity(intent);
                finish();
                return true;

            case R.id.mnDelete:
                // The row is deleted only by the positive button; cancel leaves both the row and
                // the screen as they are.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.delete_confirm)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dbHelper.deletePassword(title);
                                // Finishing returns to MainActivity, whose onResume rebuilds the
                                // list without the deleted title.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // The clipboard that LoginActivity clears at start
    public void copyPassword(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", password));
        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
    }
}
