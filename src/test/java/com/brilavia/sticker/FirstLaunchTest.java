/*
 * Robolectric tests of the first launch. With the process exit refused and an archive served, the
 * first activity downloads it, reports progress, unpacks it into the storage assets folder, marks
 * the app installed and exits, after which the alarm restarts the app. The tests also cover an
 * archive that is not a zip, a failed download, and a later launch that finds contents.json
 * already present.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tuguboto.sundastickerdua.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ArchiveServer;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private final String assets = StorageUtils.getStorageDirectory(Host.app()) + "/assets";

    private boolean installed() {
        return Host.app().getSharedPreferences("MyPref", 0).getBoolean("installed", false);
    }

    @Test
    public void firstLaunchDownloadsUnpacksAndRestartsIntoTheLoadingScreen() throws Exception {
        byte[] archive = ArchiveServer.zip(new File("stubs/sample"));
        try (AutoCloseable exits = Host.refuseExit(); ArchiveServer server = Host.serveArchive(archive)) {
            Activity first = Host.launch();
            assertTrue(first instanceof FirstActivity);
            Host.waitForExit();
            // After a full download the status shows the archive length as both the done amount
            // and the total.
            assertEquals(StorageUtils.formatSizePair(archive.length, archive.length),
                    ((TextView) first.findViewById(R.id.textView)).getText().toString());
            assertTrue(new File(assets, "contents.json").exists());
            // The Colours pack of stubs/sample is expected to unpack into three files.
            assertEquals(3, new File(assets, "Colours").list().length);
            assertTrue(installed());
            Host.fireAlarm();
            assertTrue(Host.startNext() instanceof FirstActivity);
            assertTrue(Host.startNext() instanceof EntryActivity);
        }
    }

    @Test
    public void anArchiveThatCannotBeUnzippedToastsAndRestarts() throws Exception {
        try (AutoCloseable exits = Host.refuseExit(); ArchiveServer server = Host.serveArchive("not a zip".getBytes())) {
            Host.launch();
            Host.waitForExit();
            assertEquals("Unzipping failed.", ShadowToast.getTextOfLatestToast());
            // A failed unzip leaves neither an assets folder nor an installed flag.
            assertFalse(new File(assets).exists());
            assertFalse(installed());
            Host.fireAlarm();
            assertTrue(Host.startNext() instanceof FirstActivity);
        }
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // The server is closed before launch, so the download cannot succeed.
        Host.serveArchive(new byte[0]).close();
        TextView status = Host.launch().findViewById(R.id.textView);
        Host.waitUntil(() -> status.getText().toString().equals("Download failed."));
    }

    @Test
    public void laterLaunchGoesStraightToTheLoadingScreen() throws Exception {
        new File(assets).mkdirs();
        // An empty contents.json is enough, because only its presence is checked at launch.
        new File(assets, "contents.json").createNewFile();
        Host.launch();
        assertTrue(installed());
        assertTrue(Host.startNext() instanceof EntryActivity);
    }
}
