/*
 * Checks the main screen: the tab titles, the all-apps list sorted by label, row text, the split
 * between user and system apps, leaving the screen while loads are pending, and font loading.
 * setUp installs Zulu, a launchable user app with a 524288-byte APK, and Bravo, a system app with
 * a 3145728-byte APK. It then starts MainActivity with background work held and settles it.
 */
package com.syrolor.apkdriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;

import com.syrolor.apkdriller.Helpers.Fonts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Package names run against the labels, so only sorting by label gives Bravo before Zulu.
        Device.install("Zulu", "com.example.a", false, 524288, true);
        Device.install("Bravo", "com.example.z", true, 3145728, false);
        activity = Device.start(MainActivity.class, null);
    }

    @Test
    public void startShowsTheThreeTabs() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All Apps", tabs.getTabAt(0).getText());
        assertEquals("My Apps", tabs.getTabAt(1).getText());
        assertEquals("System Apps", tabs.getTabAt(2).getText());
    }

    @Test
    public void allAppsListsEveryPackageSortedByLabel() {
        assertEquals(Arrays.asList(
                "APK Driller",
                "Bravo",
                "Zulu"), Device.names(Device.tab(activity, 0)));
        // 3145728 bytes is 3 times 1048576, shown as "3.00 MB"; 524288 is half of 1048576, shown
        // as "0.500 MB". subList(1, 3) skips the first row, the app under test, whose APK
        // Device.install did not write.
        assertEquals(Arrays.asList(
                "Bravo | com.example.z | Size : 3.00 MB | Version : 1.0",
                "Zulu | com.example.a | Size : 0.500 MB | Version : 1.0"),
                Device.rows(Device.tab(activity, 0)).subList(1, 3));
    }

    @Test
    public void myAppsAndSystemAppsSplitTheList() {
        assertEquals(Arrays.asList("APK Driller", "Zulu"), Device.names(Device.tab(activity, 1)));
        assertEquals(Arrays.asList("Bravo"), Device.names(Device.tab(activity, 2)));
    }

    @Test
    public void leavingBeforeTheListsLoadEndsQuietly() {
        // Holding keeps the loads started during setup queued until the activity is destroyed.
        // settle then runs them, and the test passes only if nothing throws.
        Device.hold();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Device.settle(); // the loads end after the fragments have left the activity
    }

    @Test
    public void fontsLoadFromAssets() {
        // Each getter must return a typeface loaded from the activity's assets.
        Fonts fonts = new Fonts(activity);
        assertNotNull(fonts.robotoCondensedRegular());
        assertNotNull(fonts.montserrat_semi_bold());
        assertNotNull(fonts.oswald_medium());
        assertNotNull(fonts.montserrat_medium());
    }
}
