/*
 * Robolectric tests of the status page and its viewer, run against real files in the WhatsApp
 * status folder. setUp makes AsyncTask background work run in line and grants storage. It then
 * writes five files with set ages: three media files one to three hours old, a fresh text file and
 * a two-day-old image. The page must list only the three media files, newest first: b.png, c.mp4,
 * a.jpg. Each test builds the main activity, or the viewer straight from an Intent, and idles the
 * main looper so posted results land before it asserts.
 */
package app.forest.fragment;

import static app.forest.AppForestTestFiles.HOUR;
import static app.forest.AppForestTestFiles.idle;
import static app.forest.AppForestTestFiles.page;
import static app.forest.AppForestTestFiles.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import app.forest.AppForestTestFiles;
import app.forest.custom.AppForestSpotsDialog;
import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.AppForestMainActivity;
import app.forest.storysaver.AppForestSavedStories;
import app.forest.storysaver.AppForestStatusDetails;
import app.forest.storysaver.R;
import app.forest.utility.AppForestUtility;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AppForestStatusTest {
    private File statuses;

    @Before
    public void setUp() throws Exception {
        AppForestTestFiles.runTasksInline();
        // Granted before any activity is built, so the main screen makes no request and the pages
        // can read the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statuses = AppForestUtility.getWhatsappStatusDir();
        put(statuses, "a.jpg", 3 * HOUR);
        put(statuses, "b.png", HOUR);
        put(statuses, "c.mp4", 2 * HOUR);
        // Fresh but not a picture or video, so it must never be listed.
        put(statuses, "note.txt", HOUR);
        // Media but 48 hours old, so it must be left out too.
        put(statuses, "old.jpg", 48 * HOUR);
    }

    private AppForestFragmentStatus statusPage() {
        AppForestMainActivity main = Robolectric.buildActivity(AppForestMainActivity.class).setup().get();
        idle();
        // The status page is the first fragment the pager adds, since position 0 is the page shown
        // first.
        return (AppForestFragmentStatus) main.getSupportFragmentManager().getFragments().get(0);
    }

    private static ArrayList<String> names(ArrayList<AppForestModelStatus> list) {
        ArrayList<String> names = new ArrayList<>();
        for (AppForestModelStatus model : list) {
            names.add(model.fileName);
        }
        return names;
    }

    private static AppForestStatusDetails viewer(ArrayList<AppForestModelStatus> list, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppForestStatusDetails.class)
                .putExtra(AppForestStatusDetails.EXTRA_LIST_MODEL_STATUS, list)
                .putExtra(AppForestStatusDetails.EXTRA_POSITION, position)
                .putExtra(AppForestStatusDetails.EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);
        AppForestStatusDetails details = Robolectric.buildActivity(AppForestStatusDetails.class, intent).setup().get();
        idle();
        return details;
    }

    @Test
    public void statusPageListsFreshMediaNewestFirstAndRefreshes() throws Exception {
        AppForestFragmentStatus page = statusPage();
        // Newest first: b.png is 1 h old, c.mp4 is 2 h and a.jpg is 3 h.
        assertEquals("[b.png, c.mp4, a.jpg]", names(page.list).toString());
        RecyclerView rows = page.getView().findViewById(R.id.recyclerViewStatus);
        assertEquals(3, rows.getAdapter().getItemCount());

        put(statuses, "d.jpg", 0);
        ArrayList<Runnable> worker = new ArrayList<>();
        // Queues the background work instead of running it at once, so the test can look between
        // the background half and the main-thread half.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        page.new refreshListener().onRefresh();
        AppForestModelStatus shown = page.list.get(0);
        // The rescan off the main thread leaves the rows' list alone until it is handed back.
        worker.get(0).run();
        // The same object is still first, so the rescan builds its own list rather than filling
        // the page's list off the main thread.
        assertSame(shown, page.list.get(0));
        idle();
        // d.jpg is 0 h old, so it comes first.
        assertEquals("[d.jpg, b.png, c.mp4, a.jpg]", names(page.list).toString());
    }

    @Test
    public void viewerOpensOnTheTappedRowMovesAndPlaysVideos() {
        AppForestFragmentStatus page = statusPage();
        RecyclerView rows = page.getView().findViewById(R.id.recyclerViewStatus);
        // Row 1 is c.mp4, the only video.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra(AppForestStatusDetails.EXTRA_POSITION, -1));

        AppForestStatusDetails details = Robolectric.buildActivity(AppForestStatusDetails.class, opened).setup().get();
        idle();
        ViewPager pager = details.findViewById(R.id.pagerStatus);
        assertEquals(1, pager.getCurrentItem());
        VideoView video = page(pager, 1).findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith("c.mp4"));
        // Plays the player's prepared callback with no MediaPlayer. The viewer starts the video
        // then.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Moving to the next page pauses the video that was on screen.
        page(pager, 1).findViewById(R.id.clickRight).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Already on the last of three pages, so a right tap stays put.
        page(pager, 2).findViewById(R.id.clickRight).performClick();
        assertEquals(2, pager.getCurrentItem());

        page(pager, 2).findViewById(R.id.clickLeft).performClick();
        page(pager, 1).findViewById(R.id.clickLeft).performClick();
        // On the first page a left tap stays at 0.
        page(pager, 0).findViewById(R.id.clickLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void saveCopiesTheShownStatusOnce() {
        // Position 0 is b.png, the newest status.
        AppForestStatusDetails details = viewer(statusPage().list, 0);
        details.findViewById(R.id.fabDownloadStatus).performClick();
        AppForestSpotsDialog dialog = (AppForestSpotsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // Idling delivers the copy's result: the toast, then the file in the saved folder.
        idle();
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AppForestUtility.getSavedDir(), "b.png").exists());
        // The dialog stays up for up to a second after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());

        // A second save of the same status is refused with a toast.
        details.findViewById(R.id.fabDownloadStatus).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
        // A fresh scan now hides b.png, because a copy of it is in the saved folder.
        assertEquals("[c.mp4, a.jpg]", names(statusPage().list).toString());
    }

    @Test
    public void saveReportsAFailedCopy() {
        ArrayList<AppForestModelStatus> gone = new ArrayList<>();
        // This path was never written, so the copy has nothing to read and fails.
        gone.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_IMAGE, new File(statuses, "gone.jpg").getPath(), "gone.jpg"));
        viewer(gone, 0).findViewById(R.id.fabDownloadStatus).performClick();
        idle();
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerClosesOnAPositionPastTheList() {
        // Position 0 is past the end of an empty list, so the viewer closes at once with a toast.
        assertTrue(viewer(new ArrayList<AppForestModelStatus>(), 0).isFinishing());
        assertEquals("Something went wrong try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusListKeepsFreshUnsavedMediaNewestFirst() throws Exception {
        // A saved a.jpg hides that status. future.jpg, dated an hour ahead, still counts as fresh
        // and sorts first. A name without an extension is left out.
        put(AppForestUtility.getSavedDir(), "a.jpg", 0);
        put(statuses, "future.jpg", -HOUR);
        put(statuses, "noextension", 0);
        ArrayList<AppForestModelStatus> list = new ArrayList<>();
        // getListFile fills the given list and returns it. The test reads list directly below.
        assertEquals("[future.jpg, b.png, c.mp4]", names(AppForestFragmentStatus.getListFile(AppForestUtility.STATUS_WHATSAPP, list)).toString());
        assertEquals(AppForestUtility.FILE_TYPE_IMAGE, list.get(1).fileType);
        assertEquals(AppForestUtility.FILE_TYPE_VIDEO, list.get(2).fileType);

        for (File file : statuses.listFiles()) {
            file.delete();
        }
        statuses.delete();
        // With the folder gone, the scan returns an empty list instead of throwing, and the three
        // earlier entries are cleared.
        assertTrue(AppForestFragmentStatus.getListFile(AppForestUtility.STATUS_WHATSAPP, list).isEmpty());
    }

    @Test
    public void aSavedFolderThatCannotBeMadeHidesNoStatusAndListsNothing() throws Exception {
        // A plain file where Pictures should be keeps the saved folder from being made.
        put(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES, 0);
        assertNull(AppForestUtility.getSavedDir());
        // Without a saved folder nothing counts as saved, so all three statuses still show.
        assertEquals("[b.png, c.mp4, a.jpg]", names(statusPage().list).toString());
        ArrayList<AppForestModelStatus> list = new ArrayList<>();
        AppForestUtility.getListFile(AppForestUtility.STATUS_WHATSAPP, list);
        assertEquals("[b.png, c.mp4, a.jpg]", names(list).toString());
        AppForestUtility.getListFile(AppForestUtility.STATUS_SAVED, list);
        // The same list, reused for the saved kind, comes back empty. This shows old entries are
        // cleared before each scan.
        assertTrue(list.isEmpty());
        AppForestSavedStories stories = Robolectric.buildActivity(AppForestSavedStories.class).setup().get();
        // The Saved stories screen still opens, just with no rows.
        assertEquals(0, ((RecyclerView) stories.findViewById(R.id.recyclerViewStatus)).getAdapter().getItemCount());
    }
}
