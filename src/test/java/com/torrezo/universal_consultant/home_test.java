package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class home_test {

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.chattxt)).getText().toString();
    }

    // the event lines of the feed, after its four header cards
    static List<String> feed(body b) {
        // Rows 0-3 are the header cards. Fewer than four rows throws.
        List<String> lines = new ArrayList<String>();
        List<View> rows = fixture.rows(b.recycleView);
        for (View row : rows.subList(4, rows.size())) lines.add(text(row) + " @" + ((TextView) row.findViewById(R.id.chatdate)).getText());
        return lines;
    }

    static void tap(body b, int position) {
        fixture.rows(b.recycleView).get(position).findViewById(R.id.card_pro).performClick();
        // Runs the navigation the click posts.
        fixture.idle();
    }

    @Test
    public void feed_counters_search_tap_and_about() throws Exception {
        body b = fixture.start_on_sample("omar");
        // Tab 4 is the home feed, opened by default.
        assertEquals(4, b.tabLayout2.getSelectedTabPosition());
        assertTrue(b.recycleView.getAdapter() instanceof news_adapter);
        // Newest event first.
        assertEquals("[Sara Haddad : Add New Appointment (Design review)\nProject: Green Villa @2026-11-15 09:00:00, "
                + "Lina Farouk : Add File (report.txt)\nTask: Site visit report @2026-11-05 15:00:00, "
                + "Omar Nasser : Add File (sketch.png)\nProject: Green Villa - Phase: Designation the architect @2026-04-02 12:15:00, "
                + "Omar Nasser : Finish the Stag\nProject: Green Villa - Phase: Designation the architect @2026-04-01 11:00:00, "
                + "Lina Farouk : Finish the Stag\nProject: Harbor Tower - Phase: Final Receipt @2025-09-01 10:00:00]", feed(b).toString());

        List<View> rows = fixture.rows(b.recycleView);
        // Counter cards break lines with CRLF; feed lines use "\n".
        assertEquals("All Projects : 4  - Temporary : 1 \r\nArchive : 1  - My Projects : 3 ", text(rows.get(0)));
        assertEquals("All Tasks : 2 - Incomplete : 2\r\nNew Tasks : 2", text(rows.get(1)));
        assertEquals("New : 0 - Unread : 3\r\nEmployees : 3 - Clients : 1", text(rows.get(2)));

        b.srchtext.setText("Lina Farouk");
        b.srchbut.performClick();
        assertEquals(2, feed(b).size());
        for (String line : feed(b)) assertTrue(line, line.startsWith("Lina Farouk : "));

        // the task event opens its task in the Tasks section
        tap(b, 4);
        // Position 4 is the first event after the search: Lina's task event.
        assertEquals(2, b.tabLayout2.getSelectedTabPosition());
        assertEquals("task", b.screen);
        assertEquals("T2", body.ofice.cur_task);
        assertTrue(fixture.screen_text(b.recycleView3).contains("Site visit report"));
        assertEquals("", b.srchtext.getText().toString());

        // Menu item 500 is the about dialog. Its link opens the site and closes it; ok closes it.
        shadowOf(b).clickMenuItem(500);
        test_dialog about = (test_dialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.url).performClick();
        Intent site = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://consultant.example/", site.getDataString());
        assertFalse(about.isShowing());
        shadowOf(b).clickMenuItem(500);
        about = (test_dialog) ShadowDialog.getLatestDialog();
        about.findViewById(R.id.ok_but).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void stage_project_and_card_jumps() throws Exception {
        body b = fixture.start_on_sample("omar");
        tap(b, 6); // the stage file event
        assertEquals(0, b.tabLayout2.getSelectedTabPosition());
        assertEquals("phase", b.screen);
        assertEquals("P1", body.ofice.cur_project);
        assertEquals("1", body.ofice.cur_phase);
        // the feed left that stage, which has no sub-stages, in ex_phase: saved, the stages still open after a restart
        body.ofice.save_me();
        b.finish();
        // Only what save_me wrote survives this restart.
        b = fixture.start("omar");
        assertEquals("1", body.ofice.ex_phase);
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        fixture.row(b, "Green Villa").findViewById(R.id.card_pro).performClick();
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_stages).performClick();
        // Green Villa's three stages.
        assertEquals(3, fixture.rows(b.recycleView).size());
        // and Back from the stage the feed opens shows the stage grid
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        // Position 6 is the third event: the file added in a stage.
        tap(b, 6);
        b.onBackPressed();
        assertTrue(b.recycleView.getAdapter() instanceof phase_adapter);
        assertEquals(3, fixture.rows(b.recycleView).size());

        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        // Without a search, position 4 is the first event, Sara's appointment on Green Villa.
        tap(b, 4); // the meeting event of a project
        assertEquals("P1", body.ofice.cur_project);
        assertTrue(b.recycleView.getAdapter() instanceof proj_user_adapter);

        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        // Positions 2 and 3 are header cards. 2 opens the users tab; 3 opens the site.
        tap(b, 2);
        assertEquals(1, b.tabLayout2.getSelectedTabPosition());
        assertTrue(b.recycleView.getAdapter() instanceof user_adapter);

        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        tap(b, 3);
        Intent web = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://consultant.example/", web.getDataString());

        shadowOf(b).clickMenuItem(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(b).getNextStartedActivity().getAction());
    }

    @Test
    public void counters_and_feed_follow_the_office() throws Exception {
        body b = fixture.start_on_sample("omar");
        // a task once opened is no longer new; a finished one is no longer incomplete
        body.ofice.cur_task = "T4";
        // Opening T4 takes New Tasks from 2 to 1.
        b.show_task(body.ofice, b, b);
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        assertEquals("All Tasks : 2 - Incomplete : 2\r\nNew Tasks : 1", text(fixture.rows(b.recycleView).get(1)));
        body.ofice.tasks.get("T1").d_ate = new Date();
        // a message arriving for the user counts as new and unread; an event arriving is worded and searchable
        b.apply_record("msg", "M9", "u2%/%0%/%M9^^u3^^Plans ready^^2026-12-09 09:00:00^^");
        // Dated 2026-12-10, the newest event, so it becomes row 4.
        b.apply_record("event", "E6", "P1%/%%/%T1%/%E6__check__u2__2026-12-10 10:00:00__");
        // Reselecting the tab recounts the cards and rebuilds the feed.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        List<View> rows = fixture.rows(b.recycleView);
        assertEquals("All Tasks : 2 - Incomplete : 1\r\nNew Tasks : 0", text(rows.get(1)));
        assertEquals("New : 1 - Unread : 4\r\nEmployees : 3 - Clients : 1", text(rows.get(2)));
        assertEquals("Omar Nasser : Finish Task\nTask: Prepare facade drawings", text(rows.get(4)));

        b.srchtext.setText("facade");
        b.srchbut.performClick();
        assertEquals("[Omar Nasser : Finish Task\nTask: Prepare facade drawings @2026-12-10 10:00:00]", feed(b).toString());
    }

    @Test
    public void undated_and_blank_events_in_the_feed() throws Exception {
        body b = fixture.start_on_sample("omar");
        // Keys are project, two blanks, then the event index. 0001-01-01 stands for no date.
        b.apply_record("event", "P1,,,E7", "P1%/%%/%%/%E7__check__u2__0001-01-01__");
        b.apply_record("event", "P1,,,", "P1%/%%/%%/%__check__u3__2026-12-11 10:00:00__");
        // u9 is no user of the office, so it is shown as Unknown.
        b.apply_record("event", "P1,,,E8", "P1%/%%/%%/%E8__check__u9__2020-01-01 10:00:00__");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        // Leaving the tab and coming back rebuilds the feed with the new events.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        // the undated event comes last, after an event of a user not in the office
        List<String> lines = feed(b);
        assertEquals("Unknown : Finish the Stag\nProject: Green Villa @2020-01-01 10:00:00", lines.get(lines.size() - 2));
        assertEquals("Omar Nasser : Finish the Stag\nProject: Green Villa @0001-01-01", lines.get(lines.size() - 1));
        // a row once bound to the event without index shows the next event bound to it
        assertEquals(View.GONE, fixture.reused(b.recycleView, 4).findViewById(R.id.card_pro).getVisibility());
        assertEquals(View.VISIBLE, fixture.reused(b.recycleView, 4, 5).findViewById(R.id.card_pro).getVisibility());
    }
}
