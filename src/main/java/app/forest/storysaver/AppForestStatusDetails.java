/*
 * Shows status items full screen in a swipeable pager and lets the user save or share the one on
 * screen. The list, the starting index and the status kind come from the saved state if there is
 * one, otherwise from the launching intent. A fragment pager adapter builds one details fragment
 * per list item. Page changes tell the selected fragment it is visible and its neighbours that
 * they are hidden. The position field links the swipe listener, the button click and saved state,
 * so each of them acts on the page the user is looking at.
 */
package app.forest.storysaver;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.forest.custom.AppForestSpotsDialog;
import app.forest.fragment.AppForestFragmentStatusDetails;
import app.forest.model.AppForestModelStatus;
import app.forest.utility.AppForestFragmentInterfaceDetails;
import app.forest.utility.AppForestRotateDownTransformer;
import app.forest.utility.AppForestUtility;

import java.util.ArrayList;

public class AppForestStatusDetails extends AppForestBaseActivity {

    /**
     * Each key is used both for the launching intent extras and for the saved-state bundle, so the
     * two paths read the same names.
     */
    public static final String EXTRA_LIST_MODEL_STATUS = "model_status";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_STATUS = "status";

    private Toolbar toolbar;
    private ViewPager pagerStatus;
    private ImageView fabDownloadStatus;
    private ArrayList<AppForestModelStatus> listModels;
    /**
     * Index of the page on screen. onPageSelected updates it, the save or share button reads it,
     * and it is saved so a recreated screen reopens on the last page viewed.
     */
    private int position = 0;
    /**
     * Compared only with STATUS_WHATSAPP: that value selects the download icon and the copy
     * action, and any other value selects share.
     */
    private int status;
    /**
     * Stays true only when the first page shown holds a video, and only then does the posted
     * runnable below send that page its visible callback.
     */
    boolean isPlayingStart = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullscreen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_forest_status_details);

        FrameLayout layoutAdContainerHome = findViewById(R.id.layoutAdContainerHome);

        loadAds(layoutAdContainerHome, getString(R.string.forest_banner));

        // Saved state wins over the intent, so after recreation the pager returns to the page last
        // viewed and not the one first opened.
        if (savedInstanceState != null) {
            listModels = (ArrayList<AppForestModelStatus>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt(EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);
        } else {
            listModels = (ArrayList<AppForestModelStatus>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra(EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);
        }
        AppForestUtility.loadInterstialAds(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerStatus = findViewById(R.id.pagerStatus);
        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);

        if (status == AppForestUtility.STATUS_WHATSAPP) {
            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        } else {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        }

        // listModels.get(position) throws IndexOutOfBoundsException when the index is past the
        // end, for example position 3 with a two-item list; the catch below then shows a toast and
        // closes the screen.
        try {
            AppForestModelStatus modelStatus = listModels.get(position);
            if (modelStatus.fileType != AppForestUtility.FILE_TYPE_VIDEO)
                isPlayingStart = false;
            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);

            pagerStatus.setCurrentItem(position);

            // The page-change listener is added further down, after the starting page is selected,
            // so it never hears about that page. This runnable runs on a later main-thread turn
            // and sends the first page its visible callback.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        // On a FragmentPagerAdapter, instantiateItem returns the fragment already
                        // added for that index, or creates it through getItem. The cast requires
                        // every page fragment to implement AppForestFragmentInterfaceDetails.
                        AppForestFragmentInterfaceDetails fragment = (AppForestFragmentInterfaceDetails) myPagerAdapterStatus
                                .instantiateItem(pagerStatus, position);

                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }
                }
            });
            try {
                // The transformer is built by reflection through its no-argument constructor; if
                // that throws, the error is only logged and the pager keeps its default paging.
                pagerStatus.setPageTransformer(true, new TransformerItem(AppForestRotateDownTransformer.class).clazz.newInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Reads the position field, which swipes keep up to date, so the action
                    // applies to the page on screen and not to the page first opened.
                    AppForestModelStatus modelStatus = listModels.get(position);
                    if (status == AppForestUtility.STATUS_WHATSAPP) {
                        copyTask(modelStatus);
                    } else {
                        AppForestUtility.shareVideoAndImage(AppForestStatusDetails.this, modelStatus.filePath);
                    }
                }
            });
            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // The qualified name is needed because the parameter hides the field of the
                    // same name.
                    AppForestStatusDetails.this.position = position;

                    AppForestFragmentInterfaceDetails fragment = (AppForestFragmentInterfaceDetails) myPagerAdapterStatus
                            .instantiateItem(pagerStatus, position);

                    if (fragment != null) {
                        fragment.fragmentBecameVisible();
                    }

                    // The pager keeps the pages next to the current one alive, so each of them is
                    // told it is hidden. With five items and index 4 there is no next page, and
                    // with index 0 there is no previous one.
                    if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                        AppForestFragmentInterfaceDetails fragmentNext = (AppForestFragmentInterfaceDetails) myPagerAdapterStatus
                                .instantiateItem(pagerStatus, position + 1);
                        if (fragmentNext != null) {
                            fragmentNext.fragmentBecameHide();
                        }
                    }

                    if (pagerStatus.getCurrentItem() > 0) {
                        AppForestFragmentInterfaceDetails fragmentPrevious = (AppForestFragmentInterfaceDetails) myPagerAdapterStatus
                                .instantiateItem(pagerStatus, position - 1);
                        if (fragmentPrevious != null) {
                            fragmentPrevious.fragmentBecameHide();
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static counter each time this screen is destroyed, and that includes
        // recreation on rotation.
        AppForestUtility.interstialAdsCounter = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is written to the bundle before super runs, along with the index and status
        // that onCreate reads back.
        savedInstanceState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        savedInstanceState.putInt(EXTRA_POSITION, position);
        savedInstanceState.putInt(EXTRA_STATUS, status);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Moves forward one page unless the last page is showing: with three items and index 2 nothing
     * happens. A move fires onPageSelected, which updates position.
     */
    public void changeNextTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Moves back one page unless index 0 is showing.
     */
    public void changePreviousTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() >= 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back; the item is still passed on to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads listModels each time it is called, so getCount and getItem reflect the list held at
     * that moment.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {

        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AppForestFragmentStatusDetails.newInstance(listModels.get(position));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }

    }

    /**
     * Holds a transformer class and its simple name, which toString returns.
     */
    private static final class TransformerItem {
        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }

    }


    /**
     * Skips the copy when a file with this fileName is already in the saved folder. Otherwise it
     * copies filePath on a background thread behind a modal dialog the user cannot cancel, and it
     * shows a toast for success or failure.
     */
    private void copyTask(final AppForestModelStatus modelStatus) {
        Log.d("myFilName", modelStatus.toString());
        if (AppForestUtility.isFileExistInSavedDir(modelStatus.fileName)) {
            AppForestUtility.showToast(getApplicationContext(), "Already downloaded");
        } else {

            new AsyncTask<Void, Void, Boolean>() {

                // Set on the UI thread in onPreExecute and read later by DismissDialogRunnable.
                private AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new AppForestSpotsDialog(AppForestStatusDetails.this, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs off the UI thread; its result chooses the toast message in
                    // onPostExecute.
                    return AppForestUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // The toast appears at once, and the dialog closes one second later; the
                    // isShowing check avoids dismissing a dialog that is already gone.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);
                    if (aBoolean) {
                        AppForestUtility.showToast(getApplicationContext(), "Status saved");
                    } else {
                        AppForestUtility.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                class DismissDialogRunnable implements Runnable {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

}
