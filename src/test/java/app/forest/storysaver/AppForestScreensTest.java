/*
 * Robolectric tests that build each screen through its activity lifecycle and check what it shows,
 * which activity it starts next and whether it finishes. The tests cover the splash delay, the
 * main pager with its first-start help, the storage permission request and the help screen's
 * buttons. setUp clears the static preference holder so every test begins as a first start of the
 * app. AppForestTestFiles supplies the task setup and writes files into the saved folder, and
 * idle() runs pending work so background scans can complete.
 */
package app.forest.storysaver;

import static app.forest.AppForestTestFiles.idle;
import static app.forest.AppForestTestFiles.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import app.forest.AppForestTestFiles;
import app.forest.utility.AppForestPrefManager;
import app.forest.utility.AppForestUtility;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppForestScreensTest {

    @Before
    public void setUp() {
        // The preferences are kept in a static field; each test starts the app for the first time.
        ReflectionHelpers.setStaticField(AppForestPrefManager.class, "pref", null);
        // Done before any activity is built, so every test gets the same task setup.
        AppForestTestFiles.runTasksInline();
    }

    @Test
    public void splashOpensTheMainScreenAfterFiveSeconds() {
        AppForestStatusSplash splash = Robolectric.buildActivity(AppForestStatusSplash.class).setup().get();
        // The content view's first child is the splash layout, and that layout's first child is
        // expected to be the TextView carrying the app name.
        ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) splashLayout.getChildAt(0)).getText().toString());
        // 4900 ms is 100 ms short of five seconds, so the splash must not have started anything or
        // begun finishing yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 100 ms brings the clock to exactly 5000 ms, checking the delay from both sides
        // of the boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AppForestMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsBothPagesAndHelpOnlyOnTheFirstStart() throws Exception {
        // The permission is granted before the activity is built, unlike the next test, where the
        // request itself is checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppForestMainActivity main = Robolectric.buildActivity(AppForestMainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pagerMain);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Status", pager.getAdapter().getPageTitle(0));
        assertEquals("Saved", pager.getAdapter().getPageTitle(1));
        // Preferences were cleared in setUp, so this counts as the first start and the help screen
        // is launched.
        assertEquals(App_Forest_HelpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Turning to the Saved page scans the saved folder again.
        put(AppForestUtility.getSavedDir(), "kept.jpg", 0);
        // The Saved page already exists at index 1 before it is shown, so its list can be checked
        // before and after turning to it.
        RecyclerView saved = AppForestTestFiles.page(pager, 1).findViewById(R.id.recyclerViewStatus);
        assertEquals(0, saved.getAdapter().getItemCount());
        pager.setCurrentItem(1);
        // The scan started by turning the page has not run yet, so the count still reads 0.
        assertEquals(0, saved.getAdapter().getItemCount());
        idle();
        // After idle() the pending scan has finished and finds the one file, kept.jpg.
        assertEquals(1, saved.getAdapter().getItemCount());

        main.findViewById(R.id.txtBtnSaved).performClick();
        assertEquals(AppForestSavedStories.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.txtBtnHelp).performClick();
        assertEquals(App_Forest_HelpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The second activity reuses the preferences written by the first, so it does not open
        // help again.
        AppForestMainActivity second = Robolectric.buildActivity(AppForestMainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void mainScreenAsksForStorageAndKeepsTheAnswer() {
        AppForestMainActivity main = Robolectric.buildActivity(AppForestMainActivity.class).setup().get();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Nothing was granted here, so setup must request WRITE_EXTERNAL_STORAGE.
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The answer is sent back with the request code the activity itself used.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A fresh AppForestPrefManager reads the stored grant, showing the answer was persisted
        // and not merely held in the activity.
        assertTrue(new AppForestPrefManager(main).getPermissionStatus(permission));
    }

    @Test
    public void helpScreenGoesBackAndOpensWhatsApp() {
        App_Forest_HelpActivity help = Robolectric.buildActivity(App_Forest_HelpActivity.class).setup().get();
        help.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        // Without a com.whatsapp package in the package manager, the button only shows this toast.
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for com.whatsapp lets a launch intent resolve, so the
        // same button now starts it.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager packageManager = shadowOf(help.getPackageManager());
        packageManager.addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(whatsApp, launcher);
        help.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals(whatsApp, shadowOf(help).getNextStartedActivity().getComponent());

        // Both the cancel button and the back button close the help screen, each checked on its
        // own instance.
        help.findViewById(R.id.txtBtnCancelDialog).performClick();
        assertTrue(help.isFinishing());
        App_Forest_HelpActivity other = Robolectric.buildActivity(App_Forest_HelpActivity.class).setup().get();
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
    }
}
