package com.torrezo.universal_consultant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

// helpers the tests share: starting body, the sample office, rows on screen, the stand-in server
class fixture {

    static body start(String user) {
        Intent intent = new Intent();
        if (user != null) intent.putExtra("user", user);
        intent.putExtra("server", "127.0.0.1");
        ActivityController<body> controller = Robolectric.buildActivity(body.class, intent).setup();
        // Runs the work body posted to the main looper while setting up, so callers see it done.
        idle();
        return controller.get();
    }

    // the host's part: body launched as Android would, with its connection service running
    static body launch(String user) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The client is held in a static field, so clearing it keeps one left by an earlier test
        // out of this launch.
        tcp_service.mTcpClient = null;
        org.robolectric.android.controller.ServiceController<tcp_service> service = Robolectric.buildService(tcp_service.class);
        // Registered before body is set up, so the bind body makes gets this service's binder. The
        // service is only created after body is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, tcp_service.class), service.get().onBind(null));
        Intent intent = new Intent(app, body.class);
        // The server extra is passed on only when the "server" system property is set.
        if (System.getProperty("server") != null) intent.putExtra("server", System.getProperty("server"));
        if (user != null) intent.putExtra("user", user);
        body b = Robolectric.buildActivity(body.class, intent).setup().get();
        service.create();
        return b;
    }

    interface condition {
        boolean holds();
    }

    // runs the main looper until the condition holds (or the time is up)
    static boolean wait_for(condition c, long millis) throws Exception {
        // Each round moves the looper's clock on by 100 ms, then sleeps 50 ms of real time for
        // socket threads. With millis = 1000 that is at most about 20 rounds, so the looper clock
        // can run up to about 2 s ahead. The condition is checked once more at the end.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (c.holds()) return true;
            Thread.sleep(50);
        }
        return c.holds();
    }

    // the stand-in office server with the sample office, on the port the app's code names
    static Process start_server() throws Exception {
        // Runs the server as a single-file program on the JVM running the tests. Port 4610 must
        // match the one device uses.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/office_server.java", "4610", "stubs/sample_office.txt")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) ;
        // Keeps reading the server's output so the child never blocks on a full pipe. The loop
        // above returns at "listening", or at end of output if the server exits first.
        new Thread(() -> {
            try {
                while (out.readLine() != null) ;
            } catch (Exception ex) {
            }
        }).start();
        return p;
    }

    static void stop(Process server) {
        // The client is stopped before the server dies. waitFor lets the port be freed before the
        // next start.
        if (tcp_service.mTcpClient != null) tcp_service.mTcpClient.stopClient();
        tcp_service.mTcpClient = null;
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException ex) {
        }
    }

    // a second device on the stand-in server: one line a field list, as the app sends and receives them
    static class device {
        Socket socket;
        BufferedReader in;
        java.io.PrintWriter out;

        device(String user_index, String user_name) throws Exception {
            socket = new Socket("127.0.0.1", 4610);
            in = new BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new java.io.PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            // Sent once on connecting, with the command and argument fields empty.
            out.println(user_index + "/*1/*" + user_name + "/*test/*/*");
        }

        void send(String command, String... args) {
            // Every command goes out as u1/admin, whatever user the device connected as. The
            // command is field 4 and the arguments start at field 5, as next() reads them.
            out.println("u1/*1/*admin/*test/*" + command + "/*" + String.join("/*", args));
        }

        // the next line whose command and first argument match
        String[] next(String command, String table) throws Exception {
            // A wait of more than 10 s for a line throws instead of hanging. null means only that
            // the server closed the stream.
            socket.setSoTimeout(10000);
            String line;
            while ((line = in.readLine()) != null) {
                // The -1 limit keeps trailing empty fields. A line with fewer than six fields
                // throws.
                String[] f = line.split("/\\*", -1);
                if (f[4].equals(command) && f[5].equals(table)) return f;
            }
            return null;
        }

        void close() throws Exception {
            socket.close();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A backslash escape becomes a character: "\n" turns into CRLF, "\t" into a tab, and any other
     * escaped char stands for itself. "a\nb" gives "a", CR, LF, "b". A lone backslash at the end
     * is kept.
     */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? "\r\n" : n == 't' ? "\t" : String.valueOf(n));
            } else b.append(c);
        }
        return b.toString();
    }

    // the stand-in server's sample office, applied through body as records from the server are
    static void load_sample(body b) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader("stubs/sample_office.txt"));
        String line;
        while ((line = in.readLine()) != null) {
            // The limit of 3 keeps tabs inside the value. Comment lines, lines with under three
            // fields and "file" rows are skipped.
            String[] f = line.split("\t", 3);
            if (line.startsWith("#") || f.length < 3 || f[0].equals("file")) continue;
            b.apply_record(f[0], f[1], unescape(f[2]));
        }
        in.close();
        // Saved, so office.pmf holds the sample for the next start.
        body.ofice.save_me();
    }

    // the sample office saved in office.pmf, then body started again on it as the given user
    static body start_on_sample(String user) throws Exception {
        body first = start(user);
        load_sample(first);
        first.finish();
        // This second body reads the office.pmf written by load_sample.
        return start(user);
    }

    static List<View> rows(RecyclerView rv) {
        idle();
        // A 20000 px tall exact size makes the list lay out every row, not only one screen's
        // worth. Only rows laid out within it are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    // the first row on screen whose texts contain the given text
    static View row(body b, String text) {
        for (View row : rows(b.recycleView)) if (texts(row).contains(text)) return row;
        return null;
    }

    // the text of one view in each row that has it, in the order shown
    static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<String>();
        // Rows without the view are left out, so positions here need not match list positions.
        for (View row : rows(rv)) if (row.findViewById(id) != null) texts.add(text(row, id));
        return texts;
    }

    // one row bound to each position in turn, as the list reuses a row scrolled out of sight
    static View reused(RecyclerView rv, int... positions) {
        RecyclerView.Adapter a = rv.getAdapter();
        // The holder is made with view type 0 whatever the positions hold. Only the state after
        // the last binding is returned.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        for (int p : positions) a.bindViewHolder(h, p);
        return h.itemView;
    }

    // what the code gives on a device whose language is Arabic
    static <T> T arabic(java.util.concurrent.Callable<T> code) throws Exception {
        java.util.Locale was = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            return code.call();
        } finally {
            // Restored even when the code throws, so later tests keep the device language.
            java.util.Locale.setDefault(was);
        }
    }

    static String text(View v, int id) {
        // Throws if the row has no view with that id, or if it is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texts(View v) {
        // Each text is followed by "|". A GONE group's children are left out.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String screen_text(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (View row : rows(rv)) s.append(texts(row)).append("\n");
        return s.toString();
    }
}
