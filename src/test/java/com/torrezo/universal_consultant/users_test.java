package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class users_test {

    // the rows shown, each as "name badge" (the unread count, when shown)
    static List<String> users(body b) {
        // On any other screen this gives an empty list, so comparisons see "[]" instead of reading
        // rows of another adapter.
        List<String> shown = new ArrayList<String>();
        if (!(b.recycleView.getAdapter() instanceof user_adapter)) return shown;
        for (View row : fixture.rows(b.recycleView)) {
            TextView badge = row.findViewById(R.id.usermsgs);
            // The count is appended only while the badge is visible, so "Sara Haddad 2" means two
            // unread and a bare name means none.
            shown.add(((TextView) row.findViewById(R.id.usertext)).getText() + (badge.getVisibility() == View.VISIBLE ? " " + badge.getText() : ""));
        }
        return shown;
    }

    // the row's menu button, then an item of the popup menu it opens
    static void menu(View row, int item) {
        row.findViewById(R.id.redownload).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        fixture.idle();
    }

    static List<String> chat(body b) {
        return fixture.column(b.recycleView, R.id.chattxt);
    }

    @Test
    public void lists_unread_counts_chat_and_delete() throws Exception {
        body b = fixture.start_on_sample("omar");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(1));
        assertEquals("Employees", b.tabLayout.getTabAt(0).getText().toString());
        assertEquals("[Sara Haddad 2, Omar Nasser, Lina Farouk]", users(b).toString());
        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        assertEquals("[Khalid Mansour 1]", users(b).toString());
        b.tabLayout.selectTab(b.tabLayout.getTabAt(0));

        // opening the chat shows the conversation in date order and reads the messages
        fixture.row(b, "Sara Haddad").findViewById(R.id.card_user).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof chat_user_adapter);
        assertEquals("[Welcome to the office app, Thank you!, Please check the Green Villa stages]", chat(b).toString());
        assertTrue(body.ofice.msgs.get("M1").read && body.ofice.msgs.get("M3").read);
        b.onBackPressed();
        assertEquals("[Sara Haddad, Omar Nasser, Lina Farouk]", users(b).toString());
        assertEquals(1, b.unread_msgs.size());

        // the sender deletes their own message: sent with Del = 1
        fixture.row(b, "Sara Haddad").findViewById(R.id.card_user).performClick();
        // M2 is held before the delete because the delete takes it out of msgs, while Del and
        // cupdate are still checked on it.
        bmsg m2 = body.ofice.msgs.get("M2");
        menu(fixture.row(b, "Thank you!"), R.id.menu_chat);
        assertFalse(body.ofice.msgs.containsKey("M2"));
        assertEquals(1, (int) m2.Del);
        assertNotNull(m2.cupdate);

        // copying puts the text on the clipboard
        menu(fixture.row(b, "Welcome to the office app"), R.id.menu_user_info);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) b.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Welcome to the office app", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void administrator_turns_an_employee_inactive() throws Exception {
        body b = fixture.start_on_sample("admin");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(1));
        // In a user row's menu, menu_user_info opens the user information.
        menu(fixture.row(b, "Lina Farouk"), R.id.menu_user_info);
        assertTrue(b.recycleView.getAdapter() instanceof user_info_adapter);
        Switch active = fixture.rows(b.recycleView).get(0).findViewById(R.id.switch_user);
        assertTrue(active.isChecked());
        // The administrator may change the switch: u3 becomes inactive and is marked to send, and
        // the row stays unchecked.
        active.setChecked(false);
        user lina = body.ofice.users.get("u3");
        assertFalse(lina.active);
        assertNotNull(lina.cupdate);
        assertFalse(((Switch) fixture.rows(b.recycleView).get(0).findViewById(R.id.switch_user)).isChecked());
    }

    @Test
    public void permissions_of_switch_delete_and_clients() throws Exception {
        body b = fixture.start_on_sample("omar");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(1));
        // not an administrator: the switch goes back and nothing is sent
        menu(fixture.row(b, "Sara Haddad"), R.id.menu_user_info);
        Switch active = fixture.rows(b.recycleView).get(0).findViewById(R.id.switch_user);
        // Without administrator rights the switch is set back at once and cupdate stays null.
        active.setChecked(false);
        assertTrue(active.isChecked());
        assertTrue(body.ofice.users.get("u1").active);
        assertNull(body.ofice.users.get("u1").cupdate);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());

        // another user's message cannot be deleted
        b.onBackPressed();
        fixture.row(b, "Sara Haddad").findViewById(R.id.card_user).performClick();
        menu(fixture.row(b, "Welcome to the office app"), R.id.menu_chat);
        assertTrue(body.ofice.msgs.containsKey("M1"));
        assertEquals(0, (int) body.ofice.msgs.get("M1").Del);
        assertNull(body.ofice.msgs.get("M1").cupdate);
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        // b is closed before a second activity is started for another user.
        b.finish();

        // without rights over clients, neither the chat nor the information of a client opens
        body l = fixture.start("lina");
        l.tabLayout2.selectTab(l.tabLayout2.getTabAt(1));
        l.tabLayout.selectTab(l.tabLayout.getTabAt(1));
        menu(fixture.row(l, "Khalid Mansour"), R.id.menu_chat);
        assertTrue(l.recycleView.getAdapter() instanceof user_adapter);
        menu(fixture.row(l, "Khalid Mansour"), R.id.menu_user_info);
        assertTrue(l.recycleView.getAdapter() instanceof user_adapter);
        // Here the refusal toast is the text at lng[136], not "Permissions Needed!!".
        assertEquals(body.lng.lng[136], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void branch_search_and_sort() throws Exception {
        body b = fixture.start_on_sample("admin");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(1));
        // Item 303 is 302 + 1, the second branch in key order, where only one employee is listed.
        shadowOf(b).clickMenuItem(303);
        assertEquals("[Lina Farouk]", users(b).toString());
        b.tabLayout.selectTab(b.tabLayout.getTabAt(1));
        // No client belongs to that branch, so the list holds empty_adapter and users() gives [].
        assertTrue(b.recycleView.getAdapter() instanceof empty_adapter);
        shadowOf(b).clickMenuItem(301);
        assertEquals("[Khalid Mansour]", users(b).toString());
        b.tabLayout.selectTab(b.tabLayout.getTabAt(0));

        b.srchtext.setText("OMAR");
        b.srchbut.performClick();
        assertEquals("[Omar Nasser 1]", users(b).toString());
        b.srchtext.setText("");
        b.srchbut.performClick();

        // the third sort is by job, highest first
        for (int i = 0; i < 3; i++) shadowOf(b).clickMenuItem(100);
        assertEquals(3, (int) body.ofice.usort);
        assertEquals("[Sara Haddad, Lina Farouk, Omar Nasser 1]", users(b).toString());
    }

    @Test
    public void client_chat_with_files_and_an_undated_message() throws Exception {
        body b = fixture.start_on_sample("khalid");
        _file plan = new _file();
        plan.index = "F1";
        plan.str = "plan.pdf";
        plan.notice = "1";
        body.ofice.ufiles.put("F1", plan);
        b.apply_record("msg", "M8", "u4%/%0%/%M8^^u2^^The plan^^2026-12-09 09:00:00^^Z9,F1");
        b.apply_record("msg", "M7", "u4%/%0%/%M7^^u2^^Undated^^0001-01-01^^");
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(1));
        fixture.row(b, "Omar Nasser").findViewById(R.id.card_user).performClick();
        // the undated message sorts first; a file id not known yet is passed over, the known one is listed
        assertEquals("[Undated, When is the next meeting?, The plan]", chat(b).toString());
        assertTrue(fixture.texts(fixture.row(b, "The plan")).contains("plan.pdf|"));
        // a row once bound to a message without files shows the files of the next message bound to it
        assertEquals(View.VISIBLE, fixture.reused(b.recycleView, 1, 2).findViewById(R.id.msgfiletable).getVisibility());

        // a user's files keep who added them
        user u = new user();
        // The input starts with %/% and the output does not, so the round trip is compared without
        // that separator.
        u.setfiles("%/%F2^^g^^up^^a.txt^^2026-12-01 09:00:00^^1^^^^u2");
        assertEquals("F2^^g^^up^^a.txt^^2026-12-01 09:00:00^^1^^^^u2", u.get_files());
    }

    @Test
    public void employee_contract_read_back_from_the_user_record() throws Exception {
        body b = fixture.start_on_sample("admin");
        emp_contract c = body.ofice.users.get("u2").contra;
        c.salary = "9000";
        c.id_nr = "784";
        // The date is read in the slash form and written in the dash form, as 1990/05/04 becomes
        // 1990-05-04.
        c.birth_date = c.get_local_time(null, "1990/05/04 12:00:00");
        c.cend_n = 2;
        c.payments = new String[]{"p1"};
        // apply_record replaces contra, so the copy read back is fetched again. c still points to
        // the old object.
        b.apply_record("user", "u2", b.user_record(body.ofice.users.get("u2")));
        emp_contract back = body.ofice.users.get("u2").contra;
        // Comparing the whole record text covers every field, not only salary and cend_n.
        assertEquals(c.get_sql_data(), back.get_sql_data());
        assertEquals("9000", back.salary);
        assertEquals(2, (int) back.cend_n);
        // written with Latin digits on an Arabic device
        assertTrue(fixture.arabic(back::get_sql_data).contains("!^!1990-05-04 12:00:00!^!"));
    }
}
