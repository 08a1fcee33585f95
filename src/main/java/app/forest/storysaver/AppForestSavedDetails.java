/*
 * Full-screen activity that pages through a list of saved media items, one
 * AppForestFragmentSavedDetails per item, starting at a given position. The list, the start
 * position and a status mode come from the launching intent or, after recreation, from the state
 * stored by onSaveInstanceState. A page-change listener keeps the position field in step with the
 * visible page and, through AppForestFragmentInterfaceDetails, tells the visible fragment it is
 * shown and its two neighbours they are hidden. The button acts on the item at position: in
 * STATUS_WHATSAPP mode it copies the file into the saved directory on a background task, otherwise
 * it shares it.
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
import android.widget.ImageView;

import app.forest.custom.AppForestSpotsDialog;
import app.forest.fragment.AppForestFragmentSavedDetails;
import app.forest.model.AppForestModelSaved;
import app.forest.utility.AppForestFragmentInterfaceDetails;
import app.forest.utility.AppForestRotateDownTransformer;
import app.forest.utility.AppForestUtility;

import java.util.ArrayList;

public class AppForestSavedDetails extends AppForestBaseActivity {

    /**
     * These keys are shared by the intent extras and the saved instance state, so both restore
     * paths in onCreate read the same names.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_LIST_MODEL_STATUS = "model_saved";
    public static final String EXTRA_STATUS = "status";
    private int position = 0;
    private ViewPager pagerStatus;
    private Toolbar toolbar;
    private ArrayList<AppForestModelSaved> listModels;
    private ImageView fabDownloadStatus;
    private int status;
    /**
     * Whether the first page is told it is visible once the pager is laid out; it stays true only
     * when the starting item is a video.
     */
    boolean isPlayingStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FORCE_NOT_FULLSCREEN is cleared before FLAG_FULLSCREEN is set, and both are applied
        // before setContentView.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_forest_status_details);

        loadAds(findViewById(R.id.layoutAdContainerHome), getString(R.string.forest_banner));

        // After recreation the saved bundle is used instead of the intent, so the page last shown
        // is restored rather than the original start page.
        if (savedInstanceState != null) {
            listModels = (ArrayList<AppForestModelSaved>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            // With no status given, the mode defaults to STATUS_WHATSAPP, which makes the button
            // copy the file rather than share it.
            status = savedInstanceState.getInt(EXTRA_STATUS, AppForestUtility.STATUS_WHATSAPP);
        } else {
            listModels = (ArrayList<AppForestModelSaved>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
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

        // The button icon matches what a click will do: download in STATUS_WHATSAPP mode, share
        // otherwise.
        if (status == AppForestUtility.STATUS_WHATSAPP) {
            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        } else {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        }

        try {
            // Throws IndexOutOfBoundsException when position is outside the list, which covers
            // every position of an empty list; the catch at the end then shows a toast and
            // finishes the activity.
            final AppForestModelSaved modelStatus = listModels.get(position);
            if (modelStatus.fileType != AppForestUtility.FILE_TYPE_VIDEO) {
                isPlayingStart = false;
            }
            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);
            pagerStatus.setCurrentItem(position);

            // Posted so it runs after the adapter and current item are set up; onPageSelected does
            // not fire for the starting page, so this is the only visibility call that page gets.
            // instantiateItem returns the fragment already added for that position, or creates
            // one.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {

                        AppForestFragmentInterfaceDetails fragment = (AppForestFragmentInterfaceDetails)
                                myPagerAdapterStatus.instantiateItem(pagerStatus, position);

                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }
                }
            });

            try {
                // The transformer is built by reflection, which needs a public no-argument
                // constructor; any failure is printed and the pager keeps its default page
                // animation.
                pagerStatus.setPageTransformer(true, new TransformerItem(AppForestRotateDownTransformer.class).clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is read at click time, so the action always applies to the page now
                    // shown.
                    final AppForestModelSaved modelStatus = listModels.get(position);
                    if (status == AppForestUtility.STATUS_WHATSAPP) {
                        copyTask(modelStatus);
                    } else {
                        AppForestUtility.shareVideoAndImage(AppForestSavedDetails.this, modelStatus.filePath);
                    }
                }

            });
            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Writes the activity field, which the parameter shadows here, so the button
                    // and onSaveInstanceState use the page just selected.
                    AppForestSavedDetails.this.position = position;
                    AppForestFragmentInterfaceDetails fragment = (AppForestFragmentInterfaceDetails)
                            myPagerAdapterStatus.instantiateItem(pagerStatus, position);

                    if (fragment != null) {
                        fragment.fragmentBecameVisible();
                    }

                    // The pager keeps the pages next to the current one alive, so each existing
                    // neighbour is told to hide; with 3 items and page 2 selected, only page 1
                    // gets fragmentBecameHide.
                    if (pagerStatus.getCurrentItem() < listModels.size() - 1) {
                        AppForestFragmentInterfaceDetails fragmentNext = (AppForestFragmentInterfaceDetails)
                                myPagerAdapterStatus.instantiateItem(pagerStatus, position + 1);

                        if (fragmentNext != null) {
                            fragmentNext.fragmentBecameHide();
                        }
                    }
                    if (pagerStatus.getCurrentItem() > 0) {
                        AppForestFragmentInterfaceDetails fragmentPrevious = (AppForestFragmentInterfaceDetails)
                                myPagerAdapterStatus.instantiateItem(pagerStatus, position - 1);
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
        // Resets the shared static interstitial ad counter in AppForestUtility when this screen is
        // destroyed.
        AppForestUtility.interstialAdsCounter = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole list goes into the bundle as a Serializable, together with the current page
        // and mode, for the restore branch in onCreate.
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt(EXTRA_STATUS, status);
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves one page forward unless the pager is already on the last page; with 3 items, current
     * page 2 stays where it is. Calls made before pagerStatus is set are ignored.
     */
    public void changeNextTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() < listModels.size() - 1)
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
        }
    }

    public void changePreviousTabIfAvailable() {
        if (pagerStatus != null) {
            // The check against 1 keeps page 0 from moving to -1.
            if (pagerStatus.getCurrentItem() >= 1)
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like back, and the item is still handed to super afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void copyTask(final AppForestModelSaved modelStatus) {
        Log.d("myFilName", modelStatus.toString());
        // Skips the copy when a file with the same name is already in the saved directory, and
        // only shows a toast.
        if (AppForestUtility.isFileExistInSavedDir(modelStatus.fileName)) {
            AppForestUtility.showToast(getApplicationContext(), "Already downloaded");
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                private AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses
                    // it.
                    dialog = new AppForestSpotsDialog(AppForestSavedDetails.this, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The copy runs off the main thread, and its boolean result selects the toast
                    // shown in onPostExecute.
                    return AppForestUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // The result toast appears at once, while the dialog is dismissed one second
                    // later; the isShowing check skips dismiss if the dialog is already gone.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 1000);
                    if (aBoolean) {
                        AppForestUtility.showToast(getApplicationContext(), "Status saved");
                    } else {
                        AppForestUtility.showToast(getApplicationContext(), "Failed to save");
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds each page's fragment from listModels on demand; FragmentPagerAdapter keeps the
     * fragments it creates in the FragmentManager, which is why instantiateItem can hand back
     * existing pages.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {

        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int pos) {
            return AppForestFragmentSavedDetails.newInstance(listModels.get(pos));
        }


        @Override
        public int getCount() {
            // The page count follows the list size, so an empty list gives an empty pager.
            return listModels.size();
        }

    }

    /**
     * Pairs a transformer class with its simple name; only clazz is used to build the transformer,
     * and title is what toString returns.
     */
    private static final class TransformerItem {
        final String title;
        final Class<? extends ViewPager.PageTransformer> clazz;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
