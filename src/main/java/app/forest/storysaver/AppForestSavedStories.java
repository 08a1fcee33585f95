/*
 * Lists media files from the saved directory in a swipe-to-refresh RecyclerView, newest first.
 * onCreate fills the shared list synchronously through getListFile and gives it to
 * AppForestSaveAdapter; a pull to refresh empties the list, rebuilds it on an AsyncTask through
 * AppForestUtility.getListFileSaved and swaps the result in on the main thread. The static helpers
 * classify files by the MIME type guessed from their names and build the saved directory path,
 * creating it if needed. A delete button switches the adapter between normal and delete mode.
 */
package app.forest.storysaver;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.forest.adapter.AppForestSaveAdapter;
import app.forest.model.AppForestModelSaved;
import app.forest.utility.AppForestMyLinearLayoutManager;
import app.forest.utility.AppForestUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class AppForestSavedStories extends Activity {


    private SwipeRefreshLayout swipeToRefresh;
    private RecyclerView recyclerViewStatus;

    private LinearLayout layoutEmpty;
    /**
     * The same list instance is given to the adapter, and getListFile and getRefresh change it in
     * place rather than replacing it.
     */
    ArrayList<AppForestModelSaved> list = new ArrayList<>();
    /**
     * Fixed at STATUS_SAVED here; getListFile and the refresh task both branch on this value.
     */
    private int status = AppForestUtility.STATUS_SAVED;
    private AppForestSaveAdapter adapterSaved;
    public static String EXTRA_STATUS = "status_a";
    ImageView back, delete;
    MenuItem menuDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_forest_status_saved_stories);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        delete = findViewById(R.id.delete);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDeleteMode();
            }
        });

        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        // The list is filled synchronously on the main thread before the adapter is created.
        adapterSaved = new AppForestSaveAdapter(this, getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new AppForestMyLinearLayoutManager(this));
        recyclerViewStatus.setAdapter(adapterSaved);
        swipeToRefresh.setOnRefreshListener(new refreshListener());
        findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(AppForestUtility.getClickableBG(this));
        findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsapp());
    }

    /**
     * Static, and overwritten with the current saved directory on each getListFile call.
     */
    static File fileDirectory;

    /**
     * Clears and refills the given list and returns that same list, newest first. Only files whose
     * name maps to an image or video MIME type are kept. An absent directory, or one that cannot be
     * made, gives an empty list.
     */
    public static ArrayList<AppForestModelSaved> getListFile(int status, ArrayList<AppForestModelSaved> list) {
        list.clear();
        fileDirectory = getSavedDir();
        // When the directory is null or is not a directory, the list is returned empty after the
        // clear above.
        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            ArrayList<File> listFilesArray = new ArrayList<>();
            if (status == AppForestUtility.STATUS_WHATSAPP) {
                final long currentMillis = System.currentTimeMillis();
                // keep only files modified within the last 24 hours
                final ArrayList<File> listModiAsList = (new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // 86400000 ms is 24 × 60 × 60 × 1000; a file modified 23 hours ago gives
                        // 82,800,000 and is kept, while one modified 25 hours ago gives 90,000,000
                        // and is dropped.
                        return ((currentMillis - file.lastModified()) <= 86400000L);
                    }
                }))));
                // Candidates whose name equals any name in the saved directory are collected in
                // equalFile first and removed afterwards, so the list is not changed while it is
                // being looped over.
                File[] savedFiles = getSavedDir().listFiles();
                ArrayList<File> equalFile = new ArrayList<>();
                for (File f : listModiAsList) {
                    for (File fileSaved : savedFiles) {
                        if (f.getName().equals(fileSaved.getName())) {
                            equalFile.add(f);
                        }
                    }
                }
                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);
            } else {
                listFilesArray.addAll(Arrays.asList(fileDirectory.listFiles()));
            }
            // Sorted by last-modified time, newest first, before classification, so the resulting
            // list keeps that order.
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : listFilesArray) {
                // Files that are neither image nor video by name are skipped; a.txt, for example,
                // gives text/plain and is left out.
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath())) {
                    list.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
                }
            }
            return list;
        }
        return list;
    }

    private void toggleDeleteMode() {
        if (delete != null) {
            // Flips the adapter's delete mode and sets the button icon again each time.
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                delete.setImageResource(R.drawable.delete_small_select);
            } else {
                adapterSaved.setDeleteMode(true);
                delete.setImageResource(R.drawable.delete_small_select);
            }
        }
    }

    public static boolean isImageFile(String path) {
        // The type is guessed from the file name's extension only, never from the contents;
        // photo.jpg gives image/jpeg, and an unknown extension gives null and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        // The path is external storage, then the standard Pictures directory, then a "Status
        // Saver" folder.
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + "Status Saver" + File.separator);
        // Creation is only tried when the directory is absent; if mkdirs fails, null is returned,
        // so callers must check for null.
        if (!f.exists() && !f.isDirectory()) {
            if (!f.mkdirs()) {
                f = null;
            }
        }
        return f;
    }

    public static File getWhatsappStatusDir() {
        // Only builds a fixed path under external storage; it does not check whether that
        // directory exists.
        return new File(Environment.getExternalStorageDirectory()
                + File.separator + "WhatsApp"
                + File.separator + "Media"
                + File.separator + ".Statuses");
    }

    private void getFileList() {
        // The list is cleared and the adapter notified before the task starts, so the old items
        // disappear while the spinner shows.
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        list.clear();
        adapterSaved.notifyDataSetChanged();
        new getRefresh().execute();
    }

    class deleteListener implements AppForestSaveAdapter.Listener {
        @Override
        public void onListClearListener() {
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.delete_small_select);
            }
        }
    }

    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    class getRefresh extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread; the adapter's list takes it over in onPostExecute.
        private final ArrayList<AppForestModelSaved> fresh = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fills fresh; any exception is printed, and whatever was gathered, even nothing,
                // is still swapped in by onPostExecute.
                AppForestUtility.getListFileSaved(status, fresh);
                // In STATUS_WHATSAPP mode, each item whose file name already exists in the saved
                // directory is marked as downloaded.
                if (status == AppForestUtility.STATUS_WHATSAPP) {
                    for (AppForestModelSaved model : fresh) {
                        if (AppForestUtility.isFileExistInSavedDir(new File(model.filePath).getName())) {
                            model.isDownloaded = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the background fill, which is where the adapter's list
            // takes the new contents and the adapter is told about them.
            list.clear();
            list.addAll(fresh);
            adapterSaved.notifyDataSetChanged();
            // Stops the spinner only after the new contents are in place.
            swipeToRefresh.setRefreshing(false);
        }
    }

    class openWhatsapp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Hands off to AppForestUtility to open the external app from this screen.
            AppForestUtility.openWhatsApp(AppForestSavedStories.this);
        }
    }


}
