package app.forest.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.AppForestMainActivity;
import app.forest.utility.AppForestUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would, with Robolectric as the host: the files of the folder named
 * by -Dstatuses become WhatsApp's statuses, the launcher activity starts, and once the splash has
 * opened the main screen, that screen, what its Status page lists and a picture of it are printed.
 * Run it with: mvn -q test -Dtest=AppForestLaunch -Dstatuses=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppForestLaunch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String statuses = System.getProperty("statuses");
        if (statuses != null) {
            // WhatsApp writes a status when it is viewed, so the copies are a few seconds old,
            // in the order of the originals.
            File[] files = new File(statuses).listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            File dir = AppForestUtility.getWhatsappStatusDir();
            for (int i = 0; i < files.length; i++) {
                FileUtils.copyFileToDirectory(files[i], dir);
                new File(dir, files[i].getName()).setLastModified(System.currentTimeMillis() - (files.length - i) * 1000L);
            }
        }

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());

        for (Fragment fragment : ((AppForestMainActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppForestFragmentStatus) {
                System.out.println("Status page lists:");
                for (AppForestModelStatus model : ((AppForestFragmentStatus) fragment).list) {
                    System.out.println("  " + model.fileName);
                }
            }
        }

        // Glide loads the pictures on its own threads and hands them to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File picture = new File("target", "AppForestLaunch.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
