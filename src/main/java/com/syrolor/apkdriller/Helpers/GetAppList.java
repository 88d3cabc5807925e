/*
 * Queries the PackageManager for installed packages and returns them sorted by visible label: all
 * packages, only those without the system flag, or only those with it. Each public method fetches
 * a fresh list with flags 0, filters it through isSystemPackage where needed, and sorts it with
 * the nested comparator. The comparator loads labels through the PackageManager it was given.
 */
package com.syrolor.apkdriller.Helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetAppList {
    private PackageManager packageManager;

    public GetAppList(PackageManager packageManager) {
        this.packageManager = packageManager;
    }


    /**
     *
     * @return All Installed Packages
     */
    public List<PackageInfo> getAllApps() {
        // Sorts the list returned by getInstalledPackages in place and hands back that same list
        // object.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        Collections.sort(packageInfoList, new AlPhabeticalComparator(packageManager));
        return packageInfoList;
    }

    /**
     *
     * @return Installed App List
     */

    public List<PackageInfo> getInstalledApps() {
        // Matching packages are copied into a new list, so an empty query result gives an empty
        // list.
        List<PackageInfo> packageInfoList = new ArrayList<>();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            // Skips exactly the packages that getSystemApps keeps, so each package falls in one of
            // the two lists and never both.
            if (isSystemPackage(packageInfos.get(i))) {
                continue;
            }

            packageInfoList.add(packageInfos.get(i));

        }
        Collections.sort(packageInfoList, new AlPhabeticalComparator( packageManager));
        return packageInfoList;
    }


    /**
     * @return returns only systems installed apps
     */
    public List<PackageInfo> getSystemApps() {
        List<PackageInfo> packageInfoList = new ArrayList<>();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (isSystemPackage(packageInfos.get(i))) {
                packageInfoList.add(packageInfos.get(i));
            }

        }
        Collections.sort(packageInfoList, new AlPhabeticalComparator(packageManager));
        return packageInfoList;
    }


    /**
     * Tests bit FLAG_SYSTEM (0x1) of the application flags; for example, flags 0x81 have that bit
     * set and count as system, while 0x80 does not.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Orders by label with String.compareTo, which is case-sensitive: "Zoom" sorts before "alarm"
     * because 'Z' (90) comes before 'a' (97).
     */
    public static class AlPhabeticalComparator implements Comparator<PackageInfo> {
        private PackageManager packageManager;

        public AlPhabeticalComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(PackageInfo packageInfo1, PackageInfo packageInfo2) {

            // Labels are loaded again on every comparison rather than cached, so a sort calls
            // loadLabel twice per compare.
            CharSequence str1 = packageInfo1.applicationInfo.loadLabel(packageManager);
            CharSequence str2 = packageInfo2.applicationInfo.loadLabel(packageManager);

            // Null labels sort first, and two nulls compare equal, which keeps the ordering
            // consistent.
            if (str1 == null && str2 == null) {
                return 0;
            } else if (str1 == null) {
                return -1;
            } else if (str2 == null) {
                return 1;
            } else {
                return str1.toString().compareTo(str2.toString());
            }
        }
    }
}
