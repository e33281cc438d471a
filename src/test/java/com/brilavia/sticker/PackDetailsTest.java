/*
 * Checks the details screen of one pack, opened from the list that Host.loadPacks builds over two
 * written packs: cats with three stickers and dogs with one. The tests cover what the screen
 * shows, how it reads WhatsApp's whitelist, the add intent sent to WhatsApp together with the rows
 * the content provider returns for it, and deleting a pack behind a no-or-yes dialog.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuguboto.sundastickerdua.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackDetailsTest {
    /**
     * Worked out per test instance, as Robolectric builds a new application for each test.
     */
    private final String assets = StorageUtils.getStorageDirectory(Host.app()) + "/assets";
    private StickerPackListActivity list;

    /**
     * Also keeps the list in the field, because one test taps it again while the details screen is
     * open.
     */
    private StickerPackDetailsActivity openCats() throws Exception {
        Host.writePack("cats", "a.webp", "b.webp", "c.webp");
        Host.writePack("dogs", "d.webp");
        list = Host.loadPacks();
        return Host.openDetails(list, "cats");
    }

    private static String text(StickerPackDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static Cursor query(String path) {
        return Host.app().getContentResolver().query(
                Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/" + path), null, null, null, null);
    }

    @Test
    public void detailsShowThePackItsSizeTrayAndStickers() throws Exception {
        StickerPackDetailsActivity details = openCats();
        assertEquals("cats", text(details, R.id.pack_name));
        assertEquals("Sticker Packs", text(details, R.id.author));
        File folder = new File(assets, "cats");
        long size = 0;
        Set<String> uris = new HashSet<>();
        // The expected size adds up every file in the folder, and the set collects each file's
        // asset Uri.
        for (String file : folder.list()) {
            size += new File(folder, file).length();
            uris.add(StickerPackLoader.getStickerAssetUri("cats", file).toString());
        }
        assertEquals(Formatter.formatShortFileSize(details, size), text(details, R.id.pack_size));

        String tray = Host.imageUri(details.findViewById(R.id.tray_image));
        // The tray must be one of the pack's own files, and reading its Uri through the resolver
        // must give that file's bytes.
        assertTrue(uris.contains(tray));
        try (InputStream in = Host.app().getContentResolver().openInputStream(Uri.parse(tray))) {
            assertArrayEquals(Files.readAllBytes(new File(folder, Uri.parse(tray).getLastPathSegment()).toPath()), in.readAllBytes());
        }

        RecyclerView grid = details.findViewById(R.id.sticker_list);
        // The grid fills after the screen opens, so the test waits for all three stickers.
        Host.waitUntil(() -> grid.getChildCount() == 3);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            shown.add(Host.imageUri(grid.getChildAt(i).findViewById(R.id.sticker_preview)));
        }
        assertEquals(uris, shown);
        assertEquals(View.VISIBLE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        // The up button finishes the screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void alreadyAddedShowsInPlaceOfTheButton() throws Exception {
        // WhatsApp is installed before the screen opens, so its check finds cats already added.
        Host.installWhatsApp("cats");
        StickerPackDetailsActivity details = openCats();
        // The check answers later, so the test waits for the label before asserting the button is
        // gone.
        Host.waitUntil(() -> details.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void addingFromDetailsAndListAsksWhatsAppWhichReadsThePackFromTheProvider() throws Exception {
        StickerPackDetailsActivity details = openCats();
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        // The pack goes to WhatsApp through startActivityForResult; its id and name are both the
        // folder name.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("cats", intent.getStringExtra("sticker_pack_id"));
        assertEquals("cats", intent.getStringExtra("sticker_pack_name"));
        assertEquals(StickerContentProvider.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));

        // The list stays under the details screen, so the add button on the dogs row sends its own
        // intent.
        Host.row(list, "dogs").findViewById(R.id.add_button_on_list).performClick();
        assertEquals("dogs", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("sticker_pack_id"));

        // A pack that does not exist gives an empty cursor, not null.
        try (Cursor metadata = query("metadata/cats"); Cursor stickers = query("stickers/cats"); Cursor none = query("metadata/birds")) {
            assertTrue(metadata.moveToFirst());
            assertEquals("cats", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Sticker Packs", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_publisher")));
            // The icon column holds a file name inside the pack's folder.
            assertTrue(new File(assets, "cats/" + metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon"))).exists());
            assertEquals("", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_publisher_email")));
            assertEquals(3, stickers.getCount());
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void whitelistAsksWhatsAppWhenItIsInstalled() {
        assertFalse(StickerFileUtils.isWhitelisted(Host.app(), "cats"));
        Host.installWhatsApp("cats");
        assertTrue(StickerFileUtils.isWhitelisted(Host.app(), "cats"));
        assertFalse(StickerFileUtils.isWhitelisted(Host.app(), "dogs"));
    }

    @Test
    public void deleteRemovesThePackOnYesOnlyAndThenStartsTheLoadingScreen() throws Exception {
        StickerPackDetailsActivity details = openCats();
        // A stray file beside the pack folders, which the loader must still skip once cats is
        // gone.
        Files.write(new File(assets, "readme.txt").toPath(), new byte[1]);
        // No is pressed first, then yes: cats must survive the first round and be gone after the
        // second.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(details).clickMenuItem(R.id.deletesticker);
            // Opening the dialog starts nothing.
            assertNull(shadowOf(details).getNextStartedActivity());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Host.idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, new File(assets, "cats").exists());
        }
        // Only after yes does the screen start the loading screen and show the toast.
        assertEquals(EntryActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The loader now finds dogs alone and does not count readme.txt as a pack.
        assertEquals("dogs", StickerPackLoader.load(details).get(0).identifier);
        assertEquals(1, StickerPackLoader.load(details).size());
    }
}
