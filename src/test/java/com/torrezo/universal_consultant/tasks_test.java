package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class tasks_test {

    // the task names in the order the list shows them
    static List<String> names(body b) {
        return fixture.column(b.recycleView, R.id.tasktext);
    }

    /**
     * Clicks the card of every row whose texts contain the name, so a name shown in two rows
     * clicks both. The info row is then taken as the first row of recycleView3, so it must not be
     * empty.
     */
    static View open(body b, String name) {
        for (View row : fixture.rows(b.recycleView))
            if (fixture.texts(row).contains(name)) row.findViewById(R.id.card_task).performClick();
        fixture.idle();
        return fixture.rows(b.recycleView3).get(0);
    }

    /**
     * setProgress alone never calls onStopTrackingTouch, so the stop callback is called by hand.
     * The code under test is driven only by that callback, as when a finger lifts off the bar.
     */
    static void move(View info, int progress) {
        SeekBar bar = info.findViewById(R.id.taskseekBar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        fixture.idle();
    }

    // a chat message without files on T3, then the message menu of its row in the task chat
    static void chat_delete(body b) {
        bmsg msg = new bmsg();
        msg.set_mysql_data("M7^^u3^^Rates are in the shared sheet^^2026-12-06 10:00:00^^");
        body.ofice.tasks.get("T3").msgs.put(msg.index, msg);
        body.ofice.cur_task = "T3";
        b.show_task(body.ofice, b, b);
        View row = fixture.rows(b.recycleView2).get(0);
        assertTrue(fixture.texts(row).contains("Rates are in the shared sheet"));
        // In a chat row, the redownload view is the row's menu button.
        row.findViewById(R.id.redownload).performClick();
        // In the chat row menu, menu_chat is the delete action.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_chat, 0);
        fixture.idle();
    }

    /**
     * Only the calendar day is compared, so the finish time need not match the clock to the
     * second. Run across midnight, it can still differ by one day.
     */
    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    @Test
    public void list_incomplete_open_and_finish() throws Exception {
        body b = fixture.start_on_sample("lina");
        body.ofice.tasks.get("T3").note = "Use last year's rates";
        // Tab 2 of tabLayout2 is the task screen; tab 0 of tabLayout then lists all of u3's tasks.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(2));
        assertEquals("All Tasks", b.tabLayout.getTabAt(0).getText().toString());
        List<String> all = names(b);
        assertEquals(2, all.size());
        assertTrue(all.contains("Site visit report") && all.contains("Update fee schedule"));

        // Tab 1 sets task_list_mode to 1 and keeps only the unfinished one of the two tasks.
        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        assertEquals(1, (int) body.ofice.task_list_mode);
        assertEquals("[Update fee schedule]", names(b).toString());

        View info = open(b, "Update fee schedule");
        assertEquals("T3", body.ofice.cur_task);
        assertTrue(b.recycleView3.getAdapter() instanceof task_info_adapter);
        assertTrue(b.recycleView2.getAdapter() instanceof task_chat_adapter);
        assertTrue(b.recycleView.getAdapter() instanceof task_file_adapter);
        assertEquals("Use last year's rates", body.ofice.tasks.get("T3").note);

        // Moving to 100 finishes the task: checked, status 3, finish day today, and exactly one
        // "check" event by u3.
        move(info, 100);
        task tsk = body.ofice.tasks.get("T3");
        assertTrue(tsk.checked);
        assertEquals(100, tsk.percentage);
        assertEquals(3, tsk.status);
        assertEquals(day(new Date()), day(tsk.d_ate));
        event check = tsk.events.firstEntry().getValue();
        assertEquals(1, tsk.events.size());
        assertTrue(check.kind.equals("check") && check.user_id.equals("u3"));
        // handed to upload_task: the event is in the feed, the record still marked to send, with its note
        assertTrue(body.ofice.events.containsKey(body.event_key(check)));
        assertNotNull(tsk.cupdate);
        assertTrue(tsk.get_sql_data().contains("%/%Use last year's rates%/%"));
        assertTrue(((Switch) fixture.rows(b.recycleView3).get(0).findViewById(R.id.switch_task)).isChecked());
        assertTrue(b.relisttasks);

        // Going back clears relisttasks. recycleView, which held the task files, holds
        // empty_adapter until a tab is chosen again.
        b.onBackPressed();
        assertFalse(b.relisttasks);
        assertEquals("tasks", b.screen);
        assertTrue(b.recycleView.getAdapter() instanceof empty_adapter);
        b.tabLayout.selectTab(b.tabLayout.getTabAt(0));
        assertEquals(2, names(b).size());
    }

    @Test
    public void another_user_can_neither_move_nor_finish_the_task_nor_delete_its_chat() throws Exception {
        body b = fixture.start_on_sample("omar");
        body.ofice.cur_task = "T3";
        b.show_task(body.ofice, b, b);
        // The user is not responsible for T3, so the move is refused with a toast and changes
        // nothing.
        move(fixture.rows(b.recycleView3).get(0), 100);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        Switch done = fixture.rows(b.recycleView3).get(0).findViewById(R.id.switch_task);
        // The refusal sets the switch back, so neither the switch nor the task ends up checked.
        done.setChecked(true);
        task tsk = body.ofice.tasks.get("T3");
        assertFalse(tsk.checked || done.isChecked());
        assertNull(tsk.d_ate);
        assertEquals(0, tsk.percentage);
        assertEquals(0, tsk.events.size());
        // A null cupdate means nothing is marked to send.
        assertNull(tsk.cupdate);

        chat_delete(b);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertTrue(tsk.msgs.containsKey("M7"));
        assertNull(tsk.cupdate);
    }

    @Test
    public void the_responsible_user_deletes_a_chat_message_without_files() throws Exception {
        body b = fixture.start_on_sample("lina");
        chat_delete(b);
        task tsk = body.ofice.tasks.get("T3");
        assertFalse(tsk.msgs.containsKey("M7"));
        assertTrue(tsk.events.values().stream().anyMatch(e -> e.kind.equals("task_del_comment") && e.vars.equals("Rates are in the shared sheet")));
        assertNotNull(tsk.cupdate);
        assertEquals(1, b.recycleView2.getAdapter().getItemCount());
    }

    @Test
    public void reused_chat_rows_show_their_own_text_and_files() throws Exception {
        body b = fixture.start_on_sample("lina");
        task tsk = body.ofice.tasks.get("T3");
        _file fle = new _file();
        fle.index = "tf1";
        fle.str = "rates.xls";
        tsk.files.put(fle.index, fle);
        for (String m : new String[]{"M8^^u3^^^^2026-12-06 09:00:00^^tf1", "M9^^u9^^Rates are in the shared sheet^^2026-12-06 10:00:00^^"}) {
            bmsg msg = new bmsg();
            msg.set_mysql_data(m);
            tsk.msgs.put(msg.index, msg);
        }
        body.ofice.cur_task = "T3";
        b.show_task(body.ofice, b, b);
        // row 0 is the file without text, row 1 the text without file, from a user not in the office
        assertEquals(View.VISIBLE, fixture.reused(b.recycleView2, 0, 1).findViewById(R.id.chattxt).getVisibility());
        // u9 has no user record, so the sender shows as "Unknown".
        assertEquals("Unknown", fixture.text(fixture.reused(b.recycleView2, 1), R.id.chatuser));
        assertEquals(View.VISIBLE, fixture.reused(b.recycleView2, 1, 0).findViewById(R.id.msgfiletable).getVisibility());
    }

    @Test
    public void administrator_sees_every_task_and_filters_sorts_and_reopens() throws Exception {
        body b = fixture.start_on_sample("admin");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(2));
        // by default: finished tasks by end date, then the unfinished ones
        assertEquals("[Site visit report, Order soil survey, Update fee schedule, Prepare facade drawings]", names(b).toString());
        // the branch menu: b2 is lina's branch; T4's admin is not among the users yet
        body.ofice.tasks.get("T4").admin_id = "u9";
        // Branch items are numbered from 302 in the order of branches.keySet(), so the id follows
        // that order. Item 301 shows every branch again.
        int b2 = 302 + new ArrayList<String>(body.ofice.branches.keySet()).indexOf("b2");
        shadowOf(b).clickMenuItem(b2);
        assertEquals(2, names(b).size());
        shadowOf(b).clickMenuItem(301);
        // The search ignores case: "SOIL" finds "Order soil survey". An empty search clears it.
        b.srchtext.setText("SOIL");
        b.srchbut.performClick();
        assertEquals("[Order soil survey]", names(b).toString());
        b.srchtext.setText("");
        b.srchbut.performClick();
        // Sort twice: by name
        shadowOf(b).clickMenuItem(100);
        shadowOf(b).clickMenuItem(100);
        assertEquals(2, (int) body.ofice.tsort);
        assertEquals("[Order soil survey, Prepare facade drawings, Site visit report, Update fee schedule]", names(b).toString());

        // the administrator moves lina's finished task back: it is open again
        move(open(b, "Site visit report"), 60);
        task tsk = body.ofice.tasks.get("T2");
        assertFalse(tsk.checked || tsk.d_ate != null);
        assertEquals(60, tsk.percentage);
        assertTrue(tsk.events.values().stream().anyMatch(e -> e.kind.equals("uncheck") && e.user_id.equals("u1")));
        assertNotNull(tsk.cupdate);
        // and finishes it again: each move keeps its own event
        move(fixture.rows(b.recycleView3).get(0), 100);
        assertTrue(tsk.checked);
        assertEquals(2, tsk.events.size());
        // Both events are in the feed, so event_key must give different keys for the check and the
        // uncheck of one task.
        assertEquals(2, tsk.events.values().stream().filter(e -> body.ofice.events.containsKey(body.event_key(e))).count());
    }
}
