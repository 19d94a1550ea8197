/*
 * Runs the app inside Robolectric as a JUnit test and prints what it shows, not asserting
 * anything. It launches the splash screen, follows its Intent to the hotel list, prints the list
 * and taps the row picked by the hotel system property. It then waits for the home screen's
 * address and promos and prints it. Printing walks the decor view tree and writes each visible
 * non-empty text, numbering and indenting the rows of lists.
 */
package com.jalvotra.hotel;

import static com.jalvotra.hotel.AppTestSupport.launch;
import static com.jalvotra.hotel.AppTestSupport.nextStarted;
import static com.jalvotra.hotel.AppTestSupport.waitUntil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, not a test: Robolectric is the app's host. It launches the launcher,
 * prints the hotel list, picks the hotel numbered by -Dhotel (1 unless told another) and prints
 * the home screen once its requests have answered. Run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        launch(SplashActivity.class);
        ListHotelActivity list = launch(ListHotelActivity.class, nextStarted());
        print(list);

        // -Dhotel counts from 1 and the adapter from 0: -Dhotel=2 gives position 1, the second
        // hotel.
        int choice = Integer.parseInt(System.getProperty("hotel", "1")) - 1;
        ListView hotels = list.findViewById(R.id.listviewhotel);
        hotels.getAdapter().getView(choice, null, hotels).findViewById(R.id.relhotel).performClick();

        final HomeActivity home = launch(HomeActivity.class, nextStarted());
        // The home screen is printed only once the address is shown and the promo loading text is
        // gone.
        waitUntil(() -> ((TextView) home.findViewById(R.id.textheadmenulocation)).length() > 0
                && home.findViewById(R.id.txtloadingpromo).getVisibility() == View.GONE);
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        printTexts(activity.getWindow().getDecorView(), "");
        System.out.println();
    }

    /**
     * Walks the tree depth-first and skips an invisible view together with all its children. The
     * AdapterView test comes before the ViewGroup one because an AdapterView is a ViewGroup, and
     * its rows exist only through the adapter. Each row is built with getView, numbered from 1 and
     * indented three more spaces. Other groups recurse at the same indent.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + (i + 1) + ".");
                printTexts(list.getAdapter().getView(i, null, list), indent + "   ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
