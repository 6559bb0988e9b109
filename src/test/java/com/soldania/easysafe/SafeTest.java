/*
 * Tests for the password safe. They cover list rows with a coloured badge and a masked password
 * the eye toggles, title search, and refusal of empty or duplicate titles. They also cover the
 * details screen with copying to the clipboard, editing, renaming, password generation and colour
 * picking, the prompt before leaving unsaved edits, and deletion. Most tests start from safe(),
 * which seeds three entries with distinct colours so badges and stored colours can be told apart.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SafeTest extends AppTest {
    /**
     * HIDDEN is the input type of a masked password field and SHOWN that of a visible one; toggles
     * are checked by comparing getInputType with them.
     */
    static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    static final int SHOWN = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    // The safe with entries of different colours
    private MainActivity safe() {
        registered();
        db.insertPassword("Bank", "anna", "b4nk!", "bank.example", "card", "Jan 01, 2026 10:00 AM", Color.RED);
        db.insertPassword("eBay", "ann", "eb4y", "", "", "", Color.BLUE);
        db.insertPassword("Mail", "an", "m4il", "", "", "", Color.GREEN);
        return start(MainActivity.class, null);
    }

    /**
     * Collects the adapter's items in list order. The tests compare the result with lists of
     * titles.
     */
    private static List<Object> shown(MainActivity main) {
        ListView list = main.findViewById(R.id.listView);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i));
        return items;
    }

    /**
     * Renders a row from the adapter without a recycled view, so it follows the current filter.
     */
    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowBadgeTitleAndHiddenPassword() {
        View row = row(safe(), 0);
        assertEquals("Bank", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // The badge is a ShapeDrawable whose paint colour is the entry's stored colour, RED for
        // Bank.
        ShapeDrawable badge = (ShapeDrawable) ((ImageView) row.findViewById(R.id.item_letter)).getDrawable();
        assertEquals(Color.RED, badge.getPaint().getColor());
        TextView password = row.findViewById(R.id.item_password);
        assertEquals("b4nk!", password.getText().toString());
        assertEquals(HIDDEN, password.getInputType());
        // Both the eye and the layout around it toggle the mask: the first click shows the
        // password and the second hides it again.
        row.findViewById(R.id.item_eye).performClick();
        assertEquals(SHOWN, password.getInputType());
        row.findViewById(R.id.item_eye_layout).performClick();
        assertEquals(HIDDEN, password.getInputType());
    }

    @Test
    public void searchKeepsTheTitlesHoldingTheText() {
        MainActivity main = safe();
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // "BA" matches "Bank" and the middle of "eBay" but not "Mail", so the search ignores case
        // and matches anywhere in the title.
        search.setQuery("BA", false);
        assertEquals(Arrays.asList("Bank", "eBay"), shown(main));
        // In the filtered list, row 1 (eBay) hides its eye and shows the auto-clear notice
        // unmasked where a password would be.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.item_eye).getVisibility());
        TextView notice = row(main, 1).findViewById(R.id.item_password);
        assertEquals(text(R.string.auto_clear_clipboard), notice.getText().toString());
        assertFalse(notice.getTransformationMethod() instanceof PasswordTransformationMethod);
        // An empty query brings back all three entries in their original order.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Bank", "eBay", "Mail"), shown(main));
    }

    @Test
    public void addRefusesAnEmptyOrExistingTitle() {
        MainActivity main = safe();
        add(main, "");
        assertEquals(text(R.string.required_field), toast());
        add(main, "Bank");
        assertEquals(text(R.string.title_already_exists), toast());
        // Neither refused add started a screen, so nothing is queued.
        assertNull(shadowOf(main).getNextStartedActivity());
        add(main, "Shop");
        EditEntry edit = (EditEntry) follow(main);
        assertEquals("Shop", edit.etTitle.getText().toString());
        // Four titles right after the add mean Shop is stored before the edit screen is saved.
        assertEquals(4, db.getAllTitles().size());
    }

    @Test
    public void detailsShowTheEntryAndCopyItsPassword() {
        MainActivity main = safe();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        PasswordDetails details = (PasswordDetails) follow(main);
        // The five fields are joined with spaces so they can be compared in one assertion.
        assertEquals("anna b4nk! bank.example card Jan 01, 2026 10:00 AM", text(details, R.id.tvUsername) + " "
                + text(details, R.id.tvPassword) + " " + text(details, R.id.tvUrl) + " "
                + text(details, R.id.tvRemarks) + " " + text(details, R.id.tvUpdated));
        details.findViewById(R.id.tvPassword).performClick();
        // Clicking the password copies the raw password, not a masked form.
        assertEquals("b4nk!", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(text(R.string.copied), toast());
        menu(details, R.id.mnEdit);
        assertEquals("Bank", shadowOf(details).getNextStartedActivity().getStringExtra("title"));
        // Edit passes the title on as the "title" extra and closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void editSavesAndRenamesButRefusesAnEmptyOrExistingTitle() {
        safe();
        EditEntry edit = start(EditEntry.class, "Bank");
        edit.etUsername.setText("bob");
        menu(edit, R.id.mnSave);
        // A save without a rename returns to the main screen.
        assertOpened(edit, MainActivity.class);

        edit = start(EditEntry.class, "Bank");
        // Reopening Bank shows the saved username.
        assertEquals("bob", edit.etUsername.getText().toString());
        edit.etTitle.setText("eBay");
        menu(edit, R.id.mnSave);
        // Unlike add, which uses a toast, a clashing rename is reported as an error on the title
        // field.
        assertEquals(text(R.string.title_already_exists), edit.etTitle.getError().toString());
        edit.etTitle.setText("");
        menu(edit, R.id.mnSave);
        assertEquals(text(R.string.required_field), edit.etTitle.getError().toString());
        edit.etTitle.setText("Savings");
        menu(edit, R.id.mnSave);
        // The rename replaces Bank rather than adding an entry, leaving three titles.
        assertEquals(Arrays.asList("eBay", "Mail", "Savings"), db.getAllTitles());
    }

    @Test
    public void editPicksAColourAndGeneratesAPassword() {
        safe();
        // With only symbols enabled and a length of 16, every generated character must come from
        // the symbol set in the regex below.
        pref.edit().putInt("maxLength", 16).putBoolean("lowercase", false).putBoolean("uppercase", false)
                .putBoolean("numbers", false).putBoolean("symbols", true).apply();
        EditEntry edit = start(EditEntry.class, "Bank");
        edit.findViewById(R.id.ibGenerate).performClick();
        String generated = edit.etPassword.getText().toString();
        assertTrue(generated, generated.matches("[!@#$%^&*()_\\-+=<>?/{}~|]{16}"));
        // The first click masks the field, so the password is in view after generation.
        edit.findViewById(R.id.ibVisibility).performClick();
        assertEquals(HIDDEN, edit.etPassword.getInputType());
        edit.findViewById(R.id.ibVisibility).performClick();
        assertEquals(SHOWN, edit.etPassword.getInputType());

        menu(edit, R.id.mnColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        ColorPickerView colours = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        ((ViewGroup) colours.getChildAt(1)).getChildAt(4).performClick();
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog button so the chosen colour is applied before saving.
        ShadowLooper.idleMainLooper();
        menu(edit, R.id.mnSave);
        // Bank's colour changes from RED to GREEN while eBay and Mail keep theirs.
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE, Color.GREEN), db.getAllColors());
        // Bank is still first, and the generated password is what got saved.
        assertEquals(generated, db.getAllPasswords().get(0));
    }

    @Test
    public void unsavedChangesAskBeforeLeaving() {
        safe();
        EditEntry edit = start(EditEntry.class, "Bank");
        edit.onBackPressed();
        // With nothing changed, back goes straight to the details screen with no prompt.
        assertOpened(edit, PasswordDetails.class);

        edit = start(EditEntry.class, "Bank");
        edit.etRemarks.setText("changed");
        edit.onBackPressed();
        assertEquals("Exit without saving?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Confirming leaves without saving, and Bank's remarks stay "card".
        assertOpened(edit, PasswordDetails.class);
        assertEquals("card", text(start(PasswordDetails.class, "Bank"), R.id.tvRemarks));
    }

    @Test
    public void deleteRemovesTheEntry() {
        safe();
        PasswordDetails details = start(PasswordDetails.class, "Bank");
        menu(details, R.id.mnDelete);
        // Deleting asks for confirmation first; after it the details screen finishes and the list
        // holds only eBay and Mail.
        confirm();
        assertTrue(details.isFinishing());
        assertEquals(Arrays.asList("eBay", "Mail"), shown(start(MainActivity.class, null)));
    }
}
