package com.torrezo.universal_consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class sync_test {

    @Test
    public void sync_upload_hand_on_and_restart() throws Exception {
        // The server is stopped in finally, so a failed assert does not leave the process running.
        Process server = fixture.start_server();
        try {
            body b = fixture.launch("omar");
            // Waits up to 15 s for the first sync to bring four projects and sign omar in as u2.
            assertTrue(fixture.wait_for(() -> body.ofice.projects.size() == 4 && body.ofice.cur_user.index.equals("u2"), 15000));
            b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
            assertEquals(2, b.recycleView.getAdapter().getItemCount());

            // a change sent by body reaches the server, which hands it on to a second device
            fixture.device other = new fixture.device("u1", "admin");
            note nte = body.ofice.notes.get("N1");
            nte.content = "Asked on Monday";
            nte.cupdate = new Date();
            b.upload_note(nte, false);
            String[] line = other.next("sync", "note");
            assertNotNull(line);
            assertTrue(body.decode(line[8]).contains("Asked on Monday"));
            // The pending mark is cleared once the note has been sent.
            assertEquals(null, nte.cupdate);

            // a record uploaded by the second device shows up in body without a restart
            b.tabLayout2.selectTab(b.tabLayout2.getTabAt(3));
            // Records are encoded before sending, just as received lines are decoded with
            // body.decode.
            other.send("upload", "note", "N9", body.encode("N9%/%u2%/%From the office%/%Bring the plans%/%2026-12-09 12:30:00%/%0"));
            assertTrue(fixture.wait_for(() -> b.recycleView.getAdapter().getItemCount() == 3, 10000));
            assertEquals("2026-12-09 12:30:00", body.mysqldate(body.ofice.notes.get("N9").d_ate));

            // a chat message to the signed-in user is notified once and marked alerted
            other.send("upload", "msg", "M9", body.encode("u2%/%0%/%M9^^u1^^Site visit moved to Friday^^2026-12-09 09:00:00^^"));
            assertTrue(fixture.wait_for(() -> body.ofice.msgs.containsKey("M9"), 10000));
            // alerted is set so the same message is not notified again.
            assertTrue(body.ofice.msgs.get("M9").alerted);
            android.app.NotificationManager manager = (android.app.NotificationManager) b.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            assertTrue(org.robolectric.Shadows.shadowOf(manager).getAllNotifications().stream()
                    .anyMatch(n -> "Site visit moved to Friday".equals(String.valueOf(n.extras.getCharSequence("android.text")))));

            // a stage newly given to the signed-in user is notified; a brief project brings its stages when opened
            project p4 = body.ofice.projects.get("P4");
            // The pattern inserts u2 after the second %/%; with that field empty, "a%/%b%/%%/%"
            // becomes "a%/%b%/%u2%/%".
            other.send("upload", "phase", "P3,2", body.encode(body.ofice.projects.get("P3").phases.get("2").get_sql_data(body.ofice.projects.get("P3")).replaceFirst("^([^%]*%/%[^%]*%/%)", "$1u2")));
            assertTrue(fixture.wait_for(() -> "u2".equals(body.ofice.projects.get("P3").phases.get("2").user_id), 10000));
            assertTrue(body.ofice.projects.get("P3").phases.get("2").alerted);
            p4.phases.clear();
            // With its stages cleared and marked brief, opening the project has to fetch the
            // stages from the server.
            p4.is_breif = true;
            b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
            fixture.row(b, "Palm Offices").findViewById(R.id.card_pro).performClick();
            assertTrue(fixture.wait_for(() -> b.recycleView.getAdapter() instanceof proj_user_adapter, 10000));
            assertEquals(2, p4.phases.size());
            assertEquals("P4", body.ofice.cur_project);
            other.close();
            b.finish();
        } finally {
            fixture.stop(server);
        }
        // started again with no server: the same office from office.pmf
        body again = fixture.start("omar");
        assertEquals(3, body.ofice.notes.values().stream().filter(n -> n.user_id.equals("u2")).count());
        assertEquals("Asked on Monday", body.ofice.notes.get("N1").content);
        again.tabLayout2.selectTab(again.tabLayout2.getTabAt(0));
        assertEquals(2, again.recycleView.getAdapter().getItemCount());
        assertFalse(again.recycleView.getAdapter() instanceof empty_adapter);
    }

    // an office.pmf saved by body at 30fbc0d, before the tidy of issue 26, read back at the next start
    @Test
    public void office_saved_by_an_earlier_version_is_read_back() throws Exception {
        java.io.File files = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        // The file is copied in before start so the first load reads it.
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/test/resources/office_30fbc0d.pmf"), new java.io.File(files, "office.pmf").toPath());
        body b = fixture.start(null);
        assertEquals("Lina Farouk", body.ofice.cur_user.str);
        assertEquals("[4, 4, 4, 3]", java.util.Arrays.asList(body.ofice.users.size(), body.ofice.projects.size(), body.ofice.tasks.size(), body.ofice.notes.size()).toString());
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        assertEquals("[Palm Offices, Green Villa]", projects_test.names(b).toString());
    }

    @Test
    public void service_created_again_connects_anew_and_its_sockets_close() throws Exception {
        // Port 4610 plays the office server; the 10 s timeout makes a missing connection fail
        // instead of hang.
        java.net.ServerSocket office_server = new java.net.ServerSocket(4610);
        office_server.setSoTimeout(10000);
        try {
            fixture.launch("omar");
            java.net.Socket first = office_server.accept();
            org.robolectric.android.controller.ServiceController<tcp_service> again = org.robolectric.Robolectric.buildService(tcp_service.class).create();
            // A second service instance has to open its own connection.
            java.net.Socket second = office_server.accept();
            again.destroy();
            for (java.net.Socket s : new java.net.Socket[]{first, second}) {
                s.setSoTimeout(10000);
                while (s.getInputStream().read() >= 0) ;
            }
        } finally {
            office_server.close();
        }
    }

    @Test
    public void server_dates_read_24_hour_times_and_write_latin_digits() throws Exception {
        server_info info = new server_info();
        assertEquals("2026-12-09 12:30:00", info.mysqldate(info.get_local_time(null, "2026/12/09 12:30:00")));
        assertEquals("2026-12-09 12:30:00", info.mysqldate(info.get_local_time(null, "2026,12,09 12:30:00")));
        // Slash, comma and dash dates read alike, and writing uses Latin digits even in an Arabic
        // locale.
        assertEquals("2026-12-09 12:30:00", fixture.arabic(() -> info.mysqldate(info.get_local_time(null, "2026-12-09 12:30:00"))));
    }

    @Test
    public void unknown_user_is_told_login_failed_and_sees_no_feed() throws Exception {
        Process server = fixture.start_server();
        try {
            body b = fixture.launch("nobody");
            assertTrue(fixture.wait_for(() -> body.ofice.projects.size() == 4, 15000));
            // The toast text is taken from the language table, so the check holds in any language.
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(body.lng.lng[91]));
            assertTrue(b.recycleView.getAdapter() instanceof empty_adapter);
        } finally {
            fixture.stop(server);
        }
    }
}
