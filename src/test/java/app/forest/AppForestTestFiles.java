package app.forest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helpers: files of a given age in the app's folders, AsyncTasks run in line, and the page a
 * pager shows at a position.
 */
public final class AppForestTestFiles {
    public static final long HOUR = 3600 * 1000L;

    private AppForestTestFiles() {
    }

    public static File put(File dir, String name, long ageMillis) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeStringToFile(file, name, StandardCharsets.UTF_8);
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    /**
     * An AsyncTask's background work then runs at once; its result waits for the main looper.
     */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
