/*
 * Checks that package added and removed broadcasts keep MainActivity's tabs current. setUp
 * installs a user app, Maps, and a system app, Clock, then starts the activity with background
 * loads held. The helpers installed and removed change the shadow package manager first and
 * broadcast only afterwards, so a reload triggered by the receiver sees the new state. Every
 * expected list includes "APK Driller", the app under test.
 */
package com.syrolor.apkdriller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.syrolor.apkdriller.Receivers.AppActionReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Package events, as the system broadcasts them, keep the open tabs current. */
@RunWith(RobolectricTestRunner.class)
public class AppActionReceiverTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.install("Maps", "com.example.maps", false, 1024, false);
        Device.install("Clock", "com.example.clock", true, 1024, false);
        activity = Device.start(MainActivity.class, null);
    }

    /**
     * The install must come before the broadcast; in the other order the reload would not find the
     * package.
     */
    private void installed(String label, String pkg) throws Exception {
        Device.install(label, pkg, false, 1024, false);
        Device.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private void removed(String pkg) throws Exception {
        shadowOf(activity.getPackageManager()).removePackage(pkg);
        Device.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void anInstallAddsItsRowOnce() throws Exception {
        installed("Notes", "com.example.notes");
        // Notes sorts after Maps by label. Clock appears in tab 0 but not in tab 1, because it was
        // installed as a system app.
        assertEquals(Arrays.asList("APK Driller", "Clock", "Maps", "Notes"), Device.names(Device.tab(activity, 0)));
        assertEquals(Arrays.asList("APK Driller", "Maps", "Notes"), Device.names(Device.tab(activity, 1)));
    }

    @Test
    public void twoInstallsBeforeTheReloadsEndListEachAppOnce() throws Exception {
        // Selecting the middle tab makes the pager create the fragments on both sides, so tabs 0,
        // 1 and 2 all exist and all receive the broadcasts.
        Device.tab(activity, 1); // all three tabs are open
        Device.install("Notes", "com.example.notes", false, 1024, false);
        Device.install("Books", "com.example.books", false, 1024, false);
        // onReceive is called twice with no settle in between, so both reloads wait together in
        // the paused executor and overlap; the test then checks that neither install is listed
        // twice.
        new AppActionReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        new AppActionReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.books")));
        Device.settle();
        List<List<String>> tabs = new ArrayList<>();
        // Fragments are read back from the manager and are expected in tab order: all apps, user
        // apps, then system apps.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            tabs.add(Device.names(tab.getView().findViewById(R.id.recyclerView)));
        }
        assertEquals(Arrays.asList(
                Arrays.asList("APK Driller", "Books", "Clock", "Maps", "Notes"),
                Arrays.asList("APK Driller", "Books", "Maps", "Notes"),
                Arrays.asList("Clock")), tabs);
    }

    @Test
    public void anUninstallDropsItsRow() throws Exception {
        removed("com.example.maps");
        assertEquals(Arrays.asList("APK Driller", "Clock"), Device.names(Device.tab(activity, 0)));
        // With Maps removed, only the app under test is left among the user apps.
        assertEquals(Arrays.asList("APK Driller"), Device.names(Device.tab(activity, 1)));
    }

    @Test
    public void anUninstallAfterAnInstallDropsOnlyTheRemovedApp() throws Exception {
        // An install is followed by a removal to prove that dropping Maps does not also drop the
        // newly added Notes.
        installed("Notes", "com.example.notes");
        removed("com.example.maps");
        assertEquals(Arrays.asList("APK Driller", "Clock", "Notes"), Device.names(Device.tab(activity, 0)));
    }
}
