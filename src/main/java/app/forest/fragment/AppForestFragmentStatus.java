/*
 * Lists WhatsApp status images and videos in a refreshable fragment. The static getListFile does
 * the scan for the WhatsApp status: files changed in the last 24 hours, minus names already in the
 * Status Saver folder, newest first and limited to image or video extensions. onCreateView fills
 * the view synchronously. Swipe-to-refresh rebuilds the adapter with another synchronous scan,
 * then starts a background task that rescans into its own list, marks saved items and copies the
 * result into the shared list on the main thread.
 */
package app.forest.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.forest.adapter.AppForestCheckAdapter;
import app.forest.model.AppForestModelStatus;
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

public class AppForestFragmentStatus extends AppForestBaseFragment implements AppForestFragmentInterface {
    public static String EXTRA_STATUS = "status_a";
    /**
     * The adapter holds this same object; getListFile and onPostExecute refill it in place.
     */
    ArrayList<AppForestModelStatus> list = new ArrayList<>();
    MenuItem menuDelete;
    /**
     * Static, so it is shared by every instance and written by both the main-thread scan and the
     * background task.
     */
    static File fileDirectory;
    private RecyclerView recyclerViewStatus;
    private View layoutEmpty;
    private int status;
    private AppForestCheckAdapter adapterStatus;
    private SwipeRefreshLayout swipeToRefresh;

    public static AppForestFragmentStatus newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_STATUS, status);
        AppForestFragmentStatus fragmentStat = new AppForestFragmentStatus();
        fragmentStat.setArguments(bundle);
        return fragmentStat;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_forest_status_fragment_stat, container, false);

        // Relies on the arguments set by newInstance, defaulting to the WhatsApp status.
        status = getArguments().getInt(EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);
        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);

        // A null return from getListFile would reach the adapter constructor as its list.
        adapterStatus = new AppForestCheckAdapter(getContext(), AppForestFragmentStatus.getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new AppForestMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);

        swipeToRefresh.setOnRefreshListener(new refreshListener());
        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(AppForestUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());

        return view;
    }

    /**
     * Rebuilds the adapter synchronously with a fresh scan, then also starts the background task,
     * whose result refills the same list on the main thread.
     */
    private void getFileList() {
        // Each refresh builds a new adapter and layout manager around the same list object.
        swipeToRefresh.setRefreshing(true);
        adapterStatus = new AppForestCheckAdapter(getContext(), AppForestFragmentStatus.getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new AppForestMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);
        adapterStatus.notifyDataSetChanged();
        swipeToRefresh.setRefreshing(false);

        // The task's onPostExecute later replaces the list contents and notifies this new adapter.
        new getRefresh().execute();
    }

    /**
     * Only status 5 assigns fileDirectory. Any other status reuses the static value left by an
     * earlier call. Returns null if the status-directory lookup throws.
     */
    public static ArrayList<AppForestModelStatus> getListFile(int status, ArrayList<AppForestModelStatus> list) {
        list.clear();
        if (status == AppForestUtility.STATUS_WHATSAPP) {
            try {
                fileDirectory = AppForestFragmentStatus.getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // A missing status folder, or a path that is a file, returns the now empty list.
        if (!(fileDirectory.exists() && fileDirectory.isDirectory())) {
            return list;
        }
        ArrayList<File> listFilesArray = new ArrayList<>();
        // For any other status no files are added here, so the returned list is empty.
        if (status == AppForestUtility.STATUS_WHATSAPP) {
            // Only files modified within the last 24 hours
            final long currentMillis = System.currentTimeMillis();
            ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // The window is 86,400,000 ms: a status changed 23 hours ago passes and one
                    // changed 25 hours ago is dropped; a future timestamp gives a negative
                    // difference and passes too.
                    return ((currentMillis - file.lastModified()) <= (24 * 60 * 60 * 1000));
                }
            })));

            File savedDir = AppForestFragmentStatus.getSavedDir();
            File[] savedFiles = savedDir == null ? null : savedDir.listFiles();
            // listFiles returns null when the folder cannot be listed.
            if (savedFiles == null) {
                // A saved folder that cannot be made or listed hides no status.
                savedFiles = new File[0];
            }
            ArrayList<File> equalFile = new ArrayList<>();
            for (File fileLastModi : listModiAsList) {
                for (File fileSaved : savedFiles) {
                    // Matching is by name only: with a.jpg and b.mp4 as statuses and a.jpg already
                    // saved, only b.mp4 remains.
                    if (fileLastModi.getName().equals(fileSaved.getName())) {
                        equalFile.add(fileLastModi);
                    }
                }
            }
            // removeAll matches File objects by path, and these entries came from listModiAsList
            // itself.
            listModiAsList.removeAll(equalFile);
            listFilesArray.addAll(listModiAsList);
        }

        // Sorting precedes the type filter, so the list keeps the descending lastModified order.
        Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : listFilesArray) {
            // The type is guessed from the extension, not the content; a file that is neither
            // image nor video is skipped.
            if (AppForestFragmentStatus.isImageFile(file.getAbsolutePath())) {
                list.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));

            } else if (AppForestFragmentStatus.isVideoFile(file.getAbsolutePath())) {
                list.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));

            }
        }

        return list;
    }

    /**
     * An unknown extension yields a null MIME type and counts as not an image.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Accepts any video type, e.g. "video/mp4" for "b.mp4".
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Returns null only when the folder is absent and mkdirs fails; callers must handle null.
     */
    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Saver" + File.separator);
        // isDirectory implies exists, so this reduces to the path not existing yet.
        if (!(file.exists() || file.isDirectory())) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Only builds the path, without checking or creating the folder.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator + "Media"
                + File.separator + ".Statuses");
    }

    @Override
    public void fragmentBecameVisible() {

    }

    class openWhatsApp implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppForestUtility.openWhatsApp(getActivity());
        }
    }

    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    /**
     * Rescans on a worker thread into a list of its own and marks items whose name already exists
     * in the saved directory as downloaded. onPostExecute hands the result to the adapter's list on
     * the main thread. Exceptions are logged and the spinner is still cleared in onPostExecute.
     */
    class getRefresh extends AsyncTask<Void, Void, Void> {
        /**
         * Owned by this task alone, so the worker never writes to the list the adapter reads.
         */
        private final ArrayList<AppForestModelStatus> fresh = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // getListFile also writes the static fileDirectory from this worker thread.
                AppForestFragmentStatus.getListFile(status, fresh);
                if (status == AppForestUtility.STATUS_WHATSAPP) {
                    for (AppForestModelStatus modelStatus : fresh) {
                        if (AppForestUtility.isFileExistInSavedDir(new File(modelStatus.filePath).getName())) {
                            modelStatus.isDownloaded = true;
                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the shared list changes on the same thread that draws
            // it.
            list.clear();
            list.addAll(fresh);
            adapterStatus.notifyDataSetChanged();
            swipeToRefresh.setRefreshing(false);
        }
    }
}
