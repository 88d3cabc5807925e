/*
 * Exercises each item of the options sheet for a row in the All Apps tab. setUp installs Zeta, a
 * launchable user app with a 524288-byte APK, and Alpha, a non-launchable system app, so that the
 * flag-dependent items differ between them. Device.openSheet taps a row's more_options icon and
 * reads the texts of the latest dialog, and tapItem clicks one of them by title. Started
 * activities are read from the ShadowActivity queue and toasts from ShadowToast. Shown ads are
 * counted as log lines tagged InterstitialAd.
 */
package com.syrolor.apkdriller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Each item of a row's options sheet, tapped in MainActivity's All Apps tab. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSheetTest {

    /**
     * The store page for Zeta's package, used by the share and view tests.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.zeta";

    private MainActivity activity;
    private ShadowActivity shadowActivity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Device.install("Zeta", "com.example.zeta", false, 524288, true);
        Device.install("Alpha", "com.example.alpha", true, 1024, false);
        activity = Device.start(MainActivity.class, null);
        shadowActivity = shadowOf(activity);
        list = Device.tab(activity, 0);
    }

    /**
     * Counts every log entry under that tag, so the count includes all earlier taps in the same
     * test.
     */
    private int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void itemsDependOnSystemFlagAndLaunchIntent() {
        // Zeta, a user app, also gets Uninstall and both store items. The two date items show the
        // install and update times that Device.install sets.
        assertEquals(Arrays.asList("Run App", "Share App", "Save to Phone", "Uninstall", "Share Play Store url",
                "Installed : 14/07/2017", "Last Updated : 13/09/2020", "More Info", "Show on Google Play"),
                Device.openSheet(list, "Zeta"));
        Device.tapItem("More Info");
        // Alpha, a system app, loses Uninstall and both store items but still lists Run App, even
        // though it has no launcher activity.
        assertEquals(Arrays.asList("Run App", "Share App", "Save to Phone",
                "Installed : 14/07/2017", "Last Updated : 13/09/2020", "More Info"),
                Device.openSheet(list, "Alpha"));
    }

    @Test
    public void runAppStartsTheLaunchIntentOrToasts() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Run App");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.example.zeta", started.getComponent().getPackageName());

        Device.openSheet(list, "Alpha");
        Device.tapItem("Run App");
        // Alpha has no launch intent, so nothing is started and a toast is shown instead.
        assertNull(shadowActivity.getNextStartedActivity());
        assertEquals("Sorry, you can't open this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppAsksForStorageThenSendsTheCopy() throws Exception {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Share App");
        // Without the storage permission, Share App only requests it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission screen off the queue, so the null that follows shows that no share
        // was started.
        shadowActivity.getNextStartedActivity(); // the system's permission screen
        assertNull(shadowActivity.getNextStartedActivity());

        // Once the permission is granted, the same tap goes on to copy and send the APK.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.openSheet(list, "Zeta");
        Device.tapItem("Share App");
        Intent sent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is served through the app's file provider authority and is named after
        // the label plus ".apk".
        assertEquals(activity.getString(R.string.file_provider_authority), stream.getAuthority());
        assertEquals("Zeta.apk", stream.getLastPathSegment());
        assertEquals("application/vnd.android.package-archive", sent.getType());
    }

    @Test
    public void aCopyThatFailsIsReportedAndNotShared() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app was updated after the list loaded, so the APK at the listed path is gone.
        new File(activity.getCacheDir(), "com.example.zeta.apk").delete();
        Device.openSheet(list, "Zeta");
        Device.tapItem("Save to Phone");
        assertEquals("Failed to save app to phone. Storage might be an issue", ShadowToast.getTextOfLatestToast());
        ArrayList<View> found = new ArrayList<>();
        // The success message is looked up under the coordinator view and must be absent.
        activity.findViewById(R.id.coordinator)
                .findViewsWithText(found, "Zeta was saved to storage :)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size());
        Device.openSheet(list, "Zeta");
        Device.tapItem("Share App");
        // After a failed copy, Share App starts nothing.
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void saveToPhoneCopiesTheApkAndSaysSo() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.openSheet(list, "Zeta");
        Device.tapItem("Save to Phone");
        // The copy goes under external storage in "APK Driller", named after the label, and must
        // hold the same 524288 zero bytes that Device.install wrote.
        File copy = new File(Environment.getExternalStorageDirectory(), "APK Driller/Zeta.apk");
        assertArrayEquals(new byte[524288], Files.readAllBytes(copy.toPath()));
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.coordinator)
                .findViewsWithText(found, "Zeta was saved to storage :)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(1, adsShown());
    }

    @Test
    public void uninstallAsksTheSystemToDeleteThePackage() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Uninstall");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // The delete request names the package through a package: URI.
        assertEquals(Uri.parse("package:com.example.zeta"), started.getData());
        assertEquals(1, adsShown());
    }

    @Test
    public void sharePlayStoreUrlOffersAChooser() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Share Play Store url");
        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the text intent in EXTRA_INTENT, and that intent holds the store
        // link.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_URL, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dateItemsShowAnAd() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Installed : 14/07/2017");
        Device.openSheet(list, "Zeta");
        Device.tapItem("Last Updated : 13/09/2020");
        // Each date item shows one ad and starts nothing.
        assertEquals(2, adsShown());
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void moreInfoOpensTheAppDetails() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("More Info");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:com.example.zeta"), started.getData());
    }

    @Test
    public void showOnGooglePlayViewsTheStorePage() {
        Device.openSheet(list, "Zeta");
        Device.tapItem("Show on Google Play");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(STORE_URL), started.getData());
        // Checks only that at least one ad was shown.
        assertTrue(adsShown() > 0);
    }
}
