package com.meltadex.pixabayapp;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): runs the app against the stand-in image server, prints the texts
 * on the main screen and saves a screenshot of it under target/.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        final Activity activity = startApp();
        waitUntil("the Editor's Choice grid", () -> {
            RecyclerView grid = activity.findViewById(R.id.result_list_recyclerview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        waitUntil("the background picture", () ->
                ((ImageView) activity.findViewById(R.id.background_main_IV)).getDrawable() != null);
        // Picasso fades the pictures in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File screenshot = new File("target/start-screen.png");
        saveScreenshot(activity, screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
