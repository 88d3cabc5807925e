package com.syrolor.apkdriller.Fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syrolor.apkdriller.Adapters.AppsListAdapter;
import com.syrolor.apkdriller.Helpers.Contants;
import com.syrolor.apkdriller.Helpers.GetAppList;
import com.syrolor.apkdriller.Helpers.Pref;
import com.syrolor.apkdriller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps from GetAppList.getInstalledApps() and keeps the list current by watching the
 * app_action and app_package keys in Pref.
 */
public class MyAppsFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<PackageInfo> packageInfoList;
    private AppsListAdapter appsListAdapter;
    private PackageManager packageManager;
    private ProgressBar progress;
    private Pref pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize
        packageManager = getActivity().getPackageManager();
        pref = new Pref(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_all_apps layout; only its recyclerView and progress views are used
        // here.
        View v = inflater.inflate(R.layout.fragment_all_apps, container, false);

        // Initialize
        recyclerView = v.findViewById(R.id.recyclerView);
        progress = v.findViewById(R.id.progress);

        // Set up recyclerView
        packageInfoList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        appsListAdapter = new AppsListAdapter(packageInfoList, getActivity(), packageManager, recyclerView, true);
        recyclerView.setAdapter(appsListAdapter);

        // Load and display installed apps
        new LoadApps().execute();

        // Listen for installation and uninstallation of apps
        pref.sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the listener again when the view comes back
        pref.sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    // Listen for app install and app uninstall action and reload the list or remove the app from packageInfoList and appsListAdapter respectively
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Either key can change by itself, so one install or uninstall may run this more than
            // once.
            if (key.equals(Contants.APP_ACTION) || key.equals(Contants.APP_PACKAGE)) {
                String action = pref.getAppAction();
                if (action.equals(Contants.APP_INSTALLED)) {
                    new LoadApps().execute();
                } else if (action.equals(Contants.APP_UNINSTALLED)) {
                    int index = getAppPackageInfoIndex(pref.getAppPackage());
                    // Only remove when the uninstalled app is in this list
                    if (index != -1) {
                        // The int overload removes by position, and notifyItemRemoved must get the
                        // same index.
                        packageInfoList.remove(index);
                        appsListAdapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    };

    // Get an app's packageInfo index, or -1 if it is not in the list
    private int getAppPackageInfoIndex(String appPackage) {
        // If several entries share the package name, the index of the last one is returned.
        int index = -1;
        for (PackageInfo packageInfo: packageInfoList) {
            if (packageInfo.packageName.equals(appPackage)) {
                index = packageInfoList.indexOf(packageInfo);
            }
        }
        return index;
    }

    // Load and display installed apps
    private class LoadApps extends AsyncTask<Void, Void, List<PackageInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            // Clear packageInfoList
            packageInfoList.clear();
            // Clearing and notifying before the fill means the old rows are gone while loading.
            appsListAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<PackageInfo> doInBackground(Void... params) {
            // Get installed apps
            // Only the UI thread changes packageInfoList, in onPostExecute.
            return new GetAppList(packageManager).getInstalledApps();
        }

        @Override
        protected void onPostExecute(List<PackageInfo> packageInfoArrayList) {
            super.onPostExecute(packageInfoArrayList);
            // Another load may have filled the list since this one cleared it, so it is replaced.
            packageInfoList.clear();
            packageInfoList.addAll(packageInfoArrayList);
            appsListAdapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        }
    }

}
