/*
 * Robolectric tests of the member features: the login button, the in-hotel-experience tabs,
 * reservation dates and adult counts, reviews, registration checks and the member profile.
 * Registration runs against the service with a fresh e-mail each time. The member code stored by
 * registering is then fed into BookingFlowTest's confirmation to check the member discount. Dates
 * are chosen through HomeTest.pickDate and asserted in dd/MM/yyyy with a US locale.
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
import static com.jalvotra.hotel.BookingFlowTest.text;
import static com.jalvotra.hotel.HomeTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/** Member login, in-hotel-experience tabs, reservation, review, register, profile. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void loginButtonClearsTheMemberAndOpensTheLoginPage() {
        // memberlogin starts as "true". The button must reset it to "false" and open a browser
        // Intent at the login page carrying the hotel's keyid.
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").putString("memberlogin", "true").commit();
        launch(HomeActivity.class).findViewById(R.id.btnlogin).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://booking.hotelapp.example/member/login?keyid=" + BANDUNG, browser.getDataString());
        assertEquals("false", prefs().getString("memberlogin", ""));
    }

    /**
     * fragment_pos is passed as a string, not an int, and selects the tab the pager starts on.
     */
    private static IHExpMenuActivity experience(String position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IHExpMenuActivity.class).putExtra("fragment_pos", position);
        return launch(IHExpMenuActivity.class, intent);
    }

    @Test
    public void experienceTabsOpenTheirScreens() {
        chooseHotel(BANDUNG).putString("hotelimage", "hotel_bandung").commit();
        // The second top button on home opens the tabs at item 1.
        launch(HomeActivity.class).findViewById(R.id.relativeLayouttopbutton2).performClick();
        IHExpMenuActivity tabs = launch(IHExpMenuActivity.class, nextStarted());
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.ihe_menu_viewpager)).getCurrentItem());
        assertEquals("Reservation", ((TabLayout) tabs.findViewById(R.id.ihe_menu_tabs)).getTabAt(0).getText().toString());

        // The two arrays are parallel: buttons[i] must start screens[i].
        Class<?>[] screens = {ReviewActivity.class, RegisterActivity.class, ProfilMemberActivity.class};
        int[] buttons = {R.id.btnreview, R.id.btnregister, R.id.btnprofilmember};
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        tabs.findViewById(R.id.fragtglcheckin).performClick();
        pickDate(day);
        // Picking a check-in in the tab stores it at once in tgldatang, in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime()), prefs().getString("tgldatang", ""));
        tabs.findViewById(R.id.btnreservasi).performClick();
        assertEquals(ReservationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fragmentPosChoosesTheStartingTab() {
        assertEquals(0, ((ViewPager) experience("0").findViewById(R.id.ihe_menu_viewpager)).getCurrentItem());
        assertEquals(1, ((ViewPager) experience("1").findViewById(R.id.ihe_menu_viewpager)).getCurrentItem());
    }

    @Test
    public void reservationHandsDatesAndAdultsToTheRoomsScreen() {
        // Dates stored earlier give way to the shown defaults, today and tomorrow.
        prefs().edit().putString("tgldatang", "01/02/2025").putString("tglpergi", "03/02/2025").commit();
        ReservationActivity reservation = launch(ReservationActivity.class);
        clickText(reservation, "Check Rooms");
        Calendar day = Calendar.getInstance();
        // With nothing picked, the first Check Rooms sends today as the check-in.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime()), nextStarted().getStringExtra("VAR_TGLDATANG"));
        // Check-in becomes today plus 4 and check-out today plus 6.
        day.add(Calendar.DATE, 4);
        reservation.findViewById(R.id.mainrelci).performClick();
        pickDate(day);
        String checkin = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
        day.add(Calendar.DATE, 2);
        reservation.findViewById(R.id.mainrelco).performClick();
        pickDate(day);
        // cotgl shows only the day of the month, with no leading zero (5, not 05).
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(reservation, R.id.cotgl));
        // Two presses raise the adult count from its default of 1 to 3, which is sent as
        // VAR_PERSON and stored as jmlperson.
        for (int i = 0; i < 2; i++) {
            reservation.findViewById(R.id.btnadultplus).performClick();
        }
        clickText(reservation, "Check Rooms");
        Intent cekroom = nextStarted();
        assertEquals(checkin, cekroom.getStringExtra("VAR_TGLDATANG"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime()), cekroom.getStringExtra("VAR_TGLPERGI"));
        assertEquals("3", cekroom.getStringExtra("VAR_PERSON"));
        assertEquals("3", prefs().getString("jmlperson", ""));
    }

    @Test
    public void adultCountStaysBetweenOneAndTen() {
        ReservationActivity reservation = launch(ReservationActivity.class);
        // A minus press at 1 leaves 1. Twelve plus presses, from 1, stop at 10 instead of reaching
        // 13.
        reservation.findViewById(R.id.btnadultmin).performClick();
        assertEquals("1", text(reservation, R.id.personadult));
        for (int i = 0; i < 12; i++) {
            reservation.findViewById(R.id.btnadultplus).performClick();
        }
        assertEquals("10", text(reservation, R.id.personadult));
    }

    @Test
    public void reviewPageShowsTheHotelsReviewsOrDataNotFound() {
        chooseHotel(BANDUNG).commit();
        final WebView page = launch(ReviewActivity.class).findViewById(R.id.webreview);
        // The review HTML arrives through loadData, so the test waits until the WebView shadow has
        // recorded a call.
        waitUntil(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Clean rooms and friendly staff."));

        chooseHotel("HTLBAL03").commit();
        final TextView progress = launch(ReviewActivity.class).findViewById(R.id.txprogress);
        waitUntil(() -> progress.getText().toString().equals("Data not found"));
    }

    /**
     * Fills every field, chooses gender position 1 and picks the birthday through the date dialog,
     * but does not submit. The form is returned so the caller can change a field or press a
     * button.
     */
    private static RegisterActivity fillRegistration(String email, String phone, String password, String confirmation) {
        RegisterActivity form = launch(RegisterActivity.class);
        ((EditText) form.findViewById(R.id.reg_nama)).setText("Andi Wijaya");
        ((EditText) form.findViewById(R.id.reg_notelp)).setText(phone);
        ((EditText) form.findViewById(R.id.reg_email)).setText(email);
        ((EditText) form.findViewById(R.id.reg_kota)).setText("Bandung");
        ((EditText) form.findViewById(R.id.reg_pass)).setText(password);
        ((EditText) form.findViewById(R.id.reg_confpass)).setText(confirmation);
        ((Spinner) form.findViewById(R.id.reg_gender)).setSelection(1);
        Calendar birthday = Calendar.getInstance();
        birthday.set(1990, Calendar.MARCH, 5);
        form.findViewById(R.id.reg_tgllahir).performClick();
        pickDate(birthday);
        return form;
    }

    @Test
    public void registeredMemberIsStoredShownAndItsCodeGivesTheMemberDiscount() {
        chooseHotel(BANDUNG).putString("voucher", "false").commit();
        // A random UUID in the e-mail means this run's first registration uses an address not used
        // before. The second attempt at the end reuses it to hit the duplicate check.
        String email = "andi-" + UUID.randomUUID() + "@example.com";
        fillRegistration(email, "081298765432", "rahasia1", "rahasia1").findViewById(R.id.btnregistermember).performClick();
        final Intent[] next = new Intent[1];
        // The service answers later, so the test polls nextStarted. A lambda cannot assign a local
        // variable, hence the one-element array that keeps the Intent it found.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("true", prefs().getString("memberlogin", ""));

        ProfilMemberActivity profile = launch(ProfilMemberActivity.class);
        assertEquals("Andi Wijaya", text(profile, R.id.profil_nama));
        assertEquals(email, text(profile, R.id.profil_email));
        assertEquals("081298765432", text(profile, R.id.profil_phone));
        assertEquals("Bandung", text(profile, R.id.profil_city));

        // The member's code at the confirmation gives the hotel's member discount, 10 percent.
        BookingFlowTest.stay(1);
        KonfirmasiActivity confirmation = BookingFlowTest.confirm("1", 0);
        // The memberid stored by registration is entered as a code. One night at 450,000 less 10
        // percent gives 405,000.
        confirmation = BookingFlowTest.applyCode(confirmation, prefs().getString("memberid", ""));
        assertEquals("Rp. 405,000", text(confirmation, R.id.totalbayar));

        fillRegistration(email, "081298765432", "rahasia1", "rahasia1").findViewById(R.id.btnregistermember).performClick();
        assertEquals("E-mail already registered", awaitMessage());
    }

    @Test
    public void registerFormChecksEachField() {
        // The e-mail, phone and password values are malformed and the city is cleared, so each of
        // those fields must carry an error. The name stays valid and gets none.
        RegisterActivity form = fillRegistration("andi@", "08-12", "abc", "abc");
        ((EditText) form.findViewById(R.id.reg_kota)).setText("");
        form.findViewById(R.id.btnregistermember).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.reg_email)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.reg_notelp)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.reg_pass)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.reg_kota)).getError());
        assertNull(((EditText) form.findViewById(R.id.reg_nama)).getError());

        // Only the confirmation differs, so the form stops at the password toast and starts
        // nothing.
        form = fillRegistration("andi@example.com", "081298765432", "rahasia1", "rahasia2");
        form.findViewById(R.id.btnregistermember).performClick();
        assertEquals("Password and Confirm Password must same", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        form = fillRegistration("andi@example.com", "081298765432", "rahasia1", "rahasia1");
        ((Spinner) form.findViewById(R.id.reg_gender)).setSelection(0);
        form.findViewById(R.id.btnregistermember).performClick();
        assertEquals("Please choose a gender", ShadowToast.getTextOfLatestToast());

        clickText(form, "Register with Facebook");
        assertEquals("Sorry, not available", awaitMessage());
    }
}
