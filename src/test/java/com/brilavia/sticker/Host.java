/*
 * Drives the app under Robolectric the way its user and the device would, for the tests in this
 * package. Activities are built from the intents the app records, taken one at a time by
 * startNext. idle runs the main looper, and waitUntil repeats it while background threads work.
 * While refuseExit's manager is set, each System.exit the app tries on the main looper is counted
 * in refusedExits, which waitForExit waits on and resets.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuguboto.sundastickerdua.R;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.ArchiveServer;
import standin.WhatsAppWhitelistProvider;

/**
 * What Android and the outside world do around the app, for runs and tests under Robolectric.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Serves the archive on 127.0.0.1 and points the app's HTTP at it through the JVM proxy setting. */
    static ArchiveServer serveArchive(byte[] archive) throws IOException {
        // The proxy properties apply to the whole JVM and are not cleared on close.
        // HttpURLConnection then sends every plain http request, whatever its host, here, and the
        // server answers any path with the archive.
        ArchiveServer server = new ArchiveServer(archive);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Starts the launcher activity that the manifest names. */
    static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * The intent must name its component: a null component throws NullPointerException, and an
     * unknown class fails the test. setup takes the activity through create, start and resume, so
     * an exit refused there is counted rather than failing.
     */
    static Activity start(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        try {
            controller.setup();
        } catch (SecurityException e) {
            refused(e);
        }
        return controller.get();
    }

    /** Starts the activity that the app started last, as the system would. */
    static Activity startNext() {
        // Taking the intent removes it from Robolectric's record of started activities, so each
        // call moves on to the next one.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return start(next);
    }

    /**
     * Counts exits refused since the last waitForExit. It is static, so it outlives a single test,
     * and only waitForExit resets it.
     */
    private static int refusedExits;

    /** Runs what is due on the main looper; a process exit that the app tries there is refused. */
    static void idle() {
        try {
            // An exit refused inside a queued task ends this idle early. refused then idles again,
            // so the tasks queued after it still run.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            refused(e);
        }
    }

    private static void refused(SecurityException e) {
        // Only the exception from refuseExit's manager is swallowed, recognised by its message;
        // any other SecurityException reaches the test.
        if (!"exit refused".equals(e.getMessage())) {
            throw e;
        }
        refusedExits++;
        idle();
    }

    /** Idles the main looper until the condition holds; background threads go on meanwhile. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so a true one returns without idling. Each round then
        // runs the looper and sleeps 20 ms, and the test fails after 20 s of wall time.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
        }
    }

    /** Waits out the loading screen's 5 s, then until it has opened the list or shows an error. */
    static void waitOutLoadingScreen(Activity entry) throws InterruptedException {
        Thread.sleep(5000);
        TextView error = entry.findViewById(R.id.error_message);
        // The error view is looked up once, before waiting. The wait ends when the loading screen
        // finishes or puts any text in that view.
        waitUntil(() -> entry.isFinishing() || error.length() > 0);
    }

    /** A later launch from the app's start on the pack folders there are: returns the pack list it opens. */
    static StickerPackListActivity loadPacks() throws IOException, InterruptedException {
        // createNewFile keeps a contents.json that is already there and throws if the assets
        // folder is missing, so a pack must be written first.
        new File(StorageUtils.getStorageDirectory(app()) + "/assets/contents.json").createNewFile();
        launch();
        Activity entry = startNext();
        waitOutLoadingScreen(entry);
        return (StickerPackListActivity) startNext();
    }

    /** The list's row views, once the stickers that it reloads on resume are in. */
    static RecyclerView rows(StickerPackListActivity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        // Needs at least one row: with none, getChildAt(0) is null and the wait throws
        // NullPointerException.
        waitUntil(() -> previews(rows.getChildAt(0)).getChildCount() > 0);
        return rows;
    }

    static ViewGroup previews(View row) {
        return row.findViewById(R.id.sticker_packs_list_item_image_list);
    }

    /** The list's row that shows the pack. */
    static View row(StickerPackListActivity list, String pack) throws InterruptedException {
        RecyclerView rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (pack.equals(((TextView) rows.getChildAt(i).findViewById(R.id.sticker_pack_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + pack);
    }

    /** Taps the pack's row in the list and starts the details screen that it opens. */
    static StickerPackDetailsActivity openDetails(StickerPackListActivity list, String pack) throws InterruptedException {
        row(list, pack).performClick();
        return (StickerPackDetailsActivity) startNext();
    }

    /** Until closed, the app's System.exit throws a SecurityException: the process goes on. */
    static AutoCloseable refuseExit() {
        // checkPermission allows everything but exit, including the setSecurityManager(null) that
        // closing needs. The message must stay as it is, because refused matches on it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        return () -> System.setSecurityManager(null);
    }

    /** Waits until the app has tried to exit the process. */
    static void waitForExit() throws InterruptedException {
        waitUntil(() -> refusedExits > 0);
        refusedExits = 0;
    }

    /** Fires the alarm that the app set, which starts what it holds. */
    static void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm without moving the clock, so its PendingIntent is sent
        // now; an activity it starts can then be taken with startNext.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm was set", alarm);
        alarms.fireAlarm(alarm);
    }

    /** Installs WhatsApp with its whitelist provider, which reports the given packs as added. */
    static void installWhatsApp(String... addedPacks) {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // With the package installed, the app can find WhatsApp, and each pack is recorded in the
        // provider under StickerContentProvider.AUTHORITY.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        Robolectric.setupContentProvider(WhatsAppWhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");
        for (String pack : addedPacks) {
            WhatsAppWhitelistProvider.add(StickerContentProvider.AUTHORITY, pack);
        }
    }

    /** The Uri a sticker view was given: Fresco can't decode under Robolectric, so no pixels to check. */
    static String imageUri(SimpleDraweeView view) {
        Matcher uri = Pattern.compile("uri=([^,]*)").matcher(String.valueOf(view.getController()));
        return uri.find() ? uri.group(1) : null;
    }

    /** Writes a pack folder under the storage folder's assets: each .webp file one of the sample's stickers. */
    static File writePack(String name, String... files) throws IOException {
        File folder = new File(StorageUtils.getStorageDirectory(app()) + "/assets/" + name);
        folder.mkdirs();
        File[] samples = new File("stubs/sample/assets/Colours").listFiles();
        for (int i = 0; i < files.length; i++) {
            // Samples are read relative to the working directory in no fixed order and used in
            // turn. With three samples, the fourth .webp gets the first again (3 % 3 = 0); any
            // other file gets one byte.
            byte[] content = files[i].endsWith(".webp") ? Files.readAllBytes(samples[i % samples.length].toPath()) : new byte[1];
            Files.write(new File(folder, files[i]).toPath(), content);
        }
        return folder;
    }
}
