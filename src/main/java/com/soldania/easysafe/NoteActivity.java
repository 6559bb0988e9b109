/*
 * Loads the note whose title arrives in the "title" extra into an editable field. Save writes the
 * text back with the current time and Delete removes the row; both then finish, and MainActivity's
 * onResume shows the change. The title is the key for loading, updating and deleting, and this
 * screen does not change it.
 */
package com.soldania.easysafe;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One note, named by the extra "title": its text is changed and saved, or the note deleted.
 */
public class NoteActivity extends AutoLockActivity {
    DbHelper dbHelper;
    String title;
    EditText etNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        dbHelper = new DbHelper(this);
        title = getIntent().getStringExtra("title");
        setTitle(title);
        etNote = findViewById(R.id.etNote);
        Cursor data = dbHelper.getNote(title);
        // Only the first row is read, since the add dialog refuses a second row with the same
        // title.
        data.moveToFirst();
        etNote.setText(data.getString(data.getColumnIndex(DbHelper.NOTES_COLUMN_NOTE)));
        data.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnSave:
                // Saving replaces the stored date with the current time.
                dbHelper.updateNote(title, etNote.getText().toString(), getDateTime());
                finish();
                return true;

            case R.id.mnDelete:
                dbHelper.deleteNote(title);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // The date of notes and entries: month abbreviation, 12-hour time and AM/PM marker, in the
    // default locale
    static String getDateTime() {
        // hh runs from 01 to 12, so a time of 15:07 prints as 03:07 followed by the PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        return sdf.format(Calendar.getInstance().getTime());
    }
}
