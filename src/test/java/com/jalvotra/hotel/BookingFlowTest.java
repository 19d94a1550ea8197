/*
 * Drives the booking screens end to end under Robolectric, against the service whose URLs
 * chooseHotel stores. Assertions about prices, stock and codes therefore depend on that service's
 * data for the chosen hotel. Screens hand state to each other through shared preferences, so each
 * test commits its settings and a fresh stay before launching anything. Tests then launch each
 * intent the previous screen started, just as Android would, and check what the payment screens
 * store or post. PostRecordingWebView stands in for WebView so the card payment's post can be
 * inspected.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.util.LazyAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/** Rooms list, guest data, confirmation with codes, and the three payment screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingFlowTest.PostRecordingWebView.class)
public class BookingFlowTest {
    /** The next stay's week: it starts at random and each stay takes its own, so a run's bookings never share a night. */
    private static int week = new Random().nextInt(130);

    /** Stores a stay of the given nights on a Monday within the vouchers' validity. */
    static String[] stay(int nights) {
        Calendar day = Calendar.getInstance();
        // Each call lands 30 days plus 7 days per earlier call ahead. With week at 4, the first
        // call gives 58 days and the next gives 65.
        day.add(Calendar.DATE, 30 + 7 * week++);
        // Moves to the Monday of that week, which keeps the short stays used here on weekdays, as
        // the weekday price assertions expect.
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String checkin = format.format(day.getTime());
        day.add(Calendar.DATE, nights);
        String checkout = format.format(day.getTime());
        // Screens read the dates from preferences, so they are stored here as well as returned.
        prefs().edit().putString("tgldatang", checkin).putString("tglpergi", checkout).commit();
        return new String[]{checkin, checkout};
    }

    private static ListView roomsList(String keyid, String[] dates, String persons) {
        // The list screen reads hotel, party size and voucher state from preferences, and the
        // dates from the intent extras.
        chooseHotel(keyid).putString("jmlperson", persons).putString("voucher", "false").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CekRoomActivity.class)
                .putExtra("VAR_TGLDATANG", dates[0]).putExtra("VAR_TGLPERGI", dates[1]).putExtra("VAR_PERSON", persons);
        final ListView list = launch(CekRoomActivity.class, intent).findViewById(R.id.list);
        // Rows appear only after the background request answers, so the test polls until the list
        // has children.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void roomsListShowsAvailableRoomsDetailAndOrderButton() {
        ListView list = roomsList(BANDUNG, stay(2), "3");
        // The test expects two room types for these dates: the first is discounted, so its former
        // price shows, and the second is not.
        assertEquals(2, list.getAdapter().getCount());
        View deluxe = list.getChildAt(0);
        assertEquals("Deluxe", ((TextView) deluxe.findViewById(R.id.nama_jenis)).getText().toString());
        assertEquals("-10%", ((TextView) deluxe.findViewById(R.id.diskon)).getText().toString());
        assertEquals(View.VISIBLE, deluxe.findViewById(R.id.hargabefore).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.hargabefore).getVisibility());
        // 3 guests in rooms for 2 need at least 2 rooms, up to the 5 in stock.
        Spinner rooms = deluxe.findViewById(R.id.spinnerJmlKamar);
        // Counts 2 to 5 give four entries, with the minimum first.
        assertEquals(4, rooms.getAdapter().getCount());
        assertEquals("2", rooms.getAdapter().getItem(0));

        // Tapping the image starts the detail screen; that intent is launched to read the
        // description it shows.
        deluxe.findViewById(R.id.list_image).performClick();
        Intent detail = nextStarted();
        DetailKamarActivity detailScreen = launch(DetailKamarActivity.class, detail);
        assertEquals("Queen bed, city view, 28 m2", ((TextView) detailScreen.findViewById(R.id.detaildeskripsi)).getText().toString());

        // Index 1 of the counts 2 to 5 is 3 rooms. Idling delivers the selection callback before
        // the order button reads the spinner.
        rooms.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        deluxe.findViewById(R.id.btnpesan).performClick();
        Intent order = nextStarted();
        assertEquals(DataPemesanActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("DLX", order.getStringExtra("VAR_KODE_JENIS"));
        assertEquals("3", order.getStringExtra("VAR_JML_ROOM"));

        // A room type whose stock can't hold the party offers no count, and its order button is off.
        HashMap<String, String> row = new HashMap<String, String>();
        // 3 guests at capacity 2 need 2 rooms, but stock is 1.
        String[] fields = {"hargabefore", "500000", "hargaafter", "500000", "stok", "1", "kapasitas", "2", "jmlperson", "3", "gbr_utama", ""};
        for (int i = 0; i < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        // Built directly with LazyAdapter, so this case needs no such room from the service. A
        // null convertView makes getView inflate a fresh row.
        View full = new LazyAdapter((Activity) list.getContext(), new ArrayList<HashMap<String, String>>(Collections.singletonList(row))).getView(0, null, list);
        assertFalse(full.findViewById(R.id.btnpesan).isEnabled());
    }

    private static Intent deluxeOrder(String rooms) {
        return new Intent(RuntimeEnvironment.getApplication(), DataPemesanActivity.class)
                .putExtra("VAR_KODE_JENIS", "DLX").putExtra("VAR_NAMA_JENIS", "Deluxe").putExtra("VAR_JML_ROOM", rooms);
    }

    static KonfirmasiActivity confirm(String rooms, int method) {
        return confirm(deluxeOrder(rooms), method);
    }

    /** Fills the guest form the order opens, continues, and opens the confirmation it leads to. */
    private static KonfirmasiActivity confirm(Intent order, int method) {
        // The form reads hotel and dates from preferences, so callers commit them first. The
        // payment method comes from the spinner index: 0, 1 and 2 lead to the virtual account,
        // transfer and card screens respectively.
        DataPemesanActivity form = launch(DataPemesanActivity.class, order);
        ((EditText) form.findViewById(R.id.pemnama)).setText("Dewi Lestari");
        ((EditText) form.findViewById(R.id.pememail)).setText("dewi@example.com");
        ((EditText) form.findViewById(R.id.pemnotelp)).setText("081234567890");
        ((Spinner) form.findViewById(R.id.pemmetode)).setSelection(method);
        form.findViewById(R.id.btnlanjut).performClick();
        final Intent[] next = new Intent[1];
        // The next screen starts only after the form's request returns, so the loop polls for it;
        // the one-element array lets the lambda keep the intent it found.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(KonfirmasiActivity.class.getName(), next[0].getComponent().getClassName());
        return launch(KonfirmasiActivity.class, next[0]);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestFormStoresTheBookingWithEachNightsPrice() throws Exception {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        String[] dates = stay(3);
        KonfirmasiActivity confirmation = confirm("2", 0);
        // listharga holds one entry per night, starting at check-in, each with its price after
        // discount.
        JSONArray nights = new JSONObject(prefs().getString("listharga", "")).getJSONArray("list");
        assertEquals(3, nights.length());
        assertEquals(dates[0], nights.getJSONObject(0).getString("tglcek"));
        assertEquals("450000", nights.getJSONObject(0).getString("after"));
        assertEquals("Dewi Lestari", prefs().getString("namapemesan", ""));
        // Spinner index 0 is stored under this label.
        assertEquals("Bank Transfer (BNI)", prefs().getString("metodebayar", ""));
        // 3 weekday nights at 450,000 for 2 rooms.
        assertEquals("Rp. 2,700,000", text(confirmation, R.id.totalbayar));
    }

    @Test
    public void guestFormRefusesMissingOrMalformedFields() {
        chooseHotel(BANDUNG).commit();
        DataPemesanActivity form = launch(DataPemesanActivity.class, deluxeOrder("1"));
        ((EditText) form.findViewById(R.id.pemnama)).setText("Dewi");
        ((EditText) form.findViewById(R.id.pememail)).setText("dewi-at-example");
        // The name passes, while the malformed e-mail and the empty phone, which is required, both
        // get errors, so nothing starts.
        form.findViewById(R.id.btnlanjut).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.pememail)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.pemnotelp)).getError());
        assertNull(((EditText) form.findViewById(R.id.pemnama)).getError());
        assertNull(nextStarted());
    }

    /** Enters a code on the confirmation and opens the screen it restarts into. */
    static KonfirmasiActivity applyCode(KonfirmasiActivity confirmation, String code) {
        ((EditText) confirmation.findViewById(R.id.txtkodevoucher)).setText(code);
        // Apply has no id, so it is found by its text. A valid code restarts the confirmation,
        // which is then launched from that intent.
        clickText(confirmation, "Apply");
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return launch(KonfirmasiActivity.class, next[0]);
    }

    @Test
    public void confirmationAppliesAndRemovesCodesAndPaysByChosenMethod() {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        stay(1);
        KonfirmasiActivity confirmation = confirm("1", 0);
        // 1 weekday night at 450,000 for 1 room.
        assertEquals("Rp. 450,000", text(confirmation, R.id.totalbayar));

        // Fixed voucher: 50,000 off.
        confirmation = applyCode(confirmation, "HEMAT50");
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.divtampilkode).getVisibility());
        assertEquals("Rp. 400,000", text(confirmation, R.id.totalbayar));
        // The discounted total is also stored for the payment screens to send.
        assertEquals("400000", prefs().getString("grandtotal", ""));

        // Removing the code restarts the screen as well, with the full price back.
        clickText(confirmation, "Remove");
        confirmation = launch(KonfirmasiActivity.class, nextStarted());
        assertEquals("Rp. 450,000", text(confirmation, R.id.totalbayar));

        // Referral: 15 percent off.
        confirmation = applyCode(confirmation, "teman15");
        // 15 percent of 450,000 is 67,500, leaving 382,500.
        assertEquals("Rp. 67,500", text(confirmation, R.id.labelnomdiskon));
        assertEquals("Rp. 382,500", text(confirmation, R.id.totalbayar));

        confirmation.findViewById(R.id.btnbayar).performClick();
        // Payment is refused until the policy box is checked, so this click starts no screen.
        assertEquals("Click the approval of the cancellation policy to proceed.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        confirmation.findViewById(R.id.checkSetuju).performClick();
        confirmation.findViewById(R.id.btnbayar).performClick();
        assertEquals(BniVaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void codesThatAreEmptyUnknownOrExpiredAreRefused() {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        stay(1);
        KonfirmasiActivity confirmation = confirm("1", 0);
        // An empty code is refused on the device with a toast, without waiting for any request.
        clickText(confirmation, "Apply");
        assertEquals("Voucher Code not available", ShadowToast.getTextOfLatestToast());

        ((EditText) confirmation.findViewById(R.id.txtkodevoucher)).setText("LAMA2020");
        clickText(confirmation, "Apply");
        // An unknown or expired code comes back from the service as an alert, and voucher stays
        // false in preferences.
        assertEquals("Wrong Voucher Code or It's Expired", awaitMessage());
        assertEquals("false", prefs().getString("voucher", ""));
    }

    @Test
    public void methodLabelChoosesThePaymentScreen() {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        stay(1);
        // Indexed by the method spinner position passed to confirm.
        String[] screens = {BniVaActivity.class.getName(), BankTransferActivity.class.getName(), PembayaranCcActivity.class.getName()};
        for (int method = 0; method < 3; method++) {
            // Each pass fills the form again for the same stay.
            KonfirmasiActivity confirmation = confirm("1", method);
            confirmation.findViewById(R.id.checkSetuju).performClick();
            confirmation.findViewById(R.id.btnbayar).performClick();
            assertEquals(screens[method], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void voucherFieldsGoWithTheOrderOnlyWhileApplied() throws Exception {
        prefs().edit().putString("voucher", "true").putString("jenisvoucher", "voucher")
                .putString("kodevoucher", "HEMAT50").commit();
        // wrapdata builds the order JSON from preferences alone, so no screen is needed. The code
        // fields go in only while voucher is true.
        JSONObject order = new JSONObject(BniVaActivity.wrapdata(prefs(), "bniva"));
        assertEquals("HEMAT50", order.getString("kodevoucher"));
        prefs().edit().putString("voucher", "false").commit();
        order = new JSONObject(BniVaActivity.wrapdata(prefs(), "bniva"));
        assertEquals("false", order.getString("voucher"));
        assertFalse(order.has("kodevoucher"));
    }

    private static JSONArray history() throws Exception {
        // A JSON array of booking codes that each successful payment screen appends to; a missing
        // key counts as empty.
        return new JSONArray(prefs().getString("booking_history", "[]"));
    }

    @Test
    public void bniVirtualAccountRecordsTheBooking() throws Exception {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        stay(2);
        confirm("1", 0);
        // Counting before the payment screen lets the test check for exactly one new entry.
        int before = history().length();
        final BniVaActivity va = launch(BniVaActivity.class);
        waitUntil(() -> ((TextView) va.findViewById(R.id.bnkvacode)).length() > 0);
        assertTrue(text(va, R.id.bnkvacode).startsWith("8009"));
        assertEquals(View.VISIBLE, va.findViewById(R.id.layoutbanktransfer).getVisibility());
        // The new entry is the booking code the screen shows.
        assertEquals(before + 1, history().length());
        assertEquals(text(va, R.id.invkodebooking), history().getString(before));
    }

    @Test
    public void bankTransferRecordsTheBookingAndRefusesRoomsNoLongerFree() throws Exception {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        stay(1);
        confirm("2", 1);
        int before = history().length();
        final BankTransferActivity transfer = launch(BankTransferActivity.class);
        waitUntil(() -> ((TextView) transfer.findViewById(R.id.trfkodebooking)).length() > 0);
        assertTrue(text(transfer, R.id.trfrekening).startsWith("Bank Mandiri"));
        assertEquals(text(transfer, R.id.trfkodebooking), history().getString(before));

        // 2 of the 5 Deluxe rooms are taken: an order for 4 more is refused.
        prefs().edit().putString("jml_room", "4").commit();
        launch(BankTransferActivity.class);
        assertEquals("Sorry, the rooms are no longer available for those dates", awaitMessage());
        // A refused booking leaves the history unchanged.
        assertEquals(before + 1, history().length());
    }

    /** Robolectric's WebView loads nothing; this one keeps what was posted to it. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null if the screen never calls postUrl.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void creditCardPostsTheOrderToThePaymentGateway() throws Exception {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        String[] dates = stay(1);
        confirm("1", 2);
        PembayaranCcActivity card = launch(PembayaranCcActivity.class);
        // Shadow.extract gives this WebView's shadow, which holds what the card screen posted
        // while starting.
        PostRecordingWebView web = Shadow.extract(card.findViewById(R.id.webviewpayment));
        assertEquals("https://pay.hotelapp.example/bookingengine/paymentprocess/", web.postedUrl);
        // Decoded so the JSON can be matched as text. The test expects each slash of the date to
        // appear escaped as \/ inside the JSON.
        String form = URLDecoder.decode(web.postedData, "UTF-8");
        assertTrue(form.startsWith("keyid=" + BANDUNG + "&dataorder={"));
        assertTrue(form.contains("\"metode_bayar\":\"creditcard\""));
        assertTrue(form.contains("\"tgl_checkin\":\"" + dates[0].replace("/", "\\/") + "\""));
        // The check also fixes the field order: keyid first, then dataorder, then mode_transaksi.
        assertTrue(form.endsWith("&mode_transaksi=development"));
    }

    @Test
    public void fullyBookedWhenNoRoomIsLeftOrNoneHoldsTheParty() {
        chooseHotel("HTLBAL03").putString("voucher", "false").commit();
        String[] dates = stay(1);
        // Orders the first listed room for this stay and pays by virtual account; the test then
        // expects the same dates to find nothing left.
        roomsList("HTLBAL03", dates, "2").getChildAt(0).findViewById(R.id.btnpesan).performClick();
        confirm(nextStarted(), 0);
        final BniVaActivity va = launch(BniVaActivity.class);
        waitUntil(() -> ((TextView) va.findViewById(R.id.bnkvacode)).length() > 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CekRoomActivity.class)
                .putExtra("VAR_TGLDATANG", dates[0]).putExtra("VAR_TGLPERGI", dates[1]).putExtra("VAR_PERSON", "2");
        launch(CekRoomActivity.class, intent);
        assertEquals("Fully Booked", awaitMessage());

        // 11 guests need 6 Deluxe rooms of 5 or 3 Family Suites of 2, so no room type is listed.
        ShadowDialog.getLatestDialog().dismiss();
        // With the earlier alert dismissed, awaitMessage below waits for a new alert instead of
        // returning the old text. Only the hotel changes: the same intent and dates are reused
        // with 11 guests.
        chooseHotel(BANDUNG).commit();
        launch(CekRoomActivity.class, intent.putExtra("VAR_PERSON", "11"));
        assertEquals("Fully Booked", awaitMessage());
    }
}
