package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class notes_test {

    // the note titles in the order the list shows them
    static List<String> titles(body b) {
        // Only rows that have a title view.
        return fixture.column(b.recycleView, R.id.notetext);
    }

    // the office as office.pmf holds it
    static office saved() throws Exception {
        // Read from the file, not memory, so these checks prove the office was saved.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(body.ofice.pth, "office.pmf")));
        office of = (office) in.readObject();
        in.close();
        return of;
    }

    static EditText open(body b, String title) {
        fixture.row(b, title).findViewById(R.id.card_note).performClick();
        fixture.idle();
        // The opened note's content box, in the first row of its screen.
        return fixture.rows(b.recycleView).get(0).findViewById(R.id.notecontent);
    }

    @Test
    public void list_search_edit_and_delete() throws Exception {
        body b = fixture.start_on_sample("omar");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(3));
        assertTrue(b.recycleView.getAdapter() instanceof note_adapter);
        List<String> all = titles(b);
        assertEquals(2, all.size());
        assertTrue(all.contains("Call the municipality") && all.contains("Supplier list"));

        // The search ignores case.
        b.srchtext.setText("SUPPLIER");
        b.srchbut.performClick();
        assertEquals("[Supplier list]", titles(b).toString());
        b.srchtext.setText("");
        b.srchbut.performClick();
        assertEquals(2, titles(b).size());

        EditText content = open(b, "Call the municipality");
        assertEquals("N1", body.ofice.cur_note);
        assertTrue(b.recycleView.getAdapter() instanceof note_info_adapter);
        assertEquals("Ask about the NOC for Green Villa", content.getText().toString());
        assertTrue(content.requestFocus());
        content.setText("NOC granted on Monday");
        // The edit is taken when focus leaves the box. It sets cupdate, saves office.pmf and sets
        // relist, which Back clears.
        b.srchtext.requestFocus();
        assertFalse(content.hasFocus());
        note nte = body.ofice.notes.get("N1");
        assertEquals("NOC granted on Monday", nte.content);
        assertNotNull(nte.cupdate);
        assertTrue(nte.get_sql_data().contains("NOC granted on Monday"));
        assertEquals("NOC granted on Monday", saved().notes.get("N1").content);
        assertTrue(b.relist);

        b.onBackPressed();
        assertFalse(b.relist);
        assertEquals(2, titles(b).size());
        assertTrue(fixture.texts(fixture.row(b, "Call the municipality")).contains("NOC granted on Monday"));

        note n2 = body.ofice.notes.get("N2");
        // In a note row this view reads Delete.
        TextView delete = fixture.row(b, "Supplier list").findViewById(R.id.tasknr);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        fixture.idle();
        // n2 is held from before, since deleting takes it out of the map and out of the saved
        // file. It stays marked del 1 with cupdate set.
        assertEquals(1, (int) n2.del);
        assertNotNull(n2.cupdate);
        assertEquals("[Call the municipality]", titles(b).toString());
        assertFalse(body.ofice.notes.containsKey("N2"));
        assertFalse(saved().notes.containsKey("N2"));
    }

    @Test
    public void leaving_an_unchanged_note_sends_nothing_and_others_notes_stay_hidden() throws Exception {
        body b = fixture.start_on_sample("admin");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(3));
        // admin is shown only admin's own note.
        assertEquals("[Budget]", titles(b).toString());
        EditText content = open(b, "Budget");
        content.requestFocus();
        b.srchtext.requestFocus();
        // Leaving with no change sets no cupdate and no relist.
        assertNull(body.ofice.notes.get("N3").cupdate);
        assertFalse(b.relist);
        // a note of another user is not listed even when the search names it
        b.onBackPressed();
        b.srchtext.setText("supplier");
        b.srchbut.performClick();
        assertTrue(b.recycleView.getAdapter() instanceof empty_adapter);
    }

    @Test
    public void sort_menu_orders_the_notes_by_title() throws Exception {
        body b = fixture.start_on_sample("omar");
        note newest = new note();
        // Fields split by "%/%": index, user, title, content, date, del. Put in memory only.
        newest.set_sql_data("N5%/%u2%/%Architect fees%/%Send the invoice%/%2026-12-10 10:00:00%/%0");
        body.ofice.notes.put(newest.index, newest);
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(3));
        // The first tap lists newest first, so N5 leads.
        shadowOf(b).clickMenuItem(100);
        assertEquals("[Architect fees, Supplier list, Call the municipality]", titles(b).toString());
        shadowOf(b).clickMenuItem(100);
        // The second tap sets order 2 on the office and on each note.
        assertEquals(2, (int) body.ofice.nsort);
        assertEquals(2, (int) body.ofice.notes.get("N1").nsort);
        // by title: note.compareTo orders it descending, and the list shows it in that order
        assertEquals("[Supplier list, Call the municipality, Architect fees]", titles(b).toString());
    }

    @Test
    public void comma_slash_and_undated_notes() throws Exception {
        body b = fixture.start_on_sample("omar");
        // A comma-dated note, a slash-dated note and an undated note, read as records from the
        // server are.
        b.apply_record("note", "N5", "N5%/%u2%/%Site photos%/%Upload them%/%2026,12,10 12:30:00%/%0");
        b.apply_record("note", "N6", "N6%/%u2%/%Permit%/%Renew it%/%2026/12/11 12:45:00%/%0");
        b.apply_record("note", "N7", "N7%/%u2%/%Undated%/%Some day%/%0001-01-01%/%0");
        // comma and slash dates keep their 24-hour time
        assertEquals("N5%/%u2%/%Site photos%/%Upload them%/%2026-12-10 12:30:00", body.ofice.notes.get("N5").get_sql_data());
        assertEquals("N6%/%u2%/%Permit%/%Renew it%/%2026-12-11 12:45:00", body.ofice.notes.get("N6").get_sql_data());
        // newest first, the undated note last
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(3));
        // The undated note follows the oldest dated one.
        assertEquals("[Permit, Site photos, Supplier list, Call the municipality, Undated]", titles(b).toString());
    }
}
