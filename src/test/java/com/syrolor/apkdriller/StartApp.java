package com.syrolor.apkdriller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (run by name: mvn -q test -Dtest=StartApp).
 * It does the host's part only: installs a few packages on the device, opens MainActivity as the
 * launcher does, prints the rows each tab shows and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.install("Calculator", "com.example.calculator", false, 1572864, true);
        Device.install("Notes", "com.example.notes", false, 524288, true);
        Device.install("Settings", "com.android.settings", true, 8388608, true);
        Device.install("Phone Services", "com.android.phone", true, 3145728, false);
        MainActivity activity = Device.start(MainActivity.class, null);

        String[] tabs = {"All Apps", "My Apps", "System Apps"};
        for (int i = 0; i < tabs.length; i++) {
            System.out.println(tabs[i] + ":");
            for (String row : Device.rows(Device.tab(activity, i))) {
                System.out.println("  " + row);
            }
        }

        Device.tab(activity, 0);
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
