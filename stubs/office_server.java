// Stand-in for the office server of Universal Consultant, which cannot be had: keeps the records
// and files that devices send, answers sync and download from what it holds, and hands each upload
// on to the other connected devices. Not the real server.
//
// Run: java stubs/office_server.java [port] [data file]
// (port default 4610, data file default stubs/sample_office.txt)

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class office_server {

    static final String SEP = "/*";

    // One stored record: table, key, its number and the record text.
    static class stored {
        final String table, key, text;
        final long number;
        stored(String table, String key, long number, String text) {
            this.table = table; this.key = key; this.number = number; this.text = text;
        }
    }

    // Everything the server holds; all access goes through the lock of this class.
    static final Map<String, stored> records = new HashMap<>(); // "table\tkey" -> record
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<connection> connections = new ArrayList<>();
    static long counter = 0;

    static synchronized stored store(String table, String key, String text) {
        stored r = new stored(table, key, ++counter, text);
        records.put(table + "\t" + key, r);
        return r;
    }

    static synchronized List<stored> sorted_records() {
        List<stored> list = new ArrayList<>(records.values());
        list.sort(Comparator.comparingLong(r -> r.number));
        return list;
    }

    static synchronized void put_file(String name, byte[] bytes) { files.put(name, bytes); }

    static synchronized byte[] get_file(String name) { return files.get(name); }

    static synchronized List<connection> others(connection self) {
        List<connection> list = new ArrayList<>(connections);
        list.remove(self);
        return list;
    }

    static String b64(byte[] bytes) { return Base64.getEncoder().encodeToString(bytes); }

    static String b64(String text) { return b64(text.getBytes(StandardCharsets.UTF_8)); }

    static byte[] unb64(String text) { return Base64.getDecoder().decode(text.trim()); }

    static String sync_line(stored r) {
        return String.join(SEP, "0", "0", "server", "server", "sync", r.table, r.key,
                Long.toString(r.number), b64(r.text));
    }

    static String arg(String[] f, int i) { return i < f.length ? f[i] : ""; }

    static void log(String text) {
        synchronized (System.out) { System.out.println(text); System.out.flush(); }
    }

    // One device connection, served by its own thread.
    static class connection implements Runnable {
        final Socket socket;
        final Writer out;
        String user = "?";

        connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                log("write to " + user + " failed: " + e.getMessage());
            }
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String first = in.readLine();
                if (first == null) return;
                user = arg(first.split("/\\*", -1), 2);
                log("handshake from " + user);
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
                    if (line.isEmpty()) continue;
                    try { handle(line.split("/\\*", -1)); }
                    catch (IllegalArgumentException e) { log(user + ": bad line ignored: " + e.getMessage()); }
                }
            } catch (Exception e) {
                log("connection of " + user + " ended: " + e.getMessage());
            } finally {
                synchronized (office_server.class) { connections.remove(this); }
                try { socket.close(); } catch (IOException ignored) { }
                log("closed " + user);
            }
        }

        void handle(String[] f) {
            String command = arg(f, 4);
            switch (command) {
                case "sync": {
                    String c = arg(f, 5).trim();
                    long cursor = c.isEmpty() ? 0 : Long.parseLong(c);
                    log(user + ": sync from " + cursor);
                    for (stored r : sorted_records())
                        if (r.number > cursor) send(sync_line(r));
                    break;
                }
                case "upload": {
                    String table = arg(f, 5), key = arg(f, 6);
                    String text = new String(unb64(arg(f, 7)), StandardCharsets.UTF_8);
                    stored r = store(table, key, text);
                    log(user + ": upload " + table + " " + key + " -> " + r.number);
                    String line = sync_line(r);
                    for (connection other : others(this)) other.send(line);
                    break;
                }
                case "upload_file": {
                    String name = arg(f, 5);
                    byte[] bytes = unb64(arg(f, 6));
                    put_file(name, bytes);
                    log(user + ": upload_file " + name + " (" + bytes.length + " bytes)");
                    break;
                }
                case "download": {
                    String name = arg(f, 5);
                    byte[] bytes = get_file(name);
                    log(user + ": download " + name + (bytes == null ? " (unknown)" : ""));
                    send(String.join(SEP, "0", "0", "server", "server", "download", name,
                            bytes == null ? "" : b64(bytes)));
                    break;
                }
                case "bring_brief_project": {
                    String prefix = arg(f, 5) + ",";
                    log(user + ": bring_brief_project " + arg(f, 5));
                    for (stored r : sorted_records())
                        if (r.table.equals("phase") && r.key.startsWith(prefix)) send(sync_line(r));
                    break;
                }
                default:
                    log(user + ": ignored command '" + command + "'");
            }
        }
    }

    // Undo the data file escapes: \n -> CR LF, \t -> tab, \\ -> backslash.
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == 'n') { b.append("\r\n"); i++; continue; }
                if (n == 't') { b.append('\t'); i++; continue; }
                if (n == '\\') { b.append('\\'); i++; continue; }
            }
            b.append(c);
        }
        return b.toString();
    }

    static void load(Path path) throws IOException {
        int number = 0;
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            number++;
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split("\t", 3);
            if (p.length < 3) {
                System.err.println(path + ":" + number + ": expected <table>\\t<key>\\t<record>, skipped");
                continue;
            }
            if (p[0].equals("file")) put_file(p[1], unescape(p[2]).getBytes(StandardCharsets.UTF_8));
            else store(p[0], p[1], unescape(p[2]));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4610;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/sample_office.txt");
        if (!Files.isRegularFile(data)) {
            System.err.println("office_server: data file not found: " + data.toAbsolutePath());
            System.exit(1);
        }
        load(data);

        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        log("office_server listening on port " + port + " with " + records.size() + " records");

        while (true) {
            Socket socket = server.accept();
            connection c = new connection(socket);
            synchronized (office_server.class) { connections.add(c); }
            Thread t = new Thread(c, "office-connection");
            t.setDaemon(true);
            t.start();
        }
    }
}
