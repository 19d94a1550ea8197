package com.jalvotra.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's preferences, waiting for AsyncTasks, reading dialogs. */
public final class AppTestSupport {
    public static final String BANDUNG = "HTLBDG01";

    private AppTestSupport() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    /** The preferences HomeActivity sets for the chosen hotel, without opening it. */
    public static SharedPreferences.Editor chooseHotel(String keyid) {
        return prefs().edit().putString("keyid", keyid)
                .putString("url_service", "https://booking.hotelapp.example/app/api/")
                .putString("url_image", "https://booking.hotelapp.example/lib/img/kamar/")
                .putString("url_payment", "https://pay.hotelapp.example/bookingengine/paymentprocess/")
                .putString("modetransaksi", "development");
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an alert (MessageDialog) and returns its message. */
    public static String awaitMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Clicks the visible view showing this text, as a user taps a button without an id. */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        found.get(0).performClick();
    }

    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as Android would for startActivity. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }
}
