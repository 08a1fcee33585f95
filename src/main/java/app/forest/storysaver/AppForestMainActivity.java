/*
 * Builds the main screen in a fixed order: layout, toolbar, banner, then a pager with two pages,
 * the WhatsApp status list at position 0 and the saved list at position 1. Two buttons then open
 * the Saved stories and Help screens. AppForestPrefManager holds the state kept between runs:
 * whether Help has been shown, and the last answer to the storage request. A grant recreates the
 * activity, so the pages are built again now that files can be read. Each page change calls
 * fragmentBecameVisible on the page that comes on screen.
 */
package app.forest.storysaver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.forest.fragment.AppForestFragmentSaved;
import app.forest.fragment.AppForestFragmentStatus;
import app.forest.utility.AppForestFragmentInterface;
import app.forest.utility.AppForestPrefManager;
import app.forest.utility.AppForestUtility;

/**
 * Main screen: the Status and Saved pages in a pager, a banner, and the controls that open the
 * Saved stories and Help screens. Help opens by itself on the first start, and storage access is
 * asked for while it is missing.
 */
public class AppForestMainActivity extends AppForestBaseActivity {
    /**
     * The one permission checked and requested. It is also the key under which its answer is
     * stored.
     */
    private static final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Matched in onRequestPermissionsResult, which ignores answers to any other request code.
     */
    private static final int REQUEST_STORAGE = 1;

    private ViewPager pagerMain;
    private MyPagerAdapter pagerAdapter;
    private AppForestPrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_forest_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        loadAds(findViewById(R.id.layoutAdContainerHome), getString(R.string.forest_banner));

        pagerMain = findViewById(R.id.pagerMain);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerMain.setAdapter(pagerAdapter);
        pagerMain.addOnPageChangeListener(new pageChangeListener());

        // One openScreen class serves both buttons. Each instance fixes its target activity when
        // it is built.
        findViewById(R.id.txtBtnSaved).setOnClickListener(new openScreen(AppForestSavedStories.class));
        findViewById(R.id.txtBtnHelp).setOnClickListener(new openScreen(App_Forest_HelpActivity.class));

        prefManager = new AppForestPrefManager(this);
        // The flag is stored before Help starts, so later launches skip Help however the user
        // leaves it.
        if (!prefManager.isDialogHowToShown()) {
            prefManager.setDialogHowToIsShown();
            startActivity(new Intent(this, App_Forest_HelpActivity.class));
        }
        // Asked on each onCreate while access is missing. After a grant the recreated screen
        // passes this check, so it is not asked again.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_STORAGE}, REQUEST_STORAGE);
        }
    }

    /**
     * Keeps the answer; after a grant the screen is built again so the pages list the files.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, stores nothing.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0) {
            prefManager.setPermissionStatus(PERMISSION_STORAGE, grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Only a grant leads to recreate(), which runs onCreate again and rebuilds both pages
            // with access.
            if (prefManager.getPermissionStatus(PERMISSION_STORAGE)) {
                recreate();
            }
        }
    }

    class openScreen implements View.OnClickListener {
        private final Class<?> screen;

        openScreen(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View view) {
            startActivity(new Intent(AppForestMainActivity.this, screen));
        }
    }

    /**
     * Tells the page that comes on screen, the way the viewers tell theirs.
     */
    class pageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // On a FragmentPagerAdapter, instantiateItem returns the fragment already added for
            // that position, or creates and adds one. Calling getItem instead would only make a
            // detached new instance. The cast throws if a page does not implement
            // AppForestFragmentInterface.
            AppForestFragmentInterface fragment = (AppForestFragmentInterface) pagerAdapter.instantiateItem(pagerMain, position);
            if (fragment != null) {
                fragment.fragmentBecameVisible();
            }
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the status page. Any other position, which getCount limits to 1, is
            // the saved page.
            if (position == 0) {
                return AppForestFragmentStatus.newInstance(AppForestUtility.STATUS_WHATSAPP);
            }
            return AppForestFragmentSaved.newInstance(AppForestUtility.STATUS_SAVED);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Status" : "Saved";
        }
    }
}
