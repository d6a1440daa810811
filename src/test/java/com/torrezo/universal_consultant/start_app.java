package com.torrezo.universal_consultant;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The host's part of a start: launches body with the settings -Dserver, -Duser (and -Dsection, 0 projects .. 4 home),
// runs the connection service as Android would, lets body connect and sync, prints the rows shown
// and writes a picture of the screen to target/screen.png. Run by name: mvn test -Dtest=start_app -Duser=omar
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class start_app {

    @Test
    public void start() throws Exception {
        body b = fixture.launch(System.getProperty("user"));
        // Runs the main looper for -Dwait ms (8000 by default); the sleep gives the connection
        // service's threads time between rounds.
        long end = System.currentTimeMillis() + Long.getLong("wait", 8000);
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
        }
        String section = System.getProperty("section");
        // section is a tab index of tabLayout2.
        if (section != null) b.tabLayout2.selectTab(b.tabLayout2.getTabAt(Integer.parseInt(section)));
        System.out.println("user: " + body.ofice.cur_user.str + ", screen: " + b.screen);
        System.out.println(fixture.screen_text(b.recycleView));
        View root = b.getWindow().getDecorView();
        // Measured and laid out at 1080 by 2340 px by hand, so the bitmap holds the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to target/screen.png");
        // Stops the TCP client so its connection does not outlive the run.
        if (tcp_service.mTcpClient != null) tcp_service.mTcpClient.stopClient();
    }
}
