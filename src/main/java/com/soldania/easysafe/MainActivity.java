/*
 * Lists the safe's password entries or its notes from DbHelper, filters them by the search text,
 * and opens a screen for the chosen title, passing it in the "title" extra. showList builds a new
 * adapter from fresh database reads on every resume, mode toggle and query change, so edits made
 * on other screens show up on return. The add dialog inserts a blank row first and opens the
 * editor only when the insert returns true; a false result is reported as a taken title. As an
 * AutoLockActivity, the safe sends the user back to the login after the app was in the background
 * and auto_logout is on.
 */
package com.soldania.easysafe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

/**
 * The safe: the password entries, or the notes, in a list that the search box filters by title.
 */
public class MainActivity extends AutoLockActivity implements SearchView.OnQueryTextListener {
    DbHelper dbHelper;
    ListView listView;
    // The note list is shown instead of the password list
    boolean showNotes;
    /**
     * The current search text, empty while nothing is typed. It is kept across list rebuilds, so
     * switching between passwords and notes applies the same filter to the other list.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The safe is the root screen, so the Up arrow that AutoLockActivity turns on is turned
        // off again; its home handling would otherwise just finish the safe.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        dbHelper = new DbHelper(this);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is the title string itself, and the opened screen uses it as the
                // row key. Notes open in NoteActivity and entries open in the read-only
                // PasswordDetails.
                open(showNotes ? NoteActivity.class : PasswordDetails.class, (String) parent.getItemAtPosition(position));
            }
        });

        // checkPro gives "0" for the not-Pro row that registration writes, and only then does the
        // consent flow of GdprHelper start; "1", written by purchasedPro, skips it.
        if (dbHelper.checkPro().equals("0")) {
            new GdprHelper(this).initialize();
        }
    }

    // Shows what the other screens changed
    @Override
    protected void onResume() {
        // AutoLockActivity may start the login and finish here; the list is rebuilt anyway.
        super.onResume();
        showList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch).getActionView();
        // Every keystroke reaches onQueryTextChange below, which refilters the list at once.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnAdd:
                addEntry();
                return true;

            case R.id.mnNotes:
                // query is left as it is, so the search typed for one list carries over to the
                // other.
                showNotes = !showNotes;
                showList();
                return true;

            case R.id.mnSettings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Returning false leaves the submit to the SearchView's own handling, since filtering
        // already happened on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        query = text;
        showList();
        return true;
    }

    private void showList() {
        if (showNotes) {
            ListViewAdapter2 adapter = new ListViewAdapter2(this, R.layout.listview_adapter2_layout,
                    dbHelper.getAllNoteTitles(), dbHelper.getAllNote(), dbHelper.getAllCreated());
            adapter.filter(query);
            listView.setAdapter(adapter);
        } else {
            // Filtered titles no longer line up with the passwords and colours, so a search uses
            // the adapter's search mode, which reads neither
            ListViewAdapter adapter = new ListViewAdapter(this, R.layout.listview_adapter_layout,
                    dbHelper.getAllTitles(), dbHelper.getAllPasswords(), dbHelper.getAllColors(), !query.isEmpty());
            adapter.filter(query);
            listView.setAdapter(adapter);
        }
    }

    // Asks for the title of a new entry or note, then opens it for editing
    private void addEntry() {
        final EditText etTitle = new EditText(this);
        etTitle.setHint(R.string.title);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add)
                .setView(etTitle)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty title is refused before any insert. A new note gets empty text;
                        // a new entry gets four empty fields and the primary colour as its packed
                        // colour int.
                        String title = etTitle.getText().toString();
                        // Entries also take their creation time in the note date format of
                        // NoteActivity.getDateTime.
                        String created = NoteActivity.getDateTime();
                        if (TextUtils.isEmpty(title)) {
                            Toast.makeText(MainActivity.this, R.string.required_field, Toast.LENGTH_SHORT).show();
                        } else if (showNotes ? dbHelper.insertNote(title, "", created)
                                : dbHelper.insertPassword(title, "", "", "", "", created,
                                getResources().getColor(R.color.colorPrimary))) {
                            // A new entry opens in EditEntry so its empty fields can be filled,
                            // not in PasswordDetails; the list picks up the new row through
                            // onResume on return.
                            open(showNotes ? NoteActivity.class : EditEntry.class, title);
                        } else {
                            // A false insert result is taken to mean the title is already in use.
                            Toast.makeText(MainActivity.this, R.string.title_already_exists, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Every screen opened from here receives the title in the "title" extra; NoteActivity and
     * PasswordDetails load their row by it.
     */
    private void open(Class<?> screen, String title) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
