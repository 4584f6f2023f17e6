/*
 * Launches MainActivity with Long extras read from the "extras" system property, then prints the
 * action bar title and every visible text and saves the window as target/screenshot.png. NATIVE
 * graphics mode makes Robolectric draw real pixels for the screenshot.
 */
package com.jallafen.android.common;

import android.graphics.*;
import android.view.View;

import com.jallafen.android.common.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.*;

// The README's start command.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        List<Object> extras = new ArrayList<>();
        for (String extra : System.getProperty("extras", "").split(",")) {
            // Each comma-separated piece must be name=number, e.g. "planWorkoutId=1" adds
            // "planWorkoutId" and 1L. Pieces without exactly one '=', such as the empty default,
            // are skipped, and a non-numeric value throws NumberFormatException.
            String[] pair = extra.split("=");
            if (pair.length != 2) continue;
            extras.add(pair[0]);
            extras.add(Long.valueOf(pair[1]));
        }
        MainActivity activity = start(extras.toArray());
        System.out.println(activity.getActionBar().getTitle() + "\n" + String.join("\n", texts(activity)));
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
