package com.torrezo.universal_consultant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class files_test {

    // the row of the file browser showing this name (null when none)
    static View row(body b, String name) {
        // Only rows whose card_pro is visible count, so a toolbar row or a row whose card is
        // hidden never matches on stale text. The first match wins.
        for (View r : fixture.rows(b.recycleView)) {
            TextView t = r.findViewById(R.id.file_str);
            if (t != null && r.findViewById(R.id.card_pro).getVisibility() == View.VISIBLE && name.equals(t.getText().toString())) return r;
        }
        return null;
    }

    static View top(body b) {
        // Row 0 is the toolbar row that carries add_folder, add_file and fold_path. get(0) throws
        // on an empty list.
        return fixture.rows(b.recycleView).get(0);
    }

    static void answer_dialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        // A null text presses OK without typing, for confirmation dialogs. The cast expects the
        // dialog's view to be an EditText.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fixture.idle();
    }

    // the project's files part, reached from its card as a person would
    static void open_files(body b, String project) {
        // Tab 0 is selected first so that the list shows project cards.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(0));
        for (View r : fixture.rows(b.recycleView))
            if (project.equals(((TextView) r.findViewById(R.id.pro_name)).getText().toString())) r.findViewById(R.id.card_pro).performClick();
        // After the click, the selected project's row is expected first, and its card_files opens
        // the files.
        fixture.rows(b.recycleView).get(0).findViewById(R.id.card_files).performClick();
        fixture.idle();
    }

    // answers the ACTION_GET_CONTENT that body started with a file of these bytes
    static void pick(body b, String name, byte[] bytes, int result) throws Exception {
        // The next started activity must be the picker. Any other activity started in between
        // fails the assert.
        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        File f = new File(b.getCacheDir(), name);
        // The bytes are written to the cache dir so that Uri.fromFile points at a real file.
        Files.write(f.toPath(), bytes);
        shadowOf(b).receiveResult(started, result, new Intent().setData(Uri.fromFile(f)));
        fixture.idle();
    }

    static void rename(body b, String folder, String name) {
        row(b, folder).findViewById(R.id.redownload).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_rename_folder, 0);
        answer_dialog(name);
    }

    static String[] project_line(fixture.device other, String contains) throws Exception {
        String[] line;
        while ((line = other.next("sync", "project")) != null && !body.decode(line[8]).contains(contains)) ;
        return line;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded as the start command draws them
    public void project_folder_file_open_and_delete_with_server() throws Exception {
        Process server = fixture.start_server();
        try {
            body b = fixture.launch("omar");
            assertTrue(fixture.wait_for(() -> body.ofice.projects.size() == 4 && body.ofice.cur_user.index.equals("u2"), 15000));
            fixture.device other = new fixture.device("u1", "admin");
            open_files(b, "Green Villa");
            assertTrue(b.recycleView.getAdapter() instanceof pro_file_adapter);
            assertNotNull(row(b, "Site"));
            assertNotNull(row(b, "contract.txt"));
            project prj = body.ofice.projects.get("P1");
            // bytes the server does not hold yet: nothing is written, and the user is told
            prj.files.get("f1").up_filename = "P1_missing.txt";
            row(b, "contract.txt").findViewById(R.id.card_pro).performClick();
            assertTrue(fixture.wait_for(() -> "File Not Uploaded Yet!!".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(new File(body.ofice.pth, "P1_missing.txt").exists());

            top(b).findViewById(R.id.add_folder).performClick();
            answer_dialog("Drawings");
            row(b, "Drawings").findViewById(R.id.card_pro).performClick();
            assertEquals("/Drawings", ((TextView) top(b).findViewById(R.id.fold_path)).getText().toString());
            assertNull(row(b, "contract.txt"));

            // The CRLF ending means any line-ending change in transfer fails the byte comparison.
            byte[] bytes = "Plan A, level 1\r\n".getBytes("UTF-8");
            top(b).findViewById(R.id.add_file).performClick();
            pick(b, "plan.txt", bytes, Activity.RESULT_OK);
            assertNotNull(row(b, "plan.txt"));
            _file fle = prj.files.values().stream().filter(f -> f.str.equals("plan.txt")).findFirst().get();
            assertEquals(prj.cur_folder, fle.folder);
            String[] sent = project_line(other, fle.up_filename);
            assertNotNull(sent);
            assertTrue(body.decode(sent[8]).contains("Drawings"));
            // With the server reachable, the sent change leaves no cupdate. The sample tests
            // without a server expect it set.
            assertNull(prj.cupdate);
            String[] got = null;
            // The upload may still be in flight, so the download is asked for up to 20 times while
            // field 6 stays empty. After 20 tries the empty result fails the assert below.
            for (int i = 0; i < 20 && (got == null || got[6].isEmpty()); i++) {
                other.send("download", fle.up_filename);
                got = other.next("download", fle.up_filename);
            }
            assertArrayEquals(bytes, android.util.Base64.decode(got[6], android.util.Base64.NO_WRAP));

            // without a local copy, opening fetches it from the server and then views it
            File local = new File(body.ofice.pth, fle.up_filename);
            // Deleting must succeed, which proves the upload kept a local copy.
            assertTrue(local.delete());
            row(b, "plan.txt").findViewById(R.id.card_pro).performClick();
            assertTrue(fixture.wait_for(() -> local.exists(), 10000));
            Intent view = shadowOf(b).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Viewing goes through a content Uri with this authority, not a file Uri.
            assertEquals("com.torrezo.universal_consultant.files", view.getData().getAuthority());
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

            // a spoiled local copy is replaced by re-downloading
            Files.write(local.toPath(), "spoiled".getBytes("UTF-8"));
            row(b, "plan.txt").findViewById(R.id.redownload).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_redownload_file, 0);
            // Re-downloading is asynchronous, so the test waits for the viewer activity.
            assertTrue(fixture.wait_for(() -> shadowOf(b).peekNextStartedActivity() != null, 10000));
            assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

            // a folder inside one of the same name: renaming it changes only its own segment
            top(b).findViewById(R.id.add_folder).performClick();
            answer_dialog("Drawings");
            rename(b, "Drawings", "Sheets");
            assertEquals("/Drawings/Sheets", prj.folders.values().stream().filter(f -> f.str.equals("Sheets")).findFirst().get().pth);

            // a PNG picked through a document Uri whose last segment is not its name: listed by that name, and opens
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            // The last segment here is not a file name, so the listed name must come from the
            // DISPLAY_NAME cursor.
            Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A4711");
            org.robolectric.fakes.RoboCursor name = new org.robolectric.fakes.RoboCursor();
            name.setColumnNames(java.util.Arrays.asList(android.provider.OpenableColumns.DISPLAY_NAME));
            name.setResults(new Object[][]{{"grid.png"}});
            shadowOf(b.getContentResolver()).setCursor(uri, name);
            // Both the name query and the byte stream are answered for the same Uri.
            shadowOf(b.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
            top(b).findViewById(R.id.add_file).performClick();
            // The result is sent directly because this Uri is not a file, so pick does not apply.
            shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
            fixture.idle();
            row(b, "grid.png").findViewById(R.id.card_pro).performClick();
            // The MIME type follows from the name grid.png.
            assertEquals("image/png", shadowOf(b).getNextStartedActivity().getType());

            // Back goes up one folder; deleting the folder removes it and its file
            b.onBackPressed();
            fixture.idle();
            // The root folder is the empty string.
            assertEquals("", prj.cur_folder);
            row(b, "Drawings").findViewById(R.id.redownload).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_remove_folder, 0);
            answer_dialog(null);
            assertNull(row(b, "Drawings"));
            assertFalse(prj.files.containsKey(fle.index));
            assertTrue(prj.folders.values().stream().noneMatch(f -> f.str.equals("Drawings")));
            // The next project line carrying a delete must no longer name the uploaded file.
            String[] after = project_line(other, "project_del_file");
            assertFalse(body.decode(after[8]).contains(fle.up_filename));
            other.close();
        } finally {
            // The server is stopped even when an assert fails.
            fixture.stop(server);
        }
    }

    @Test
    public void responsible_user_adds_task_folder_others_are_refused() throws Exception {
        body b = fixture.start_on_sample("lina");
        // Tab 2 lists tasks.
        b.tabLayout2.selectTab(b.tabLayout2.getTabAt(2));
        for (View r : fixture.rows(b.recycleView))
            if (fixture.texts(r).contains("Update fee schedule")) r.findViewById(R.id.card_task).performClick();
        assertTrue(b.recycleView.getAdapter() instanceof task_file_adapter);
        top(b).findViewById(R.id.add_folder).performClick();
        answer_dialog("Quotes");
        task tsk = body.ofice.tasks.get("T3");
        assertNotNull(row(b, "Quotes"));
        // Without a server, the change stays pending in cupdate.
        assertNotNull(tsk.cupdate);
        // the same name twice in one folder is refused
        top(b).findViewById(R.id.add_folder).performClick();
        answer_dialog("Quotes");
        assertEquals("Folder Already Exist!", ShadowToast.getTextOfLatestToast());
        // The refused duplicate adds no second folder.
        assertEquals(1, tsk.folders.size());
        // a folder inside one of the same name: renaming it changes only its own segment
        row(b, "Quotes").findViewById(R.id.card_pro).performClick();
        top(b).findViewById(R.id.add_folder).performClick();
        answer_dialog("Quotes");
        rename(b, "Quotes", "Sheets");
        assertEquals("/Quotes/Sheets", tsk.folders.values().stream().filter(f -> f.str.equals("Sheets")).findFirst().get().pth);
        // renaming the outer folder moves the empty folder inside with it
        b.onBackPressed();
        // The rename is done from the task root, so the outer Quotes is renamed and the inner
        // folder's path follows.
        rename(b, "Quotes", "Bids");
        assertEquals("/Bids/Sheets", tsk.folders.values().stream().filter(f -> f.str.equals("Sheets")).findFirst().get().pth);
        // a row that showed a file, reused for a folder: its delete icon deletes no file
        _file fle = new _file();
        fle.index = "tf1";
        fle.str = "rates.xls";
        tsk.files.put(fle.index, fle);
        // The task is redrawn so that the added file gets a row.
        b.show_task(body.ofice, b, b);
        fixture.reused(b.recycleView, 2, 1).findViewById(R.id.delete_file).performClick();
        assertTrue(tsk.files.containsKey("tf1"));

        // neither another user's task nor a project's files without the privilege
        body.ofice.cur_task = "T4";
        b.show_task(body.ofice, b, b);
        top(b).findViewById(R.id.add_folder).performClick();
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        assertTrue(body.ofice.tasks.get("T4").folders.isEmpty());
        open_files(b, "Green Villa");
        assertEquals(body.lng.lng[214], ShadowToast.getTextOfLatestToast());
        assertFalse(b.recycleView.getAdapter() instanceof pro_file_adapter);
    }

    @Test
    public void meeting_folders_rename_with_their_subfolders_and_reused_rows_delete_nothing() throws Exception {
        body b = fixture.start_on_sample("admin");
        project prj = body.ofice.projects.get("P1");
        body.ofice.cur_project = "P1";
        body.ofice.cur_appointment = "a1";
        // Moves f1 into folder a1 so that it lists under appointment a1.
        prj.files.get("f1").folder = "a1";
        b.show_appointment(body.ofice, b, b);
        top(b).findViewById(R.id.add_folder).performClick();
        answer_dialog("Minutes");
        row(b, "Minutes").findViewById(R.id.card_pro).performClick();
        top(b).findViewById(R.id.add_folder).performClick();
        answer_dialog("Drafts");
        b.onBackPressed();
        rename(b, "Minutes", "Notes");
        // Meeting folders sit under the appointment folder's path, and the inner folder follows
        // the rename.
        assertEquals(prj.folders.get("a1").pth + "/Notes/Drafts", prj.folders.values().stream().filter(f -> f.str.equals("Drafts")).findFirst().get().pth);
        // rows: the toolbar, the folder, the file; the file's row reused for the folder
        fixture.reused(b.recycleView, 2, 1).findViewById(R.id.delete_file).performClick();
        assertTrue(prj.files.containsKey("f1"));
    }

    @Test
    public void client_signs_a_file_and_a_signed_copy_appears() throws Exception {
        body b = fixture.start_on_sample("khalid");
        project prj = body.ofice.projects.get("P1");
        // With notice "2", a client is offered signing on this file.
        prj.files.get("f1").notice = "2";
        open_files(b, "Green Villa");
        // The client sees neither this file nor the Site folder.
        assertNull(row(b, "site_notes.txt"));
        assertNull(row(b, "Site"));
        View sign = row(b, "contract.txt").findViewById(R.id.file_resign_layout);
        assertEquals(View.VISIBLE, sign.getVisibility());

        // a client adds no files and no folders of their own
        top(b).findViewById(R.id.add_folder).performClick();
        assertEquals("Permissions Needed!!", ShadowToast.getTextOfLatestToast());
        // a cancelled pick adds nothing
        sign.performClick();
        pick(b, "signed.pdf", new byte[]{1}, Activity.RESULT_CANCELED);
        // The cancelled pick leaves the two files as they were.
        assertEquals(2, prj.files.size());

        row(b, "contract.txt").findViewById(R.id.file_resign_layout).performClick();
        pick(b, "signed.pdf", new byte[]{37, 80, 68, 70}, Activity.RESULT_OK);
        // The signed copy's key is the original's index plus "_", and its name gets a "Signed_"
        // prefix.
        _file signed = prj.files.get("f1_");
        assertEquals("Signed_contract.txt", signed.str);
        assertEquals("1", signed.notice);
        // The copy is placed in the original's folder.
        assertEquals(prj.files.get("f1").folder, signed.folder);
        assertNotNull(prj.cupdate);
        assertNotNull(row(b, "Signed_contract.txt"));
        // Once signed, the original no longer offers signing.
        assertEquals(View.GONE, row(b, "contract.txt").findViewById(R.id.file_resign_layout).getVisibility());
    }
}
