/*
 * Runs the real WallpaperService inside Robolectric as a manual driver with no assertions, playing
 * the settings app. It writes the wallpaper list to Settings.System and sends the loading and
 * config-changed broadcasts, then a subject switch and, optionally, auto-play. Along the way it
 * prints the stored list, the resulting wallpaper and every broadcast sent. The main looper is
 * pumped by hand with real sleeps, so the service's timers run on wall-clock time and each wait is
 * bounded. The list, subject and auto-play choice come from the wallpapers, subject and autoPlay
 * system properties.
 */
package com.talrarex.wallpaperservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.talrarex.wallpaperservice.common.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Starts the service with Robolectric as its host, and does the Settings app's part:
 * mvn -B test -Dtest=StartService -Dwallpapers='[{"imageCode":3}]' [-Dsubject=0] [-DautoPlay]
 * A plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartService {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Puts a launcher task on top, the state in which the service is allowed to change the
        // wallpaper.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Creates and starts the service, then gives the looper half a second so its startup work
        // settles before any broadcast.
        Robolectric.buildService(WallpaperService.class).create().startCommand(0, 1);
        loop(500, () -> false);

        // Without -Dwallpapers the list is the single preset with imageCode 0.
        Settings.System.putString(app.getContentResolver(), Constants.WALL_PAPAER_UPDATE_DATA,
                System.getProperty("wallpapers", "[{\"imageCode\":0}]"));
        send(new Intent(Constants.WALLPAPER_SHOW_LOADING));
        // The subject extra comes from -Dsubject and defaults to 0; a value that is not a number
        // makes parseInt throw and ends the run.
        send(new Intent(Constants.WALLPAPER_CONFIG_CHANGED)
                .putExtra("subject", Integer.parseInt(System.getProperty("subject", "0"))));
        // Waits up to 30 s for the service to save its list under the "paper" key, which shows
        // that the update was handled.
        loop(30000, () -> app.getSharedPreferences("wallpaper_service", Context.MODE_PRIVATE)
                .contains("paper"));
        System.out.println("stored list: " + app.getSharedPreferences("wallpaper_service",
                Context.MODE_PRIVATE).getString("paper", null));

        // A switch should give the first wallpaper-changed broadcast, so the wait is for a count
        // of 1.
        send(new Intent(Constants.ACTION_SUBJECT_SWITCH));
        printWallpaper("after subject switch", 1);

        // Auto-play then adds one change per period, so the second and third changes are awaited
        // in turn.
        if (System.getProperty("autoPlay") != null) {
            Settings.System.putString(app.getContentResolver(), Constants.KEY_WALLPAPER_AUTO_PLAY_STATUS, "true");
            send(new Intent(Constants.WALLPAPER_AUTO_PLAY_CHANGED));
            printWallpaper("after 20 s", 2);
            printWallpaper("after 40 s", 3);
        }
        // Lists every broadcast sent during the run, the service's own ones included.
        System.out.println("broadcasts sent:");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  " + intent.getAction());
        }
    }

    /**
     * Gives the service 200 ms of looper time to handle each broadcast before the next step.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        loop(200, () -> false);
    }

    /**
     * Counts ACTION_WALLPAPER_CHANGED among all broadcasts so far; the log is never cleared, so
     * the count only grows.
     */
    private int changes() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private void printWallpaper(String when, int change) {
        // Waits up to 45 s for the count to reach the given total, but prints even when the wait
        // timed out. Only the RGB of pixel (0,0) is shown, with alpha masked off.
        loop(45000, () -> changes() >= change);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        System.out.println(when + ": " + (wallpaper == null ? "no wallpaper" : String.format(
                "wallpaper %dx%d, pixel (0,0) #%06X", wallpaper.getWidth(), wallpaper.getHeight(),
                wallpaper.getPixel(0, 0) & 0xFFFFFF)));
    }

    /** Runs the main looper, as the host would, until the condition holds or the time is up. */
    private static void loop(long millis, BooleanSupplier done) {
        // The condition is checked before each idle, and one more idle runs after the loop, so
        // work posted during the last sleep is still handled. An interrupt ends the wait early.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
