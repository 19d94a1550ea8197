/*
 * Robolectric tests of the home screen for a chosen hotel: each test stores the hotel in
 * preferences, launches HomeActivity and drives its date picker and list dialogs. They check
 * either the Intent it starts toward CekRoomActivity or the message it shows instead. pickDate is
 * static and package-visible, and MemberTest reuses it for its own date dialogs. The last test
 * points the service at a local address that is expected to refuse connections and checks the
 * profile screen's error message.
 */
package com.jalvotra.hotel;

import static com.jalvotra.hotel.AppTestSupport.BANDUNG;
import static com.jalvotra.hotel.AppTestSupport.awaitMessage;
import static com.jalvotra.hotel.AppTestSupport.chooseHotel;
import static com.jalvotra.hotel.AppTestSupport.clickText;
import static com.jalvotra.hotel.AppTestSupport.launch;
import static com.jalvotra.hotel.AppTestSupport.nextStarted;
import static com.jalvotra.hotel.AppTestSupport.prefs;
import static com.jalvotra.hotel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/** The home screen of the chosen hotel, and checking rooms for dates and guests. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The hotel and its image key go into one committed edit before launch, so both are in
     * preferences when the activity is created.
     */
    private HomeActivity openHome() {
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").commit();
        return launch(HomeActivity.class);
    }

    @Test
    public void homeShowsHotelAddressPromosAndStoresConfig() throws InterruptedException {
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").commit();
        // Threads alive before the activity exists are recorded, so the slider's timer thread can
        // later be told apart from threads that were already running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        final ViewPager promos = home.findViewById(R.id.vppromo);
        // The address and the promo adapter are not filled in at once after setup, so the test
        // polls until both are present before asserting on them.
        waitUntil(() -> ((TextView) home.findViewById(R.id.textheadmenulocation)).length() > 0 && promos.getAdapter() != null);
        assertEquals("Jl. Asia Afrika 8", ((TextView) home.findViewById(R.id.textheadmenulocation)).getText().toString());
        assertEquals(2, promos.getAdapter().getCount());
        // The condition waits for one stored config key, and then the test reads a different one,
        // diskon_member.
        waitUntil(() -> prefs().contains("kebijakan_pembatalan"));
        assertEquals("10", prefs().getString("diskon_member", ""));

        // The slider's timer ends with the screen.
        Thread slider = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        // The full pause, stop, destroy sequence is driven. The join is capped at five seconds, so
        // a timer that never ends fails the assertion instead of hanging the run.
        controller.pause().stop().destroy();
        slider.join(5000);
        assertFalse(slider.isAlive());
    }

    /**
     * Precondition: the latest dialog must be a DatePickerDialog. The method sets the day, presses
     * the positive button, then idles the main looper so work posted by the date listener has run
     * before the caller asserts.
     */
    static void pickDate(Calendar day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a row of the listviewnight list in whichever dialog is latest, passing the position as
     * the id too. Both the nights dialog and the guests dialog use this list.
     */
    private static void pickFromList(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listviewnight);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void checkInNightsAndGuestsReachTheRoomsScreen() {
        HomeActivity home = openHome();
        Calendar checkin = Calendar.getInstance();
        checkin.add(Calendar.DATE, 10);
        home.findViewById(R.id.reltglcheckin).performClick();
        pickDate(checkin);
        home.findViewById(R.id.reltglcheckout).performClick();
        // List positions are zero-based: position 2 in the nights list gives "3 Night(s)" and a
        // check-out three days after check-in, and position 3 in the guests list gives VAR_PERSON
        // "4".
        pickFromList(2);
        home.findViewById(R.id.relguest).performClick();
        pickFromList(3);
        assertEquals("3 Night(s)", ((TextView) home.findViewById(R.id.jml_malam)).getText().toString());

        clickText(home, "Check Rooms");
        Intent cekroom = nextStarted();
        // Expected dates use dd/MM/yyyy with a fixed US locale, so the digits match the extras
        // whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        assertEquals(CekRoomActivity.class.getName(), cekroom.getComponent().getClassName());
        assertEquals(format.format(checkin.getTime()), cekroom.getStringExtra("VAR_TGLDATANG"));
        checkin.add(Calendar.DATE, 3);
        assertEquals(format.format(checkin.getTime()), cekroom.getStringExtra("VAR_TGLPERGI"));
        assertEquals("4", cekroom.getStringExtra("VAR_PERSON"));
    }

    @Test
    public void checkOutBeforeCheckInAndCheckInBeforeTodayAreRefused() {
        HomeActivity home = openHome();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        home.findViewById(R.id.reltglcheckin).performClick();
        pickDate(day);
        day.add(Calendar.DATE, -2);
        // The check-out row opens the nights list (see the previous test). Here a check-out date
        // is picked from the date dialog opened with id 2 instead: today plus 5, minus 2, gives a
        // check-out two days before check-in.
        home.showDialog(2);
        pickDate(day);
        clickText(home, "Check Rooms");
        assertEquals("Tgl Check Out harus lebih besar dari Tgl Check In", awaitMessage());
        // A refused check must start no activity.
        assertNull(nextStarted());

        // The day goes from today plus 3 to two days ago, so the check-in is now before today
        // while the check-out is still later than it.
        day.add(Calendar.DATE, -5);
        home.findViewById(R.id.reltglcheckin).performClick();
        pickDate(day);
        clickText(home, "Check Rooms");
        assertEquals("Tgl Check In harus lebih besar dari Tgl Hari Ini", awaitMessage());
        assertNull(nextStarted());
    }

    @Test
    public void screenSaysItCouldNotConnectWhenTheServiceIsUnreachable() {
        // Only the service URL is overridden, pointing at a local port the test expects to refuse
        // connections, so the screen's request fails.
        chooseHotel(BANDUNG).putString("url_service", "http://127.0.0.1:9/app/api/").commit();
        launch(ProfilHotelActivity.class);
        assertTrue(awaitMessage().startsWith("Could not connect to the server"));
    }
}
