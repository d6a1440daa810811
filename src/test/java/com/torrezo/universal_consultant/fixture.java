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
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
            String[] f = line.split("\t", 3);
            if (line.startsWith("#") || f.length < 3 || f[0].equals("file")) continue;
            b.apply_record(f[0], f[1], unescape(f[2]));
        }
        in.close();
        body.ofice.save_me();
    }

    // the sample office saved in office.pmf, then body started again on it as the given user
    static body start_on_sample(String user) throws Exception {
        body first = start(user);
        load_sample(first);
        first.finish();
        return start(user);
    }

    static List<View> rows(RecyclerView rv) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    static String texts(View v) {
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
