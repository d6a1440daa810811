package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class project_screen_test {

    // the project list, then Green Villa's cards, as a person taps them
    static View cards(body b) {
        // If Green Villa is not listed, nothing is clicked and the assertion fails.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        for (View row : fixture.rows(b.recycleView))
            if (fixture.text(row, R.id.pro_name).equals("Green Villa")) row.findViewById(R.id.card_pro).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof proj_user_adapter);
        return fixture.rows(b.recycleView).get(0);
    }

    static View meeting(RecyclerView rv, String name) {
        // null when no row carries that name.
        for (View row : fixture.rows(rv)) if (fixture.text(row, R.id.phasetext).equals(name)) return row;
        return null;
    }

    static int colour(View row) {
        // Throws unless the colour view's background is a ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.phaseclr).getBackground()).getColor();
    }

    // the done switch of the meeting shown
    static View done_switch(body b) {
        // The meeting's own screen is drawn in recycleView3.
        return fixture.rows(b.recycleView3).get(0).findViewById(R.id.switch_meeting);
    }

    static List<String> balances(View info) {
        List<String> col = new ArrayList<String>();
        ViewGroup table = info.findViewById(R.id.datatable);
        // Only rows with a balance, so header rows are skipped.
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i).findViewById(R.id.pay_balance) != null) col.add(fixture.text(table.getChildAt(i), R.id.pay_balance));
        return col;
    }

    @Test
    public void information_card_shows_data_contract_payments_and_map() throws Exception {
        body b = fixture.start_on_sample("admin");
        cards(b).findViewById(R.id.card_pro2).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof Pro_info_adapter);
        // The information card opens on sub-tab 1.
        assertEquals(1, b.tabLayout.getSelectedTabPosition());
        View info = fixture.rows(b.recycleView).get(0);
        assertEquals("Green Villa", fixture.text(info, R.id.pro_name));
        assertEquals("Khalid Mansour", fixture.text(info, R.id.pro_owner));
        assertEquals("C-2026-001", fixture.text(info, R.id.pro_cont_nr));
        // the credit p2 (30000) is taken off the contract's 100000
        assertEquals("[70000.0]", balances(info).toString());
        // drawn again: each payment and file row once, and the add-file row
        b.recycleView.getAdapter().notifyDataSetChanged();
        info = fixture.rows(b.recycleView).get(0);
        assertEquals("[70000.0]", balances(info).toString());
        // Three rows, none repeated by the redraw.
        assertEquals(3, ((ViewGroup) info.findViewById(R.id.phasefiletable)).getChildCount());
        info.findViewById(R.id.location_value).performClick();
        Intent map = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The stored coordinates written into a place path.
        assertTrue(map.getDataString(), map.getDataString().endsWith("/place/54.3773,24.4539"));
    }

    @Test
    public void meetings_and_inspections_listed_and_marked_done_by_the_assignee() throws Exception {
        body b = fixture.start_on_sample("lina");
        project prj = body.ofice.projects.get("P1");
        cards(b).findViewById(R.id.card_meetings).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof meeting_adapter);
        // Tab 3 lists the two meetings; the done one is drawn green.
        assertEquals(2, b.recycleView.getAdapter().getItemCount());
        int done = colour(meeting(b.recycleView, "Kick-off meeting"));
        assertEquals(b.getColor(R.color.Green), done);

        b.tabLayout.selectTab(b.tabLayout.getTabAt(4));
        assertEquals(1, b.recycleView.getAdapter().getItemCount());
        View insp = meeting(b.recycleView, "Site inspection");
        assertNotEquals(done, colour(insp));
        // lina's own inspection has no lock.
        assertEquals(View.GONE, insp.findViewById(R.id.lock).getVisibility());
        insp.findViewById(R.id.card_pro).performClick();
        assertTrue(b.recycleView3.getAdapter() instanceof meet_info_adapter);
        // Opening the meeting made its folder under /Appointments.
        assertEquals("/Appointments/Site inspection", prj.folders.get("a3").pth);

        appointment a3 = prj.appointments.get("a3");
        done_switch(b).performClick();
        assertTrue(a3.checked);
        assertTrue(((android.widget.Switch) done_switch(b)).isChecked());
        // The appointment's record is written into the project's record with ##True##.
        assertTrue(b.project_record(prj).contains(a3.get_sql_data()) && a3.get_sql_data().contains("##True##"));
        done_switch(b).performClick();
        assertFalse(a3.checked);
        // One event per toggle.
        assertEquals(2, prj.events.size());
        // upload_prj_files hands the project's events on to the feed and, not connected, leaves the project marked changed
        for (event eve : prj.events.values()) assertEquals("P1", body.ofice.events.get(body.event_key(eve)).pro_index);
        assertNotNull(prj.cupdate);

        // a meeting not dated yet (0001-01-01 in its record): the row that cannot be shown is told, not dropped
        prj.appointments.get("a2").d_ate = null;
        // Cleared so only a toast from this redraw counts.
        ShadowToast.reset();
        b.tabLayout.selectTab(b.tabLayout.getTabAt(3));
        assertNotNull(meeting(b.recycleView, "Kick-off meeting"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void card_redrawn_after_a_stage_ends_and_client_folders_counted_once() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P1");
        // With stage 3's strt2end set, the card shows a second current stage. A redraw after stage
        // 2 is checked and dated hides it.
        prj.phases.get("3").strt2end = new String[]{"1"};
        assertEquals(View.VISIBLE, cards(b).findViewById(R.id.pro_curstage2).getVisibility());
        prj.phases.get("2").check = true;
        prj.phases.get("2").d_ate = new java.util.Date();
        b.recycleView.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, fixture.rows(b.recycleView).get(0).findViewById(R.id.pro_curstage2).getVisibility());

        // the client: two files shown in the one folder Site
        body.ofice.cur_user = body.ofice.users.get("u4");
        // f1 is moved into folder d1 and f2 is given notice "1".
        prj.files.get("f1").folder = "d1";
        prj.files.get("f2").notice = "1";
        b.show_projects(false);
        assertTrue(fixture.text(fixture.rows(b.recycleView).get(0), R.id.pro_files).startsWith("1 Folder - 2 File"));
    }

    @Test
    public void refusals_without_the_privileges() throws Exception {
        body b = fixture.start_on_sample("lina");
        cards(b).findViewById(R.id.card_pro2).performClick();
        // The refusal text; the cards stay shown.
        assertEquals(body.lng.lng[214], ShadowToast.getTextOfLatestToast());
        assertTrue(b.recycleView.getAdapter() instanceof proj_user_adapter);
        // the information sub-tab is refused as its card is: the stages stay shown
        cards(b).findViewById(R.id.card_stages).performClick();
        ShadowToast.reset();
        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        assertEquals(body.lng.lng[214], ShadowToast.getTextOfLatestToast());
        assertTrue(b.recycleView.getAdapter() instanceof phase_adapter);
        // The tab is put back to 0.
        assertEquals(0, b.tabLayout.getSelectedTabPosition());

        // a meeting given to omar: locked, and lina cannot mark it done
        project prj = body.ofice.projects.get("P1");
        cards(b).findViewById(R.id.card_meetings).performClick();
        View a1 = meeting(b.recycleView, "Design review");
        // Locked because it belongs to another user. The switch is refused with a toast and
        // nothing changes.
        assertEquals(View.VISIBLE, a1.findViewById(R.id.lock).getVisibility());
        a1.findViewById(R.id.card_pro).performClick();
        done_switch(b).performClick();
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prj.appointments.get("a1").checked);

        // her own inspection, once the project is archived
        prj.is_archive = 1;
        b.onBackPressed();
        b.tabLayout.selectTab(b.tabLayout.getTabAt(4));
        meeting(b.recycleView, "Site inspection").findViewById(R.id.card_pro).performClick();
        ShadowToast.reset();
        done_switch(b).performClick();
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prj.appointments.get("a3").checked);
        assertEquals(0, prj.events.size());
    }

    @Test
    public void running_balance_without_contract_sum_and_empty_landmark() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P1");
        // no contract sum: the cost is the debits (70000); a second credit runs the balance on
        prj.contra.mount = 0;
        payment p4 = new payment();
        // Fields split by "##".
        p4.set_sql_date("p4##10000####2026-07-01 10:00:00##Cheque##1##P1##0##########u1##0##");
        body.ofice.payments.put("p4", p4);
        prj.contra.payments = new String[]{"p1", "p2", "p3", "p4"};
        // an empty landmark as a record read on the device gives it (a new empty String on ART)
        prj.lndmrk.e = new String("");
        cards(b).findViewById(R.id.card_pays).performClick();
        View info = fixture.rows(b.recycleView).get(0);
        // 70000 − 30000 = 40000 after p2, then − 10000 = 30000 after p4.
        assertEquals("[40000.0, 30000.0]", balances(info).toString());
        assertEquals("-------------------", fixture.text(info, R.id.location_value));
        info.findViewById(R.id.location_value).performClick();
        // With no landmark, the map opens a search instead of a place.
        assertTrue(shadowOf(b).getNextStartedActivity().getDataString().contains("/maps/search/"));
    }

    @Test
    public void contract_payment_and_voucher_records_read_back() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P1");
        // a contract of the older form, months without the additional ones, shown on the information card
        b.apply_record("project", "P1", b.project_record(prj).replace("Design^^12.0_0.0^^C-2026-001", "Design^^18^^C-2026-002"));
        cards(b).findViewById(R.id.card_pro2).performClick();
        View info = fixture.rows(b.recycleView).get(0);
        assertEquals("C-2026-002", fixture.text(info, R.id.pro_cont_nr));
        assertEquals("18.0 Month", fixture.text(info, R.id.contract_nr));

        // a ten-field payment, written again and read back
        b.apply_record("payment", "p5", "p5##10000####2026-07-01 10:00:00##Cheque##1##P1##0####");
        String rec = body.ofice.payments.get("p5").get_sql_data();
        b.apply_record("payment", "p5", rec);
        // Written and read back unchanged. Missing fields are not written as "null", and Del
        // defaults to 0.
        assertEquals(rec, body.ofice.payments.get("p5").get_sql_data());
        assertFalse(rec.contains("null"));
        assertEquals(0, (int) body.ofice.payments.get("p5").Del);

        // a new voucher with its date, payments and a material, through its own writer and reader
        voucher v = new voucher();
        v.d_ate = prj.d_ate;
        v.payments = new String[]{"p1", "p2"};
        material m = new material();
        m.index = "m1";
        v.materials.put("m1", m);
        voucher w = new voucher();
        // One voucher's record read into another must write back identically.
        w.set_sql_data(v.get_sql_data(), 0);
        assertEquals(v.get_sql_data(), w.get_sql_data());
        assertEquals(2, w.payments.length);
        assertEquals(1, w.materials.size());
        assertEquals(0, (int) w.get_state());
        // written with Latin digits on an Arabic device
        assertTrue(fixture.arabic(() -> body.ofice.payments.get("p5").get_sql_data()).contains("##2026-07-01 10:00:00##"));
        assertTrue(fixture.arabic(w::get_sql_data).contains("@@2026-03-01 09:00:00@@"));
    }
}
