/*
 * Robolectric tests of the saved files, as shown on the Saved page of the main pager, on the Saved
 * stories screen and in the saved viewer. setUp grants storage, runs AsyncTask work in line and
 * writes three files to the saved folder. They are aged so the lists show y.png (1 h), z.mp4 (2 h)
 * and x.jpg (3 h) in that order. The tests drive delete mode through the menu, pausing, taps and
 * the screen's own button, and check that each delete removes both file and row. In the viewer,
 * the same button shares the file that is shown.
 */
package app.forest.storysaver;

import static app.forest.AppForestTestFiles.HOUR;
import static app.forest.AppForestTestFiles.idle;
import static app.forest.AppForestTestFiles.page;
import static app.forest.AppForestTestFiles.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.forest.AppForestTestFiles;
import app.forest.adapter.AppForestSaveAdapter;
import app.forest.utility.AppForestUtility;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppForestSavedTest {
    private File saved;

    @Before
    public void setUp() throws Exception {
        AppForestTestFiles.runTasksInline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted and nothing blocking Pictures, this returns a usable folder.
        saved = AppForestUtility.getSavedDir();
        put(saved, "x.jpg", 3 * HOUR);
        put(saved, "y.png", HOUR);
        put(saved, "z.mp4", 2 * HOUR);
    }

    private static void tapRow(RecyclerView rows, int position) {
        // Idles first so pending layout is done and a holder exists at that position.
        idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void savedPageDeletesTappedFilesInDeleteMode() {
        ActivityController<AppForestMainActivity> controller = Robolectric.buildActivity(AppForestMainActivity.class).setup();
        AppForestMainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pagerMain);
        // Position 1 is the Saved page.
        pager.setCurrentItem(1);
        idle();
        RecyclerView rows = page(pager, 1).findViewById(R.id.recyclerViewStatus);
        AppForestSaveAdapter adapter = (AppForestSaveAdapter) rows.getAdapter();
        assertEquals(3, adapter.getItemCount());

        // The menu item switches on delete mode of the Saved page's adapter.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuDelete));
        assertTrue(adapter.isDeleteMode());
        // Pausing the screen ends delete mode.
        controller.pause();
        assertFalse(adapter.isDeleteMode());
        controller.resume();
        idle();

        // Switched on again after resume, so the taps below delete instead of opening the viewer.
        shadowOf(main).clickMenuItem(R.id.menuDelete);
        idle();
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgDelete).getVisibility());
        // Row 0 is y.png. The tap deletes the file and its row, so the count goes from 3 to 2.
        first.performClick();
        assertFalse(new File(saved, "y.png").exists());
        assertEquals(2, adapter.getItemCount());
        // Deletes z.mp4. One row is left, so delete mode stays on.
        tapRow(rows, 0);
        assertTrue(adapter.isDeleteMode());
        // Deleting x.jpg empties the list, and the adapter switches delete mode off by itself.
        tapRow(rows, 0);
        assertEquals(0, saved.list().length);
        assertFalse(adapter.isDeleteMode());
    }

    @Test
    public void savedStoriesListsRefreshesTogglesDeleteAndGoesBack() throws Exception {
        AppForestSavedStories stories = Robolectric.buildActivity(AppForestSavedStories.class).setup().get();
        RecyclerView rows = stories.findViewById(R.id.recyclerViewStatus);
        assertEquals(3, rows.getAdapter().getItemCount());
        // y.png is the newest of the three.
        assertEquals("y.png", stories.list.get(0).fileName);

        put(saved, "w.jpg", 0);
        // Refresh empties the rows first, then refills them when the rescan comes back.
        stories.new refreshListener().onRefresh();
        // The rows stay empty until the rescan is handed back on the main thread.
        assertEquals(0, rows.getAdapter().getItemCount());
        idle();
        // w.jpg is 0 h old, so it comes first among four rows.
        assertEquals("w.jpg", stories.list.get(0).fileName);
        assertEquals(4, rows.getAdapter().getItemCount());

        AppForestSaveAdapter adapter = (AppForestSaveAdapter) rows.getAdapter();
        // The screen's delete button flips delete mode each time it is pressed.
        stories.findViewById(R.id.delete).performClick();
        assertTrue(adapter.isDeleteMode());
        stories.findViewById(R.id.delete).performClick();
        assertFalse(adapter.isDeleteMode());

        // The back control finishes the screen.
        stories.findViewById(R.id.back).performClick();
        assertTrue(stories.isFinishing());
    }

    @Test
    public void savedViewerSharesTheShownFile() {
        AppForestSavedStories stories = Robolectric.buildActivity(AppForestSavedStories.class).setup().get();
        // Row 0 is y.png, so the viewer opens on it.
        tapRow((RecyclerView) stories.findViewById(R.id.recyclerViewStatus), 0);
        Intent opened = shadowOf(stories).getNextStartedActivity();
        assertEquals(AppForestSavedDetails.class.getName(), opened.getComponent().getClassName());

        AppForestSavedDetails details = Robolectric.buildActivity(AppForestSavedDetails.class, opened).setup().get();
        idle();
        ViewPager pager = details.findViewById(R.id.pagerStatus);
        // Right moves to page 1, and left twice stops at page 0.
        page(pager, 0).findViewById(R.id.clickRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(pager, 1).findViewById(R.id.clickLeft).performClick();
        page(pager, 0).findViewById(R.id.clickLeft).performClick();
        assertEquals(0, pager.getCurrentItem());

        // In the saved viewer this button shares the shown file instead of saving it.
        details.findViewById(R.id.fabDownloadStatus).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(saved, "y.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Lets the one-second share guard lapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
