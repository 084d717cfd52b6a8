/*
 * Launches the app through launch(), lets it run for a second, then prints the texts of the screen
 * it lands on and draws that window into a PNG.
 */
package com.jaltenor.trade.assistor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does, against the server stand-in, and shows the screen the splash hands over to: its
 * texts on the console, its picture in target/home.png. Out of the plain test run (its name is no test's);
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends JobTest {
    @Test
    public void home() throws Exception {
        Activity screen = launch();
        waitFor(1000);
        System.out.println(screen.getClass().getSimpleName() + ":\n" + texts(screen));
        View v = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Drawing real pixels into it relies on
        // the NATIVE graphics mode set on the class.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
