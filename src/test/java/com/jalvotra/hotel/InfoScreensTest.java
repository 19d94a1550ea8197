/*
 * Robolectric tests of the secondary screens: booking history and its detail, the gallery grid and
 * slides, the hotel profile, the promo list and the rooms list. A small local HttpServer stands in
 * for the booking-status answer, so the status labels can be checked. Rows are read and tapped
 * through adapter-built views using the two helpers at the top. BookingFlowTest's helpers create a
 * real booking first when the history must contain one. The last test walks the home drawer and
 * buttons to each screen.
 */
package com.jalvotra.hotel;

import static com.jalvotra.hotel.AppTestSupport.BANDUNG;
import static com.jalvotra.hotel.AppTestSupport.awaitMessage;
import static com.jalvotra.hotel.AppTestSupport.chooseHotel;
import static com.jalvotra.hotel.AppTestSupport.launch;
import static com.jalvotra.hotel.AppTestSupport.nextStarted;
import static com.jalvotra.hotel.AppTestSupport.prefs;
import static com.jalvotra.hotel.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Booking history and detail, gallery, hotel profile, promos and rooms. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Builds a fresh row view for the position with a null convertView and returns the text of the
     * child with the given id. Any TextView id in the row layout works, whether for a ListView or
     * a GridView.
     */
    private static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Goes through the AdapterView's item click listener with id equal to position, unlike a click
     * on a view inside the row.
     */
    private static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The history adapter is set only after the screen's data arrives, so callers receive the list
     * once it has one.
     */
    private static ListView history() {
        final ListView list = launch(HistoryPemesananActivity.class).findViewById(R.id.listHistory);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void historyListsBookingsMadeInTheAppAndOpensTheirDetail() {
        // The voucher is off and booking_history is stored empty, so the only booking the history
        // can show is the one this test makes.
        chooseHotel(BANDUNG).putString("voucher", "false").putString("booking_history", "").commit();
        // Uses BookingFlowTest's steps to book a two-night stay and confirm it.
        BookingFlowTest.stay(2);
        BookingFlowTest.confirm("1", 0);
        // The booking code is read from the BniVaActivity screen after the confirmation, so the
        // history row can be matched against it.
        final BniVaActivity va = launch(BniVaActivity.class);
        waitUntil(() -> ((TextView) va.findViewById(R.id.invkodebooking)).length() > 0);
        String code = ((TextView) va.findViewById(R.id.invkodebooking)).getText().toString();

        ListView list = history();
        assertEquals(code, rowText(list, 0, R.id.hiskodebooking));
        assertEquals("Waiting for Payment", rowText(list, 0, R.id.hisstatusbooking));
        tapRow(list, 0);
        Intent detail = nextStarted();
        assertEquals(code, detail.getStringExtra("kodebooking"));

        // The detail text is filled later, so the test waits for its "Booking Code" start. The
        // 900,000 total for two nights fits the 405,000 that MemberTest expects for one night
        // after a 10 percent discount, which is 450,000 a night.
        final TextView shown = launch(DetailPemesananActivity.class, detail).findViewById(R.id.txtdetailbooking);
        waitUntil(() -> shown.getText().toString().startsWith("Booking Code"));
        assertTrue(shown.getText().toString().contains("Status: Waiting for Payment"));
        assertTrue(shown.getText().toString().contains("Room: Deluxe, 1 Room(s)"));
        assertTrue(shown.getText().toString().contains("Total: Rp. 900,000"));
    }

    /** Serves one fixed booking-status answer, to check how the app labels each status. */
    private static HttpServer statusServer(final String answer) throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through
        // getAddress().getPort(). A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count of the UTF-8 body, and closing the
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void statusLabelsNewestFirstAndOnlyOpenStatusesOpenTheDetail() throws Exception {
        // The three bookings arrive in order B1, B2, B3. The list must show them reversed, so row
        // 0 is B3. Each raw status maps to one English label, and their capitalisation differs.
        HttpServer server = statusServer("{\"status\":\"success\",\"msg\":["
                + "{\"kode_booking\":\"B1\",\"status_booking\":\"sudah dibayar\",\"tgl_booking\":\"t1\"},"
                + "{\"kode_booking\":\"B2\",\"status_booking\":\"Belum Dibayar\",\"tgl_booking\":\"t2\"},"
                + "{\"kode_booking\":\"B3\",\"status_booking\":\"dibatalkan\",\"tgl_booking\":\"t3\"}]}");
        try {
            chooseHotel(BANDUNG).putString("url_service", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            ListView list = history();
            assertEquals("B3", rowText(list, 0, R.id.hiskodebooking));
            assertEquals("Cancel", rowText(list, 0, R.id.hisstatusbooking));
            assertEquals("Waiting for Payment", rowText(list, 1, R.id.hisstatusbooking));
            assertEquals("Payment Complete", rowText(list, 2, R.id.hisstatusbooking));

            // The cancelled row shows "No Action" and starts nothing. The paid row at position 2
            // opens the detail, with its label in the status extra.
            tapRow(list, 0);
            assertEquals("No Action", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
            tapRow(list, 2);
            assertEquals("Payment Complete", nextStarted().getStringExtra("status"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void historyAndGallerySaySoOnAnEmptyAnswer() {
        // HTLBAL03 serves no bookings and no pictures, and booking_history is emptied, so both
        // screens hit their empty case.
        chooseHotel("HTLBAL03").putString("booking_history", "").commit();
        launch(HistoryPemesananActivity.class);
        assertEquals("No Data Found", awaitMessage());

        final GalleryActivity gallery = launch(GalleryActivity.class);
        final TextView progress = gallery.findViewById(R.id.txprogress);
        // The gallery reports emptiness in its progress text, not in a message, so the test polls
        // that text.
        waitUntil(() -> progress.getText().toString().equals("Data not Found"));
    }

    @Test
    public void galleryGridOpensTheSlidesAtTheTappedPicture() {
        chooseHotel(BANDUNG).commit();
        final GridView grid = launch(GalleryActivity.class).findViewById(R.id.gallerygridview);
        waitUntil(() -> grid.getAdapter() != null);
        // The grid holds three pictures. The click goes to the image inside the row at position 1.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Pool", rowText(grid, 1, R.id.gallerytitle));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.galleryimg).performClick();

        // The slide screen receives the tapped position and opens its pager at item 1, with all
        // three pictures.
        ViewPager slides = launch(GallerySlideActivity.class, nextStarted()).findViewById(R.id.vpgallery);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(1, slides.getCurrentItem());
    }

    @Test
    public void hotelProfileShowsTheHotelsDetails() {
        chooseHotel(BANDUNG).commit();
        final ProfilHotelActivity profile = launch(ProfilHotelActivity.class);
        // The detail layout becomes visible only once the profile has loaded, so the texts are
        // read after that.
        waitUntil(() -> profile.findViewById(R.id.layoutdetailhotel).getVisibility() == View.VISIBLE);
        assertEquals("Hotel Merdeka Bandung", ((TextView) profile.findViewById(R.id.labelnamahotel)).getText().toString());
        assertEquals("Jl. Asia Afrika 8\nBandung 40111", ((TextView) profile.findViewById(R.id.labelalamat)).getText().toString());
        assertEquals("Husein Sastranegara airport 5 km", ((TextView) profile.findViewById(R.id.txbandara)).getText().toString());
    }

    @Test
    public void promoListShowsTheHotelsPromosOrSaysThereAreNone() {
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").commit();
        HomeActivity home = launch(HomeActivity.class);
        // The promo list screen is opened only after the home screen has stored promolist in
        // preferences.
        waitUntil(() -> prefs().contains("promolist"));
        home.findViewById(R.id.btnpromo).performClick();
        ListView promos = launch(ListPromoActivity.class, nextStarted()).findViewById(R.id.listpromo);
        assertEquals(2, promos.getAdapter().getCount());
        assertEquals("Stay 3 pay 2", rowText(promos, 1, R.id.infotitle));

        // The second hotel has no promos: home shows txtnopromo, and the list opens with zero rows
        // and its empty notice visible.
        chooseHotel("HTLBAL03").putString("hotelimage", "hotel_bali").commit();
        final HomeActivity bali = launch(HomeActivity.class);
        waitUntil(() -> bali.findViewById(R.id.txtnopromo).getVisibility() == View.VISIBLE);
        bali.findViewById(R.id.btnpromo).performClick();
        ListPromoActivity empty = launch(ListPromoActivity.class, nextStarted());
        assertEquals(0, ((ListView) empty.findViewById(R.id.listpromo)).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtemptypromo).getVisibility());
    }

    @Test
    public void roomsListOpensTheRoomDetail() {
        chooseHotel(BANDUNG).commit();
        // RoomActivity is launched with the kategori extra set to "rooms".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("kategori", "rooms");
        final ListView rooms = launch(RoomActivity.class, intent).findViewById(R.id.listroom);
        waitUntil(() -> rooms.getAdapter() != null);
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("Family Suite", rowText(rooms, 1, R.id.infotitle));
        tapRow(rooms, 1);
        // The tapped row's description and main picture travel to the detail screen as extras.
        Intent detail = nextStarted();
        assertEquals("Two queen beds and a sofa, 45 m2", detail.getStringExtra("VAR_DESKRIPSI"));
        assertEquals("https://booking.hotelapp.example/lib/img/kamar/family.png", detail.getStringExtra("VAR_GBR_UTAMA"));
    }

    @Test
    public void homeDrawerAndButtonsReachEachScreen() {
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").commit();
        HomeActivity home = launch(HomeActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view_right);
        // The two arrays are parallel, so items[i] must open screens[i]. Each menu action is
        // performed with flags 0.
        int[] items = {R.id.nav_profil_hotel, R.id.nav_history_pemesanan, R.id.nav_gallery, R.id.nav_rooms};
        Class<?>[] screens = {ProfilHotelActivity.class, HistoryPemesananActivity.class, GalleryActivity.class, RoomActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        home.findViewById(R.id.btnmybook).performClick();
        assertEquals(HistoryPemesananActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.relativeLayouttopbutton).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
