/*
 * Loads every installed package once in onCreate through GetAppList and shows them with
 * AppsListAdapter in a RecyclerView. Each edit of the search field filters that cached allApps
 * list by label and passes the result to updateList. Because allApps is read only once, a package
 * installed while this screen is open cannot be found until the activity is recreated.
 */
package com.syrolor.apkdriller;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;
import com.syrolor.apkdriller.Adapters.AppsListAdapter;
import com.syrolor.apkdriller.Helpers.GetAppList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps whose name contains the text typed in the toolbar's search field, ignoring case;
 * an empty field lists all apps.
 */
public class SearchActivity extends AppCompatActivity {

    private List<PackageInfo> allApps;
    private AppsListAdapter appsListAdapter;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Filled before the listener is added, so matchingApps never reads a null list.
        allApps = new GetAppList(getPackageManager()).getAllApps();
        appsListAdapter = new AppsListAdapter(allApps, this, getPackageManager(), recyclerView, false);
        recyclerView.setAdapter(appsListAdapter);

        interstitialAd = new InterstitialAd(this);

        EditText searchField = findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs once per edit with the whole field text, so every keystroke filters the
                // full list again.
                appsListAdapter.updateList(matchingApps(s.toString()));
            }
        });
    }

    private List<PackageInfo> matchingApps(String text) {
        // Both sides are lower-cased, so "NOTE" becomes "note" and matches "Zeta Notes" as "zeta
        // notes". An empty query matches every label, because contains("") is always true, which
        // returns all apps in their loaded order.
        String query = text.toLowerCase();
        List<PackageInfo> matches = new ArrayList<>();
        for (PackageInfo packageInfo : allApps) {
            // The label is loaded again for each package on every edit.
            String label = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            if (label.toLowerCase().contains(query)) {
                matches.add(packageInfo);
            }
        }
        return matches;
    }

    public void showInterstitialAd() {
        interstitialAd.show();
    }
}
