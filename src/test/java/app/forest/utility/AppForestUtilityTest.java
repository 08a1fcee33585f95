/*
 * Robolectric tests of AppForestUtility's static helpers: the interstitial counter, WhatsApp
 * sharing with its one-second guard against repeat taps, listing and deleting the saved folder, dp
 * and pixel conversion, and the rotate-down page transformer. Static state such as the ad counter
 * lasts across tests in the same process, so the ad test resets it first. The helpers take an
 * Activity built by Robolectric wherever they need a context.
 */
package app.forest.utility;

import static app.forest.AppForestTestFiles.HOUR;
import static app.forest.AppForestTestFiles.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.forest.model.AppForestModelSaved;
import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.AppForestStatusDetails;
import app.forest.storysaver.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppForestUtilityTest {

    @Test
    public void everyFifthCallLoadsAnInterstitialAndAClosedViewerResetsTheCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both fields are static, so they are reset before counting from a known state.
        AppForestUtility.interstialAdsCounter = 0;
        AppForestUtility.mInterstitialAd = null;
        for (int i = 0; i < 4; i++) {
            AppForestUtility.loadInterstialAds(activity);
        }
        // Four calls only advance the counter and create no interstitial.
        assertNull(AppForestUtility.mInterstitialAd);
        // The fifth call creates the interstitial with the configured unit id and returns the
        // counter to 0.
        AppForestUtility.loadInterstialAds(activity);
        assertEquals(activity.getString(R.string.forest_interstitial), AppForestUtility.mInterstitialAd.getAdUnitId());
        assertEquals(0, AppForestUtility.interstialAdsCounter);

        ArrayList<AppForestModelStatus> list = new ArrayList<>();
        list.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_IMAGE, "/a.jpg", "a.jpg"));
        // Opening the viewer on a one-item list moves the counter off zero, and destroying the
        // viewer sets it back to 0.
        ActivityController<AppForestStatusDetails> viewer = Robolectric.buildActivity(AppForestStatusDetails.class,
                new Intent(activity, AppForestStatusDetails.class).putExtra(AppForestStatusDetails.EXTRA_LIST_MODEL_STATUS, list)).setup();
        assertNotEquals(0, AppForestUtility.interstialAdsCounter);
        viewer.destroy();
        assertEquals(0, AppForestUtility.interstialAdsCounter);
    }

    @Test
    public void shareOnWhatsAppIgnoresASecondTapWithinOneSecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppForestUtility.shareFileOnWhatsApp(activity, new AppForestModelStatus(AppForestUtility.FILE_TYPE_VIDEO, "/s/c.mp4", "c.mp4"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File("/s/c.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        AppForestModelSaved saved = new AppForestModelSaved(AppForestUtility.FILE_TYPE_IMAGE, "/s/a.jpg", "a.jpg");
        AppForestUtility.shareFileOnWhatsApp(activity, saved);
        // A second tap within the same second starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppForestUtility.shareFileOnWhatsApp(activity, saved);
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File("/s/a.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Advances the looper past the second share's one-second window before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void savedFolderHelpersListDeleteAndConvert() throws Exception {
        // The third argument sets how far back each file is dated: 30 hours for old.jpg and one
        // hour for new.mp4.
        put(AppForestUtility.getSavedDir(), "old.jpg", 30 * HOUR);
        put(AppForestUtility.getSavedDir(), "new.mp4", HOUR);
        put(AppForestUtility.getSavedDir(), "note.txt", 0);
        ArrayList<AppForestModelStatus> list = new ArrayList<>();
        AppForestUtility.getListFile(AppForestUtility.STATUS_SAVED, list);
        // note.txt is not listed, and the newer new.mp4 comes first and is typed as a video.
        assertEquals(2, list.size());
        assertEquals("new.mp4", list.get(0).fileName);
        assertEquals(AppForestUtility.FILE_TYPE_VIDEO, list.get(0).fileType);

        assertTrue(AppForestUtility.deleteSavedDir());
        // The same list is filled again and comes back empty, so the call clears it before adding
        // entries.
        AppForestUtility.getListFile(AppForestUtility.STATUS_SAVED, list);
        assertTrue(list.isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // xhdpi is density 2, so 16 dp becomes 32 px and 32 px converts back to 16 dp.
        assertEquals(32, AppForestUtility.convertDpToPixel(16, activity));
        assertEquals(16, AppForestUtility.convertPixelsToDp(32, activity));
        assertNotEquals(0, AppForestUtility.getClickableBGBorderLessIfGreaterThen21(activity));
    }

    @Test
    public void rotateDownTransformerSwingsPagesAboutTheirBase() {
        View page = new View(Robolectric.buildActivity(Activity.class).setup().get());
        // The page is 100 by 200 with a translation of 30. At position 1 the transformer sets the
        // pivot to 50, half the width, and to 200, the bottom edge. It rotates the page by 18.75
        // degrees and sets the translation back to 0.
        page.layout(0, 0, 100, 200);
        page.setTranslationX(30);
        new AppForestRotateDownTransformer().transformPage(page, 1f);
        assertEquals(18.75f, page.getRotation(), 0.001f);
        assertEquals(50f, page.getPivotX(), 0f);
        assertEquals(200f, page.getPivotY(), 0f);
        assertEquals(0f, page.getTranslationX(), 0f);
    }
}
