/*
 * Checks the pack list that the loading screen opens: the contents.json it writes from the pack
 * folders, the rows it shows, the error when there are no packs, and how many sticker previews fit
 * in a row at different screen widths. Packs are written by Host.writePack and loaded through
 * Host.loadPacks as a later launch.
 */
package com.brilavia.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tuguboto.sundastickerdua.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackListTest {
    private final String assets = StorageUtils.getStorageDirectory(Host.app()) + "/assets";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingScreenWritesContentsAndListsThePacks() throws Exception {
        // notes.txt and the top-level readme.txt are not .webp files and must not show up as
        // stickers or packs.
        Host.writePack("cats", "a.webp", "b.webp", "c.webp", "notes.txt");
        Host.writePack("dogs", "d.webp", "e.webp", "f.webp", "g.webp");
        Files.write(new File(assets, "readme.txt").toPath(), new byte[1]);
        StickerPackListActivity list = Host.loadPacks();

        // The loading screen writes this file over the empty one that loadPacks made.
        JSONArray packs = new JSONObject(new String(Files.readAllBytes(new File(assets, "contents.json").toPath())))
                .getJSONArray("sticker_packs");
        assertEquals(2, packs.length());
        for (int i = 0; i < 2; i++) {
            JSONObject pack = packs.getJSONObject(i);
            String name = pack.getString("identifier");
            // The folder name serves as both identifier and name.
            assertEquals(name, pack.getString("name"));
            assertEquals("Sticker Packs", pack.getString("publisher"));
            List<String> stickers = new ArrayList<>();
            for (int j = 0; j < pack.getJSONArray("stickers").length(); j++) {
                stickers.add(pack.getJSONArray("stickers").getJSONObject(j).getString("image_file"));
            }
            // The tray is the first sticker in the file's order, so it is checked before sorting;
            // sorting makes the list check independent of listing order.
            assertEquals(stickers.get(0), pack.getString("tray_image_file"));
            stickers.sort(null);
            assertEquals(name.equals("cats") ? Arrays.asList("a.webp", "b.webp", "c.webp")
                    : Arrays.asList("d.webp", "e.webp", "f.webp", "g.webp"), stickers);
        }

        RecyclerView rows = Host.rows(list);
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            String name = text(row, R.id.sticker_pack_title);
            assertEquals("Sticker Packs", text(row, R.id.sticker_pack_publisher));
            // Every sticker gets a preview here, since 3 and 4 both stay under the cap of 5 at the
            // default width.
            assertEquals(name.equals("cats") ? 3 : 4, Host.previews(row).getChildCount());
        }
        StickerPackDetailsActivity details = Host.openDetails(list, "dogs");
        // The details screen gets the pack itself as a Parcelable extra, with the up button turned
        // on.
        assertEquals("dogs", details.getIntent().<StickerPack>getParcelableExtra("sticker_pack").identifier);
        assertTrue(details.getIntent().getBooleanExtra("show_up_button", false));
    }

    @Test
    public void noPackShowsTheErrorAndBackGoesToTheMainActivity() throws Exception {
        // An empty assets folder, so the loading screen finds no pack.
        new File(assets).mkdirs();
        Activity entry = Host.start(new Intent(Host.app(), EntryActivity.class));
        Host.waitOutLoadingScreen(entry);
        assertTrue(text(entry.getWindow().getDecorView(), R.id.error_message).contains("could not find any packs"));
        entry.onBackPressed();
        // Back from the error goes to FirstActivity, which the app records as started.
        assertEquals(FirstActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickersPerRowAreTheRowWidthOverThePreviewSizeKeptWithin1To5() throws Exception {
        // Seven stickers, more than a row shows at the default width, where the count is capped at
        // 5.
        Host.writePack("many", "1.webp", "2.webp", "3.webp", "4.webp", "5.webp", "6.webp", "7.webp");
        StickerPackListActivity list = Host.loadPacks();
        // The packs the loading screen handed over are reused to start new lists directly, without
        // loading again.
        ArrayList<StickerPack> packs = list.getIntent().getParcelableArrayListExtra("sticker_pack_list");
        assertEquals(5, Host.previews(Host.rows(list).getChildAt(0)).getChildCount());
        for (String[] widthAndPreviews : new String[][]{{"w200dp", "3"}, {"w40dp", "1"}}) {
            // The new width applies to activities started after it. At 200dp three previews fit,
            // and 40dp is expected to give the lower bound of 1.
            RuntimeEnvironment.setQualifiers(widthAndPreviews[0]);
            Intent intent = new Intent(Host.app(), StickerPackListActivity.class).putParcelableArrayListExtra("sticker_pack_list", packs);
            View row = Host.rows((StickerPackListActivity) Host.start(intent)).getChildAt(0);
            assertEquals(Integer.parseInt(widthAndPreviews[1]), Host.previews(row).getChildCount());
        }
    }
}
