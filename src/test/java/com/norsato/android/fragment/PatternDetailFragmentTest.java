/*
 * Tests the pattern pack page against a local PatternServer: openPack writes pack1.zip into a
 * temporary folder, serves that folder, points the app's server preference at it and opens the
 * pack's page from the background panel. download taps the download button and polls the progress
 * view until it hides, idling the main looper between checks. patternList leaves the page with
 * Back and reads the pattern adapter's items. openPack must run first in each test, since it sets
 * activity and server, which the other helpers use.
 */
package com.norsato.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.activity.SquareArtActivity;
import com.norsato.android.adapter.PatternAdapter;
import com.norsato.android.model.PatternItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import patternserver.PatternServer;

import static com.norsato.android.TestSupport.idle;
import static com.norsato.android.activity.SquareArtActivityTest.clickItem;
import static com.norsato.android.activity.SquareArtActivityTest.square;
import static com.norsato.android.activity.SquareArtActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatternDetailFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    SquareArtActivity activity;
    PatternServer server;

    /** Serves pack1.zip (icon, yellow and cyan patterns) and opens its page from the background panel. */
    PatternDetailFragment openPack() throws Exception {
        // Three solid 16x16 PNG entries: a magenta icon and two pattern tiles, yellow and cyan.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "pack1.zip")));
        int[] colors = {Color.MAGENTA, Color.YELLOW, Color.CYAN};
        String[] names = {"pattern_icon.png", "pattern_01.png", "pattern_02.png"};
        for (int i = 0; i < 3; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        zip.close();
        server = new PatternServer(folder.getRoot(), 0);
        activity = start();
        // The URL uses the port the server reports; commit() writes before the click, so the page
        // reads the new address.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(
                PatternDetailFragment.SERVER_PREFERENCE, "http://127.0.0.1:" + server.getPort() + "/").commit();
        activity.findViewById(R.id.button_square_background).performClick();
        RecyclerView patterns = (RecyclerView) activity.findViewById(R.id.recyclerView_color);
        // The test takes the sixth entry from the end as the pack's group in the pattern list.
        clickItem(patterns, patterns.getAdapter().getItemCount() - 6);
        activity.findViewById(R.id.button_square_pattern_more).performClick();
        idle();
        return (PatternDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("pattern_detail");
    }

    static void download(PatternDetailFragment fragment) throws Exception {
        View progress = fragment.getView().findViewById(R.id.pattern_detail_progress_container);
        fragment.getView().findViewById(R.id.button_pattern_download).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Polls at most 250 times at 20 ms, about five seconds; the sleep lets the download thread
        // progress and idle() runs its main-thread callbacks.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        // A download that is still running after the polling limit fails here.
        assertEquals(View.GONE, progress.getVisibility());
    }

    ArrayList<PatternItem> patternList() {
        activity.onBackPressed();
        idle();
        return ((PatternAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView_color)).getAdapter()).items;
    }

    @Test
    public void downloadedPackJoinsPatternListAndTilesBackground() throws Exception {
        PatternDetailFragment fragment = openPack();
        assertEquals("pack1", ((TextView) fragment.getView().findViewById(R.id.text_view_pattern_download)).getText().toString());
        download(fragment);
        server.stop();
        File pack = PatternDetailFragment.getPatternDirectory(activity, "pack1");
        // The icon and both patterns are installed.
        assertEquals(3, pack.list().length);
        // The page lists the two patterns but not the icon.
        assertEquals(2, ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view_pattern_detail))
                .getAdapter().getItemCount());

        ArrayList<PatternItem> items = patternList();
        // The installed pack adds an entry, giving 9.
        assertEquals(9, items.size());
        // The pack's entry in the pattern list shows its icon file.
        assertEquals(new File(pack, "pattern_icon.png"), new File(items.get(2).filePath));
        clickItem((RecyclerView) activity.findViewById(R.id.recyclerView_color), 2);
        RecyclerView inner = (RecyclerView) activity.findViewById(R.id.recyclerView_square_inner);
        assertEquals(2, inner.getAdapter().getItemCount());
        clickItem(inner, 0);
        int corner = square(activity).getPixel(3, 3);
        // The tiled corner may show either pattern colour, so both are accepted.
        assertTrue(corner == Color.YELLOW || corner == Color.CYAN);
    }

    @Test
    public void failedDownloadShowsMessageAndKeepsInstalledPack() throws Exception {
        PatternDetailFragment fragment = openPack();
        download(fragment);
        // The pack is cut off a third of the way, then the server answers with an error page, then no server runs.
        RandomAccessFile zip = new RandomAccessFile(new File(folder.getRoot(), "pack1.zip"), "rw");
        // Cuts the served zip to a third of its bytes, so the next download gets a broken archive.
        zip.setLength(zip.length() / 3);
        for (int round = 0; round < 3; round++) {
            ShadowToast.reset();
            download(fragment);
            assertEquals(activity.getString(R.string.pattern_download_failed), ShadowToast.getTextOfLatestToast());
            // After each failure the earlier install still has its three files.
            assertEquals(3, PatternDetailFragment.getPatternDirectory(activity, "pack1").list().length);
            // No leftover download folder stays in the app's files directory.
            assertFalse(new File(activity.getFilesDir(), "pattern_download").exists());
            if (round == 0) {
                zip.setLength(0);
                // The file pointer is still at 0, so the HTML text becomes the whole served file.
                zip.write("<html>Error</html>".getBytes());
            } else {
                server.stop();
            }
        }
        zip.close();
        // The failures leave the list with the same 9 entries.
        assertEquals(9, patternList().size());
    }
}
