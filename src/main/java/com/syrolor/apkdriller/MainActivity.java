/*
 * Builds the main screen: a toolbar set as the action bar, whose search item opens SearchActivity,
 * and a ViewPager of three app-list fragments tied to a TabLayout. onCreate must run
 * setContentView before any findViewById, or the lookups return null. The interstitialAd field is
 * only assigned in onCreate, so showinterstitialAd works only after onCreate has run.
 */
package com.syrolor.apkdriller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.InterstitialAd;
import com.syrolor.apkdriller.Fragments.AllAppsFragment;
import com.syrolor.apkdriller.Fragments.MyAppsFragment;
import com.syrolor.apkdriller.Fragments.SystemAppsFragment;

/**
 * The start: a toolbar with the logo and a search item, and the All Apps, My Apps and System Apps
 * tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null until onCreate assigns it.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Needed so the menu inflated in onCreateOptionsMenu, and its search item, appear on this
        // toolbar.
        setSupportActionBar(toolbar);

        ViewPager pager = findViewById(R.id.pager);
        // Support fragments need the support FragmentManager; the adapter asks getItem for a
        // fragment only when the manager holds none for that position.
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        // The tab count and titles come from the adapter's getCount and getPageTitle, so TITLES
        // alone sets the three tabs.
        tabs.setupWithViewPager(pager);

        interstitialAd = new InterstitialAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        // Any other item, such as home, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showinterstitialAd() {
        interstitialAd.show();
    }

    /**
     * Static, so it keeps no reference to the activity.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"All Apps", "My Apps", "System Apps"};

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 to 2, so default serves position 2; any other index
            // would also get a SystemAppsFragment.
            switch (position) {
                case 0:
                    return new AllAppsFragment();
                case 1:
                    return new MyAppsFragment();
                default:
                    return new SystemAppsFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }
    }
}
