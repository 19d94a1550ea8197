/*
 * Robolectric test of the entry path: the splash screen starts the hotel list, the list shows the
 * built-in hotels, and tapping a row opens the home screen. The tap also stores the chosen hotel's
 * key and image name in preferences.
 */
package com.jalvotra.hotel;

import static com.jalvotra.hotel.AppTestSupport.launch;
import static com.jalvotra.hotel.AppTestSupport.nextStarted;
import static com.jalvotra.hotel.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the built-in hotel list and a tap picks a hotel. */
@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    @Test
    public void launcherListsHotelsAndTapOpensHomeWithChosenHotel() {
        // The launcher only forwards, so the test reads the Intent it started and launches
        // ListHotelActivity with it.
        launch(SplashActivity.class);
        Intent list = nextStarted();
        assertEquals(ListHotelActivity.class.getName(), list.getComponent().getClassName());

        ListHotelActivity activity = launch(ListHotelActivity.class, list);
        ListView hotels = activity.findViewById(R.id.listviewhotel);
        assertEquals(3, hotels.getAdapter().getCount());
        // Row 1, the second hotel, is built straight from the adapter, with no recycled view.
        android.view.View row = hotels.getAdapter().getView(1, null, hotels);
        assertEquals("Hotel Malioboro Yogyakarta", ((TextView) row.findViewById(R.id.namehotel)).getText().toString());

        // The tap goes to the relhotel view inside the row, not through the list's item click, so
        // the row's own click handler does the choosing.
        row.findViewById(R.id.relhotel).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("HTLJOG02", prefs().getString("keyid", ""));
        assertEquals("hotel_yogya", prefs().getString("hotelimage", ""));
    }
}
