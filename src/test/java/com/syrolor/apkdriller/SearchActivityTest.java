/*
 * Drives search from the main screen: clicks the search menu item, starts SearchActivity with the
 * Intent that MainActivity sent, types into the field and checks the listed names. It then uses a
 * row's options sheet on the search screen.
 */
package com.syrolor.apkdriller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typingNarrowsTheListToMatchingNames() throws Exception {
        Device.install("Zeta Notes", "com.example.notes", false, 1024, false);
        Device.install("Maps", "com.example.maps", true, 1024, false);
        MainActivity main = Device.start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Device.start holds background work again and starts the activity with the captured
        // intent.
        SearchActivity search = Device.start(SearchActivity.class, opened);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        EditText field = search.findViewById(R.id.search_field);

        // "NOTE" in upper case still matches "Zeta Notes", because both are lower-cased before
        // comparing; Maps does not match.
        field.setText("NOTE");
        Device.settle();
        assertEquals(Arrays.asList("Zeta Notes"), Device.names(list));

        // Emptying the field brings back all three apps, the system app Maps included.
        field.setText("");
        Device.settle();
        assertEquals(Arrays.asList("APK Driller", "Maps", "Zeta Notes"), Device.names(list));

        // The rows' sheet works here too, its ad shown through SearchActivity.
        Device.openSheet(list, "Zeta Notes");
        Device.tapItem("Uninstall");
        assertEquals(Intent.ACTION_DELETE, shadowOf(search).getNextStartedActivity().getAction());
        // Exactly one log line under the InterstitialAd tag, from the Uninstall tap.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
