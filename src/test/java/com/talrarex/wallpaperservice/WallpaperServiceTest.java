/*
 * Drives WallpaperService through broadcasts and Settings.System values under Robolectric. It
 * checks the wallpaper, the broadcasts, the stored list and the copied files that the service
 * leaves behind. RxJava's io scheduler is made to run inline and the computation scheduler is
 * replaced by a TestScheduler. So each tick moves the auto-play timer 20 s at once, then idles the
 * main looper to deliver the results. Helpers build own-image and preset items as JSON, write them
 * as the update data and send config-changed with a subject extra. Results are read from the
 * shadow WallpaperManager, the broadcast log, the "paper" preference and the medias folder.
 */
package com.talrarex.wallpaperservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrarex.wallpaperservice.common.constant.Constants;
import com.talrarex.wallpaperservice.common.widget.LoadingDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    /**
     * Folder where the service's copies of own images appear; tearDown empties it so that file
     * counts start at zero in every test.
     */
    private static final File MEDIAS = new File("/data/data/com.talrarex.wallpaperservice/files/medias");
    /**
     * Preset picture resources indexed by imageCode 0 to 9, used to get each preset's expected
     * colour.
     */
    private static final int[] PRESETS = {
            R.mipmap.background_default_0, R.mipmap.background_default_1, R.mipmap.background_default_2,
            R.mipmap.background_default_3, R.mipmap.background_default_4, R.mipmap.background_default_5,
            R.mipmap.background_default_6, R.mipmap.background_default_7, R.mipmap.background_default_8,
            R.mipmap.background_default_9};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaces the computation scheduler; time on it moves only in tick.
     */
    private final TestScheduler clock = new TestScheduler();
    private ServiceController<WallpaperService> service;

    @Before
    public void setUp() {
        // Both hooks must be set before the service is built so its subscriptions pick them up.
        // Trampoline runs io work on the calling thread, so copies and saves finish within the
        // broadcast.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        topActivity("com.android.launcher3.Launcher");
        service = Robolectric.buildService(WallpaperService.class).create().startCommand(0, 1);
        idle();
    }

    @After
    public void tearDown() {
        // Resets the scheduler hooks for the next test. listFiles gives null when the folder does
        // not exist, which is treated as no files.
        RxJavaPlugins.reset();
        File[] copies = MEDIAS.listFiles();
        for (File copy : copies == null ? new File[0] : copies) {
            copy.delete();
        }
    }

    @Test
    public void startHoldsTheTenPresetsAndStopsOnDestroy() {
        // With no list ever sent, the service holds the ten presets. Tick i shows preset i mod 10,
        // so the 11th tick (i = 10) wraps back to preset 0.
        autoPlay("true");
        for (int i = 0; i <= 10; i++) {
            tick();
            assertEquals(i + 1, changes());
            assertColour(preset(i % 10), wallpaper());
        }

        // After destroy, neither the timer nor a subject switch sends another change, so the count
        // stays at 11.
        service.destroy();
        tick();
        send(new Intent(Constants.ACTION_SUBJECT_SWITCH));
        assertEquals(11, changes());
    }

    @Test
    public void loadingDialogShowsTipsAndClosesOnAnEmptyUpdate() {
        // The loading broadcast opens a LoadingDialog with the tips text. An empty update string,
        // sent with subject 0, closes it.
        send(new Intent(Constants.WALLPAPER_SHOW_LOADING));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.wallpaper_on_loading_tips),
                ((TextView) dialog.findViewById(R.id.tvLoading)).getText().toString());

        update("", 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCopiesNewOwnImagesAndDeletesDroppedOnes() throws Exception {
        // The list is a 3840x2160 own image, a preset, and a 4x4 own image, sent with subject 2;
        // the update also closes the loading dialog.
        String a = image("a.png", 3840, 2160, 0xFF2050A0);
        String b = image("b.png", 4, 4, 0xFF30A040);
        send(new Intent(Constants.WALLPAPER_SHOW_LOADING));
        update(ownImage(a) + ",{\"imageCode\":3}," + ownImage(b), 2);

        // The subject extra ends up in Settings.System under SUBJECT_TYPE.
        assertEquals(2, Settings.System.getInt(app.getContentResolver(), Constants.SUBJECT_TYPE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JsonArray stored = stored();
        // Stored order follows the input. The preset gets no duplicatePath while each own image
        // gets a copy, and the large image's copy is scaled to 1920x1080, so the folder holds 2
        // files.
        assertEquals(3, stored.size());
        assertNull(stored.get(1).getAsJsonObject().get("duplicatePath"));
        String copyOfA = duplicatePath(stored.get(0));
        String copyOfB = duplicatePath(stored.get(2));
        Bitmap copy = BitmapFactory.decodeFile(copyOfA);
        assertEquals(1920, copy.getWidth());
        assertEquals(1080, copy.getHeight());
        assertEquals(2, MEDIAS.list().length);

        // Dropping a keeps b's copy path unchanged and deletes a's copy.
        update("{\"imageCode\":3}," + ownImage(b), 2);
        assertEquals(copyOfB, duplicatePath(stored().get(1)));
        assertFalse(new File(copyOfA).exists());
        assertEquals(1, MEDIAS.list().length);

        // An own image whose file does not exist stays in the list without a copy. b's copy is
        // removed because b was dropped.
        update("{\"imageCode\":3}," + ownImage(folder.getRoot() + "/gone.png"), 2);
        assertEquals(2, stored().size());
        assertNull(stored().get(1).getAsJsonObject().get("duplicatePath"));
        assertEquals(0, MEDIAS.list().length);

        // Truncated JSON and the literal null both still close the dialog, and leave the previous
        // two-item list stored.
        for (String unreadable : new String[] {"[{\"imageCode\":3", "null"}) {
            send(new Intent(Constants.WALLPAPER_SHOW_LOADING));
            Settings.System.putString(app.getContentResolver(), Constants.WALL_PAPAER_UPDATE_DATA, unreadable);
            send(new Intent(Constants.WALLPAPER_CONFIG_CHANGED));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(2, stored().size());
        }
    }

    @Test
    public void subjectSwitchSetsTheFirstItemUnlessAutoPlayIsOn() throws Exception {
        String a = image("a.png", 3840, 2160, 0xFF2050A0);
        // Switching shows the first item even after its source is deleted, since the service uses
        // its 1920-wide copy.
        update(ownImage(a) + ",{\"imageCode\":3}", 0);
        new File(a).delete();
        send(new Intent(Constants.ACTION_SUBJECT_SWITCH));
        assertEquals(1, changes());
        assertEquals(1920, wallpaper().getWidth());
        assertColour(0xFF2050A0, wallpaper());

        // With a preset first, the switch shows that preset even though an own image follows.
        update("{\"imageCode\":5}," + ownImage(a), 0);
        send(new Intent(Constants.ACTION_SUBJECT_SWITCH));
        assertEquals(2, changes());
        assertColour(preset(5), wallpaper());

        // No auto-play-changed broadcast is sent here, so the switch itself reads the setting and
        // does nothing while it is on.
        Settings.System.putString(app.getContentResolver(), Constants.KEY_WALLPAPER_AUTO_PLAY_STATUS, "true");
        send(new Intent(Constants.ACTION_SUBJECT_SWITCH));
        assertEquals(2, changes());
    }

    @Test
    public void autoPlayChangesEveryTwentySecondsWhileItMay() {
        // Auto-play walks the list one item per 20 s tick: code 1, then code 2.
        update("{\"imageCode\":1},{\"imageCode\":2}", 0);
        autoPlay("true");
        tick();
        assertColour(preset(1), wallpaper());
        tick();
        assertColour(preset(2), wallpaper());
        assertEquals(2, changes());

        // With Recents on top, and then with an empty task list, ticks change nothing. Back on the
        // launcher, the next tick wraps to code 1.
        topActivity("com.android.systemui.recents.RecentsActivity");
        tick();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        tick();
        assertEquals(2, changes());
        topActivity("com.android.launcher3.Launcher");
        tick();
        assertColour(preset(1), wallpaper());

        // After an update to a single preset, two ticks give two more changes, both showing preset
        // 4. WALLPAPER_START_AUTO_PLAY plus one tick brings the total to five.
        update("{\"imageCode\":4}", 0);
        tick();
        tick();
        assertEquals(4, changes());
        assertColour(preset(4), wallpaper());
        send(new Intent(Constants.WALLPAPER_START_AUTO_PLAY));
        tick();
        assertEquals(5, changes());

        update("{\"imageCode\":1},{\"imageCode\":2}", 0);
        // Turning auto-play off stops the timer, so a tick leaves the count at 5.
        autoPlay("false");
        tick();
        assertEquals(5, changes());
    }

    private void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The package is taken as everything before the last dot of the class name.
        task.topActivity = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * 20 s is the auto-play period these tests assume; idle then delivers work posted to the main
     * thread.
     */
    private void tick() {
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        idle();
    }

    private void autoPlay(String status) {
        Settings.System.putString(app.getContentResolver(), Constants.KEY_WALLPAPER_AUTO_PLAY_STATUS, status);
        send(new Intent(Constants.WALLPAPER_AUTO_PLAY_CHANGED));
    }

    /**
     * An empty items string is written as "", not as "[]".
     */
    private void update(String items, int subject) {
        Settings.System.putString(app.getContentResolver(), Constants.WALL_PAPAER_UPDATE_DATA,
                items.isEmpty() ? "" : "[" + items + "]");
        send(new Intent(Constants.WALLPAPER_CONFIG_CHANGED).putExtra("subject", subject));
    }

    private static String ownImage(String path) {
        return "{\"imageCode\":-1,\"imageAbsolutePath\":\"" + path + "\"}";
    }

    private String image(String name, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private JsonArray stored() {
        // An empty stored value parses to JsonNull, and getAsJsonArray then throws, failing the
        // test.
        return JsonParser.parseString(app.getSharedPreferences("wallpaper_service", Context.MODE_PRIVATE)
                .getString("paper", "")).getAsJsonArray();
    }

    private static String duplicatePath(Object item) {
        // Also asserts that the copy exists on disk.
        String path = ((JsonObject) item).get("duplicatePath").getAsString();
        assertTrue(new File(path).exists());
        return path;
    }

    private int changes() {
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Constants.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())).count();
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private int preset(int code) {
        // Takes pixel (0,0) of the decoded preset as its colour; assertColour compares it with the
        // centre pixel of the wallpaper.
        return BitmapFactory.decodeResource(app.getResources(), PRESETS[code]).getPixel(0, 0);
    }

    /** JPEG copies may move a channel by a step or two. */
    private static void assertColour(int expected, Bitmap bitmap) {
        // Compares blue, green and red one at a time, allowing a difference of up to 3; alpha is
        // never compared. For example, 0xFF2050A0 against 0xFF2152A0 gives differences 0, 2 and 1,
        // so it passes.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(String.format("#%08X vs #%08X", expected, actual),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 3);
        }
    }
}
