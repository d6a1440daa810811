package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class stages_test {

    // the project's overview card, then its stages card: the grid of show_mode 0
    static List<View> grid(body b, String pro) {
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        // cur_project is set before show_projects so that row 0 is this project's overview card.
        body.ofice.cur_project = pro;
        b.show_projects(false);
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_stages).performClick();
        // Fails here, not later, if the click did not open the stage grid.
        assertTrue(b.recycleView.getAdapter() instanceof phase_adapter);
        return fixture.rows(b.recycleView);
    }

    // the stage's popup menu (phase_menu), opened from its row
    static android.view.Menu menu(View row) {
        // Takes the latest popup, so only one menu may be opened between a call and its use.
        row.findViewById(R.id.redownload).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    static void pick(View row, int item) {
        // idle lets work queued on the main thread by the action run before the caller checks
        // state.
        menu(row).performIdentifierAction(item, 0);
        fixture.idle();
    }

    static android.widget.Switch done_switch(body b) {
        return fixture.rows(b.recycleView3).get(0).findViewById(R.id.switch_phase);
    }

    static android.widget.Switch hold_switch(body b) {
        return fixture.rows(b.recycleView3).get(0).findViewById(R.id.hold_phase);
    }

    static long kinds(phase phs, String kind) {
        // Counts events of one kind, so an action that records its event twice shows as 2.
        return phs.events.values().stream().filter(e -> e.kind.equals(kind)).count();
    }

    @Test
    public void grid_check_hold_and_return() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P3");
        prj.is_archive = 0; // a temporary project is locked: made permanent here
        phase one = prj.phases.get("1"), two = prj.phases.get("2");
        List<View> rows = grid(b, "P3");

        // stage 2 starts after stage 1 ends: checking it first is refused
        pick(rows.get(1), R.id.menu_check_phase);
        // Rows are fetched again after each pick, because the action redraws the grid and earlier
        // views may be rebound.
        assertEquals("Please Finish Previous Stage First", ShadowToast.getTextOfLatestToast());
        assertFalse(two.check);

        // checking stage 1 asks for the user of stage 2 (it has none), then completes
        pick(fixture.rows(b.recycleView).get(0), R.id.menu_check_phase);
        test_dialog dialog = (test_dialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.is_complete && dialog.isShowing());
        // The stage stays unchecked while the form is open; it is checked only once the form is
        // confirmed with a user.
        assertFalse(one.check);
        assertEquals(two.get_str(body.ofice.lng), ((TextView) dialog.filterlist.getChildAt(0)).getText().toString());
        // OK with the next stage left on Unknown: the form stays and the stage stays unchecked
        dialog.ok_but.performClick();
        // The warning is taken from the language table, so the check holds in any selected
        // language.
        assertEquals(body.lng.lng[121], ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(one.check);
        ((Spinner) dialog.filterlist.getChildAt(1)).setSelection(dialog.users_index.indexOf("u3"));
        // users_index maps spinner positions to user ids, so u3 is selected by its position.
        dialog.ok_but.performClick();
        fixture.idle();
        assertEquals("u3", two.user_id);
        assertNotNull(two.cupdate); // not connected: marked for the next sync round
        assertTrue(one.check);
        // Only the short date form is compared, so the check holds at any time of day.
        String today = one.mysqldateshort(new Date());
        assertEquals(today, one.mysqldateshort(one.d_ate));
        assertEquals(1, kinds(one, "check"));
        assertNotNull(one.cupdate);
        assertTrue(body.ofice.events.values().stream().anyMatch(e -> e.kind.equals("check") && e.pro_index.equals("P3") && e.phs_index.equals("1")));
        View row1 = fixture.rows(b.recycleView).get(0);
        // A checked stage's colour bar turns Green.
        assertEquals(b.getColor(R.color.Green), ((ColorDrawable) row1.findViewById(R.id.phaseclr).getBackground()).getColor());
        assertTrue(fixture.text(row1, R.id.phasedate).endsWith(today));

        // holding stage 2 shows it on hold
        pick(fixture.rows(b.recycleView).get(1), R.id.menu_hold);
        assertTrue(two.hold);
        View row2 = fixture.rows(b.recycleView).get(1);
        assertEquals(View.VISIBLE, row2.findViewById(R.id.phasehold).getVisibility());
        // Once the stage is held, the menu item is titled with the opposite action.
        assertEquals("Not On Hold", menu(row2).findItem(R.id.menu_hold).getTitle().toString());

        // returning stage 2 asks a reason, reopens stage 1 and clears stage 2's user
        pick(row2, R.id.menu_return);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Missing plot survey");
        // The reason is typed into the dialog's only view, which is an EditText.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fixture.idle();
        // The user is emptied to "", not null, and the row then shows the dash placeholder.
        assertEquals("", two.user_id);
        assertFalse(one.check);
        assertTrue(one.events.values().stream().anyMatch(e -> e.kind.equals("return") && e.vars.equals("Missing plot survey")));
        assertEquals("-------------", fixture.text(fixture.rows(b.recycleView).get(1), R.id.phaseuser));
    }

    @Test
    public void stage_screen_shows_details_checklist_and_chat() throws Exception {
        body b = fixture.start_on_sample("admin");
        phase phs = body.ofice.projects.get("P1").phases.get("1");
        grid(b, "P1").get(0).findViewById(R.id.card_pro).performClick();
        assertEquals("phase", b.screen);
        View info = fixture.rows(b.recycleView3).get(0);
        assertEquals("Omar Nasser", fixture.text(info, R.id.phase_user));
        assertEquals("Architect", fixture.text(info, R.id.phae_user_job));
        assertEquals("2026-03-01 09:00:00", fixture.text(info, R.id.phasestart));
        assertEquals("2026-04-01 11:00:00", fixture.text(info, R.id.phase_end));
        assertEquals("2/2 Done", fixture.text(info, R.id.phase_listitems));
        // 31 days and 2 hours, a part day counted whole, plus the first day
        assertEquals("33.0", fixture.text(info, R.id.actual_period));
        assertTrue(fixture.texts(info.findViewById(R.id.datatable)).contains("Plot area|450 m2|"));
        info.findViewById(R.id.explore_list).performClick();
        assertEquals("Floors : 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());

        // the chat: a text message can be copied and deleted from its menu
        List<View> chat = fixture.rows(b.recycleView2);
        assertEquals(2, chat.size());
        assertEquals("Sketches uploaded", fixture.text(chat.get(0), R.id.chattxt));
        // On a chat row, the item menu_user_info copies the text and the item menu_chat deletes
        // the message.
        menu(chat.get(1)).performIdentifierAction(R.id.menu_user_info, 0);
        ClipboardManager clip = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Thanks, reviewing today", clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat.get(0)).performIdentifierAction(R.id.menu_chat, 0);
        fixture.idle();
        // Deleting a message records one phas_del_comment event and marks the stage for the next
        // sync.
        assertFalse(phs.msgs.containsKey("c1"));
        assertEquals(1, kinds(phs, "phas_del_comment"));
        assertNotNull(phs.cupdate);
        assertEquals(1, fixture.rows(b.recycleView2).size());
    }

    @Test
    public void refusals_predecessor_rules_and_work_state() throws Exception {
        body b = fixture.start_on_sample("admin");
        project p1 = body.ofice.projects.get("P1");
        // a temporary project (listed under its filter) is locked, even for the administrator
        shadowOf(b).clickMenuItem(203);
        pick(grid(b, "P3").get(0), R.id.menu_check_phase);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(body.ofice.projects.get("P3").phases.get("1").check);
        // Item 201 leaves the temporary-project filter before the later grid calls.
        shadowOf(b).clickMenuItem(201);

        // a checked stage cannot be unchecked while a later stage is checked; then it can
        p1.phases.get("2").check = true;
        // Stage 2's check is set directly, so only the rule about later stages is tested.
        pick(grid(b, "P1").get(0), R.id.menu_check_phase);
        assertEquals("Please Uncheck the next stages first", ShadowToast.getTextOfLatestToast());
        assertTrue(p1.phases.get("1").check);
        p1.phases.get("2").check = false;
        pick(fixture.rows(b.recycleView).get(0), R.id.menu_check_phase);
        assertFalse(p1.phases.get("1").check);
        // Unchecking clears the completion date to null.
        assertEquals(null, p1.phases.get("1").d_ate);
        assertEquals(1, kinds(p1.phases.get("1"), "uncheck"));

        // lina: another's stage is refused; her own stage steps its work state, titled by it
        body.ofice.cur_user = body.ofice.users.get("u3");
        // grid redraws the list for the user just switched in; row 2 is stage 3, which is not
        // hers.
        List<View> rows = grid(b, "P1");
        pick(rows.get(2), R.id.menu_hold);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(p1.phases.get("3").hold);
        // The title names the state the item moves to; after one step underprocess is 2 and the
        // title reads Ready.
        assertEquals("Received", menu(rows.get(1)).findItem(R.id.menu_inprogress).getTitle().toString());
        pick(rows.get(1), R.id.menu_inprogress);
        assertEquals(2, p1.phases.get("2").underprocess);
        assertNotNull(p1.phases.get("2").cupdate);
        assertEquals("Ready", menu(fixture.rows(b.recycleView).get(1)).findItem(R.id.menu_inprogress).getTitle().toString());

        // on the stage screen of another's stage, the hold switch refuses her too
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_pro).performClick();
        // The toasts are reset so the check below sees the toast raised by the switch, not an
        // earlier one.
        ShadowToast.reset();
        ((android.widget.Switch) fixture.rows(b.recycleView3).get(0).findViewById(R.id.hold_phase)).setChecked(true);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(p1.phases.get("1").hold);
    }

    @Test
    public void stage_without_user_and_stages_given_to_lina() throws Exception {
        body b = fixture.start_on_sample("admin");
        project p1 = body.ofice.projects.get("P1");
        phase one = p1.phases.get("1"), two = p1.phases.get("2"), three = p1.phases.get("3");
        // an empty events field as a record read on the device gives it (a new empty String on ART)
        two.setevents(new String(""));
        assertTrue(two.events.isEmpty());
        // stage 2, started when stage 1 ended and still running, counts its part day whole
        long ms = new Date().getTime() - one.d_ate.getTime();
        // Example: if stage 1 ended 30 hours ago, ceil(1.25) is 2, plus 1 gives 3.
        assertEquals(Math.ceil(ms / 86400000.0) + 1, Float.parseFloat(two.get_period(p1)), 0);

        // a stage after stage 1 with no user at all is listed and opens; stage 1 can still be completed
        one.check = false;
        one.d_ate = null;
        three.user_id = null;
        three.strt2end = new String[]{"1"};
        View row3 = grid(b, "P1").get(2);
        assertEquals("-------------", fixture.text(row3, R.id.phaseuser));
        // A stage with no user offers no return action.
        assertFalse(menu(row3).findItem(R.id.menu_return).isVisible());
        row3.findViewById(R.id.card_pro).performClick();
        assertEquals("3", body.ofice.cur_phase);
        b.onBackPressed();
        _file fle = new _file();
        fle.index = "x1";
        fle.str = "plan.txt";
        // A file and a folder give the stage screen rows of both kinds, so a row can be rebound
        // from one to the other.
        one.files.put("x1", fle);
        f_older fld = new f_older();
        fld.index = "d9";
        one.folders.put("d9", fld);
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_pro).performClick();
        // a file row bound again as a folder row: its delete icon deletes nothing
        fixture.reused(b.recycleView, 2, 1).findViewById(R.id.delete_file).performClick();
        assertTrue(one.files.containsKey("x1"));
        // The done switch completes stage 1 once the queued work has run.
        done_switch(b).setChecked(true);
        fixture.idle();
        assertTrue(one.check);

        // lina may hold omar's stage 3 that she is given access to, and her own stage 2 though a lock was left on it
        body.ofice.cur_user = body.ofice.users.get("u3");
        three.user_id = "u2";
        // auto_access lets u3 act on a stage given to u2.
        three.auto_access.add("u3");
        b.onBackPressed();
        grid(b, "P1").get(2).findViewById(R.id.card_pro).performClick();
        hold_switch(b).setChecked(true);
        assertTrue(three.hold);
        b.onBackPressed();
        fixture.rows(b.recycleView).get(1).findViewById(R.id.card_pro).performClick();
        // The lock is set after the screen opens, so the switch meets it at the time of the
        // change.
        two.locked = true;
        hold_switch(b).setChecked(true);
        assertTrue(two.hold);

        // a stage given to a user no longer in the office still shows its information
        b.onBackPressed();
        // u9 is not among the office users, so the placeholder line is shown.
        three.user_id = "u9";
        grid(b, "P1").get(2).findViewById(R.id.card_pro).performClick();
        assertEquals("_________________", fixture.text(fixture.rows(b.recycleView3).get(0), R.id.phase_user));
    }

    @Test
    public void stages_checked_in_one_second_each_reach_the_feed() throws Exception {
        body b = fixture.start_on_sample("admin");
        project p1 = body.ofice.projects.get("P1");
        phase one = p1.phases.get("1"), two = p1.phases.get("2"), three = p1.phases.get("3");
        one.check = false;
        three.user_id = "u3";
        // Both later stages name stage 1 as parent, so checking stage 1 checks all three in one
        // action.
        two.phs_parents = new String[]{"1"};
        three.phs_parents = new String[]{"1"};
        pick(grid(b, "P1").get(0), R.id.menu_check_phase);
        assertTrue(one.check && two.check && three.check);
        // Tab 4 is the home feed.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(4));
        String today = one.mysqldateshort(new Date());
        for (phase phs : new phase[]{one, two, three})
            assertTrue(phs.get_str(0), home_test.feed(b).stream().anyMatch(line -> line.contains("Finish the Stag") && line.contains(phs.get_str(0)) && line.contains(today)));
    }

    @Test
    public void stage_screen_switch_and_sub_stages_in_my_projects() throws Exception {
        body b = fixture.start_on_sample("lina");
        project p1 = body.ofice.projects.get("P1");
        phase two = p1.phases.get("2"), three = p1.phases.get("3");
        three.user_id = "u3";
        three.phs_index = "2";
        // Stage 3 is made a sub-stage of stage 2 and given to lina.
        two.phases = new String[]{"3"};

        // My Projects: stage 2's sub-stages are the ones of hers
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        grid(b, "P1").get(0).findViewById(R.id.lockimg).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof phase_adapter);
        List<View> rows = fixture.rows(b.recycleView);
        assertEquals(1, rows.size());
        assertEquals(three.get_str(body.ofice.lng), fixture.text(rows.get(0), R.id.phasetext));
        b.onBackPressed();
        // Going back from the sub-stage list empties ex_phase.
        assertEquals("", body.ofice.ex_phase);

        // checking her stage from the stage screen: one check event, the screen redrawn
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_pro).performClick();
        assertEquals("2", body.ofice.cur_phase);
        done_switch(b).setChecked(true);
        fixture.idle();
        assertTrue(two.check);
        assertEquals(1, kinds(two, "check"));
        assertNotNull(two.cupdate);
        assertEquals("phase", b.screen);
        // The switch is still on after the redraw, so the screen was rebuilt from the checked
        // stage.
        assertTrue(done_switch(b).isChecked());
    }

    @Test
    public void a_client_sees_the_shown_files_of_a_stage_message() throws Exception {
        body b = fixture.start_on_sample("khalid");
        phase phs = body.ofice.projects.get("P1").phases.get("1");
        _file plan = new _file();
        plan.index = "F1";
        plan.str = "plan.pdf";
        // The file is marked with notice "1" so the client's message row lists it.
        plan.notice = "1";
        phs.files.put("F1", plan);
        bmsg msg = new bmsg();
        msg.set_mysql_data("c2^^u2^^The plan^^2026-04-03 10:00:00^^Z9,F1");
        phs.msgs.put("c2", msg);
        msg = new bmsg();
        msg.set_mysql_data("c3^^u9^^Old remark^^2026-04-04 10:00:00^^");
        phs.msgs.put("c3", msg);
        grid(b, "P1").get(0).findViewById(R.id.card_pro).performClick();
        // a file id not known yet is passed over, the known one is listed
        assertTrue(fixture.texts(fixture.rows(b.recycleView2).get(1)).contains("The plan|plan.pdf|"));
        // a message of a sender not in the office is still shown
        assertTrue(fixture.texts(fixture.rows(b.recycleView2).get(2)).contains("Unknown|Old remark|"));
    }

    @Test
    public void stage_materials_and_reports_read_back() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P1");
        // a stage's material with a provider and a report, through the stage's record and back
        material m = new material();
        m.index = "m1";
        // phs_index is an int on material, while stage keys are strings.
        m.phs_index = 1;
        m.pro_index = "P1";
        provider prv = new provider();
        prv.index = "v1";
        m.providers.put("v1", prv);
        report rep = new report();
        rep.set_sql_data("r1#%#u2#%#Slab#%#Poured#%#50#%#2026/03/01 12:30:00#%#", 0);
        m.reports.put("r1", rep);
        m.strt = m.get_local_time(null, "2026/03/01 12:30:00");
        prj.phases.get("1").materials.put("m1", m);
        // The stage's own record is applied back, so the material is rebuilt from its text.
        b.apply_record("phase", "P1,1", prj.phases.get("1").get_sql_data(prj));
        material back = prj.phases.get("1").materials.get("m1");
        assertEquals(m.get_sql_data(), back.get_sql_data());
        assertEquals(0, (int) back.get_state());
        // the noon time, written with Latin digits on an Arabic device
        assertTrue(fixture.arabic(back.reports.get("r1")::get_sql_data).contains("#%#2026-03-01 12:30:00#%#"));
        assertTrue(fixture.arabic(back::get_sql_data).contains("@@2026-03-01 12:30:00@@"));
    }
}
