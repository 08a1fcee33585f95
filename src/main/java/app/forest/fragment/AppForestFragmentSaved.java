/*
 * Shows a refreshable list of image and video files in a fragment. The first load runs
 * synchronously when the view is created. Later loads run in a background task on resume, on
 * swipe-to-refresh, and when the host reports the fragment visible. The static getListFile scans
 * either the WhatsApp status folder or the saved folder. The background task fills a separate list
 * that onPostExecute copies into the list the adapter was built with, so the fragment and adapter
 * share one list object. A static options item toggles the adapter's delete mode, which is
 * switched off again on pause and when the menu is destroyed.
 */
package app.forest.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.forest.adapter.AppForestSaveAdapter;
import app.forest.model.AppForestModelSaved;
import app.forest.storysaver.R;
import app.forest.utility.AppForestFragmentInterface;
import app.forest.utility.AppForestMyLinearLayoutManager;
import app.forest.utility.AppForestUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class AppForestFragmentSaved extends AppForestBaseFragment implements AppForestFragmentInterface {
    /**
     * Bundle key for the mode; newInstance writes it and onCreateView reads it back, defaulting to
     * the WhatsApp status when it is absent.
     */
    public static String EXTRA_STATUS = "status_a";
    /**
     * Overwritten by every getListFile call with the folder it scanned; being static, the last
     * call from any instance wins.
     */
    static File fileDirectory;
    /**
     * Static, so it holds the item from whichever instance inflated the menu last; it is null
     * until onCreateOptionsMenu succeeds, hence every use checks it.
     */
    static MenuItem menuDelete;
    /**
     * The adapter holds this same object, so refreshes clear and refill it in place; assigning a
     * new list would leave the adapter showing stale rows.
     */
    ArrayList<AppForestModelSaved> list = new ArrayList<>();
    private RecyclerView recyclerViewStatus;
    private View layoutEmpty;
    private int status;
    private AppForestSaveAdapter adapterSaved;
    private SwipeRefreshLayout swipeToRefresh;

    /**
     * Clears the caller's list and refills that same object, which is also returned. Status 5
     * keeps only WhatsApp statuses modified in the last 24 hours and not saved yet; any other
     * status takes every saved entry. Only image and video files are kept, newest first.
     */
    public static ArrayList<AppForestModelSaved> getListFile(int status, ArrayList<AppForestModelSaved> list) {
        list.clear();
        // getSavedDir may return null, which the check below treats like a missing folder.
        fileDirectory = status == AppForestUtility.STATUS_WHATSAPP ? AppForestFragmentSaved.getWhatsappStatusDir() : AppForestFragmentSaved.getSavedDir();
        // A missing directory, one that cannot be made, or a path that is a file, yields the now
        // empty list.
        if (!(fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory())) {
            return list;
        }
        ArrayList<File> listFilesArray = new ArrayList<>();
        if (status == AppForestUtility.STATUS_WHATSAPP) {
            // Only files modified within the last 24 hours
            final long currentMillis = System.currentTimeMillis();
            ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, well inside int range. A status
                    // changed 23 hours ago (82,800,000 ms) passes and one changed 25 hours ago
                    // (90,000,000 ms) is dropped. A file dated in the future gives a negative
                    // difference and also passes.
                    return ((currentMillis - file.lastModified()) <= (24 * 60 * 60 * 1000));
                }
            })));

            // Calling getSavedDir here can create the saved folder as a side effect.
            File savedDir = AppForestFragmentSaved.getSavedDir();
            File[] savedFiles = savedDir == null ? null : savedDir.listFiles();
            if (savedFiles == null) {
                // A saved folder that cannot be made or listed hides no status.
                savedFiles = new File[0];
            }
            // Matching is by file name only, so a saved file with the same name hides the status
            // even if its content differs. The nested loops make one comparison per status and
            // saved-file pair, e.g. 30 statuses against 200 saved files is 6,000 comparisons.
            ArrayList<File> equalFile = new ArrayList<>();
            for (File fileLastModi : listModiAsList) {
                for (File fileSaved : savedFiles) {
                    if (fileLastModi.getName().equals(fileSaved.getName())) {
                        equalFile.add(fileLastModi);
                    }
                }
            }
            // removeAll compares File objects by path, and these entries came from listModiAsList
            // itself, so exactly the collected ones are removed.
            listModiAsList.removeAll(equalFile);
            listFilesArray.addAll(listModiAsList);

        } else {
            // Takes every entry of the saved folder, directories included; names without an image
            // or video extension fall out in the loop below.
            listFilesArray.addAll(Arrays.asList(fileDirectory.listFiles()));
        }

        // Sorting runs before the type filter, so the finished list keeps the descending
        // lastModified order.
        Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : listFilesArray) {
            // The type comes from the name's extension, not the file content. Image is tested
            // first, and a file that is neither, such as a .txt entry, is skipped.
            if (isImageFile(file.getAbsolutePath())) {
                list.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
            } else if (isVideoFile(file.getAbsolutePath())) {
                list.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
            }
        }
        return list;
    }

    /**
     * URLConnection guesses the MIME type from the extension, e.g. "a.jpg" gives "image/jpeg"; an
     * unknown extension gives null and counts as not an image.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same extension-based guess, accepting any video type such as "video/mp4" for "b.mp4".
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Points at a Status Saver folder under the public Pictures directory of external storage and
     * creates it if needed. Returns null only when the folder is absent and mkdirs fails, so
     * callers must handle null.
     */
    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Saver" + File.separator);
        // isDirectory implies exists, so this condition reduces to the path not existing yet.
        if (!(file.exists() || file.isDirectory())) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Only builds the path; it neither checks nor creates the folder, so callers test exists and
     * isDirectory themselves.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator + "Media"
                + File.separator + ".Statuses");
    }

    /**
     * The status travels in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static AppForestFragmentSaved newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_STATUS, status);

        AppForestFragmentSaved fragmentStatus = new AppForestFragmentSaved();
        fragmentStatus.setArguments(bundle);
        return fragmentStatus;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_forest_status_fragment_status, container, false);

        // Relies on the arguments having been set, as newInstance does.
        status = getArguments().getInt(EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);

        // Without this the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);

        // The first fill runs on the main thread; later reloads go through getFileList and the
        // background task.
        adapterSaved = new AppForestSaveAdapter(getContext(), AppForestFragmentSaved.getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new AppForestMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterSaved);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh takes the same reload path as onResume.
                getFileList();
            }
        });

        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(AppForestUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());

        // The adapter calls this back to reset the delete icon.
        adapterSaved.setListener(new deleteListener());
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        getFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        getFileList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_delete, menu);
            menuDelete = menu.findItem(R.id.menuDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        adapterSaved.setDeleteMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuDelete) {
            toggleDeleteMode();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until the delete item exists; otherwise it flips the adapter's delete mode.
     */
    private void toggleDeleteMode() {
        if (menuDelete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                menuDelete.setIcon(R.drawable.delete_small_select);
            } else {
                adapterSaved.setDeleteMode(true);
                menuDelete.setIcon(R.drawable.delete_small_select);
            }
        }

    }

    @Override
    public void onPause() {
        if (adapterSaved != null) {
            adapterSaved.setDeleteMode(false);
        }
        if (menuDelete != null) {
            menuDelete.setIcon(R.drawable.delete_small_select);
        }
        super.onPause();
    }

    /**
     * Clears and notifies before starting the task, so the adapter never shows rows from the
     * previous scan while the worker scans.
     */
    private void getFileList() {
        // Hides the empty view and shows the spinner for the duration of the scan.
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        list.clear();
        adapterSaved.notifyDataSetChanged();
        // A new task each time, because an AsyncTask instance can be executed only once.
        new getRefresh().execute();
    }

    /**
     * Runs off the main thread into a list of its own, which onPostExecute hands to the adapter's
     * list on the main thread. Any exception is logged and swallowed, and onPostExecute still
     * stops the refresh spinner.
     */
    class getRefresh extends AsyncTask<Void, Void, Void> {
        /**
         * Owned by this task only, so the worker thread never writes to the list the adapter
         * reads.
         */
        private final ArrayList<AppForestModelSaved> fresh = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The scan goes through the utility method, not this class's getListFile, filling
                // fresh in place.
                AppForestUtility.getListFileSaved(status, fresh);
                // Only WhatsApp entries get the downloaded flag, checked one file name at a time
                // against the saved folder.
                if (status == AppForestUtility.STATUS_WHATSAPP) {
                    for (AppForestModelSaved modelStatus : fresh) {
                        if (AppForestUtility.isFileExistInSavedDir(new File(modelStatus.filePath).getName())) {
                            modelStatus.isDownloaded = true;
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so replacing the shared list's contents and notifying the
            // adapter happen on the same thread that draws it.
            list.clear();
            list.addAll(fresh);
            adapterSaved.notifyDataSetChanged();
            swipeToRefresh.setRefreshing(false);
        }
    }

    class openWhatsApp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppForestUtility.openWhatsApp(getActivity());
        }
    }

    public class deleteListener implements AppForestSaveAdapter.Listener {

        deleteListener() {
        }

        @Override
        public void onListClearListener() {
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.delete_small_select);
            }
        }


    }
}
