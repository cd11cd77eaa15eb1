/*
 * Starts the app through the launch intent in its manifest, under Robolectric. The local server
 * replacement is restarted before that, so the first screen loads seed data. The launched
 * activity's window is then drawn into a bitmap and written out as a PNG. The order matters: the
 * server must be running before setup, because setup takes the activity all the way to its visible
 * state.
 */
package com.bribetor.lecare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric and against the server replacement, and
 * writes its first screen to target/start-screen.png. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.freshServer();
        Context context = RuntimeEnvironment.getApplication();
        // The component comes from the manifest's launch intent, so this follows whichever
        // activity is declared as the entry point rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() and visible() run the create-to-resume lifecycle and attach the window, so the
        // decor view has been laid out and has a size before it is drawn below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("first screen: " + launcher.getName() + " -> " + out.getAbsolutePath());
    }
}
