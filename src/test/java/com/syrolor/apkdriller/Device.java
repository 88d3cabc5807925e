package com.syrolor.apkdriller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host's part in tests: packages on the Robolectric device, broadcasts, and what a list shows. */
public class Device {

    /** Installs a package whose APK file holds apkBytes bytes, launchable when asked. */
    public static void install(String label, String pkg, boolean system, int apkBytes, boolean launchable)
            throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = 1500033600000L; // 14/07/2017, noon UTC
        info.lastUpdateTime = 1600000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Delivers a broadcast the way the system does to manifest receivers: those the package
     * manager resolves for it each get onReceive. Robolectric's sendBroadcast registers manifest
     * receivers by action alone, so an intent with data such as package:x never reaches them.
     */
    public static void broadcast(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        }
        settle();
    }

    private static PausedExecutorService background;

    /**
     * Holds AsyncTasks' background work until settle() runs it, so that a test sees the order of
     * events that the code sets out, not a race.
     */
    public static void hold() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Starts an activity, with background work held, and lets it settle. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        hold();
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background loads finish and the main looper run what they post, animations included. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Selects a tab of MainActivity and returns its list. */
    public static RecyclerView tab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        settle();
        Object fragment = pager.getAdapter().instantiateItem(pager, index);
        return ((Fragment) fragment).getView().findViewById(R.id.recyclerView);
    }

    /** Each row as "name | package | size | version", in order. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.app_name) + " | " + text(row, R.id.app_package) + " | "
                    + text(row, R.id.app_size) + " | " + text(row, R.id.app_version));
        }
        return rows;
    }

    /** The app names that a list shows, in order. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_name));
        }
        return names;
    }

    /** Taps the more_options icon of the row named name and returns the sheet's item titles. */
    public static List<String> openSheet(RecyclerView list, String name) {
        list.getChildAt(names(list).indexOf(name)).findViewById(R.id.more_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (View item : sheetItems()) {
            titles.add(((TextView) item).getText().toString());
        }
        return titles;
    }

    /** Taps the item of the open sheet titled title. */
    public static void tapItem(String title) {
        for (View item : sheetItems()) {
            if (((TextView) item).getText().toString().equals(title)) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + title);
    }

    private static List<View> sheetItems() {
        List<View> items = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items);
        return items;
    }

    private static void collectTexts(View view, List<View> out) {
        if (view instanceof TextView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
