/*
 * Robolectric tests for the notes screen. They add notes through the main screen's notes menu and
 * check that duplicate and empty titles are refused. They also check that saved notes are listed
 * with their text and a formatted creation time, that search narrows the list, and that a note can
 * be opened, changed or deleted. Both lists are checked through row, which turns one adapter row
 * into a single comparable string.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class NotesTest extends AppTest {

    /**
     * Builds the row view straight from the adapter with no recycled view, so it reflects the
     * adapter's current data, including any search filter. It joins title, note and creation time
     * with " | ", giving for example "Door | code 42 | Feb 02, 2026 11:00 AM".
     */
    private static String row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_note_title)).getText() + " | "
                + ((TextView) row.findViewById(R.id.item_note)).getText() + " | "
                + ((TextView) row.findViewById(R.id.item_created)).getText();
    }

    @Test
    public void addedNotesAreListedWithTextAndDate() {
        registered();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        menu(main, R.id.mnNotes);
        add(main, "Wifi");
        NoteActivity note = (NoteActivity) follow(main);
        note.etNote.setText("pass 1234");
        menu(note, R.id.mnSave);
        // Saving finishes the note screen and hands control back to the main screen for the next
        // add.
        assertTrue(note.isFinishing());
        add(main, "Door");
        // A newly added note's screen carries its title as the activity title.
        assertEquals("Door", follow(main).getTitle());
        add(main, "Wifi");
        // "Wifi" was already saved above, so this second add is refused with a toast.
        assertEquals(text(R.string.title_already_exists), toast());
        add(main, "");
        assertEquals(text(R.string.required_field), toast());

        // The list is read only after a pause and resume. Two rows mean the refused duplicate and
        // the empty title stored nothing.
        controller.pause().resume();
        assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getCount());
        // The creation time is not fixed, so only its shape is checked: a capitalised three-letter
        // month, a two-digit day, a four-digit year and a 12-hour time with AM or PM.
        assertTrue(row(main, 0), row(main, 0).matches("Wifi \\| pass 1234 \\| [A-Z][a-z]{2} \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void searchNarrowsTheNotesAndOpensTheOneFound() {
        registered();
        db.insertNote("Wifi", "pass 1234", "Jan 01, 2026 10:00 AM");
        db.insertNote("Door", "code 42", "Feb 02, 2026 11:00 AM");
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.mnNotes);
        // The query "do" matches "Door" despite its capital D, so after filtering only that note
        // is at position 0.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("do", false);
        assertEquals("Door | code 42 | Feb 02, 2026 11:00 AM", row(main, 0));
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Clicking position 0 of the filtered list opens "Door", not "Wifi", which was inserted
        // first.
        assertEquals("code 42", ((NoteActivity) follow(main)).etNote.getText().toString());
    }

    @Test
    public void aNoteIsChangedOrDeleted() {
        registered();
        db.insertNote("Wifi", "pass 1234", "Jan 01, 2026 10:00 AM");
        db.insertNote("Door", "code 42", "Feb 02, 2026 11:00 AM");
        NoteActivity note = start(NoteActivity.class, "Wifi");
        note.etNote.setText("pass 5678");
        menu(note, R.id.mnSave);
        // Only Wifi's text changed, and the notes keep their insertion order.
        assertEquals(Arrays.asList("pass 5678", "code 42"), db.getAllNote());
        // Saving stamps a new creation time, so Wifi's stored time no longer starts with the
        // inserted one.
        assertTrue(!db.getAllCreated().get(0).startsWith("Jan 01, 2026 10:00"));

        // Notes are deleted straight from the menu, with no confirm step as in the safe's delete.
        menu(start(NoteActivity.class, "Door"), R.id.mnDelete);
        assertEquals(Arrays.asList("Wifi"), db.getAllNoteTitles());
    }
}
