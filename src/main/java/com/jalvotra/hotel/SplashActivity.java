/*
 * Writes the four hotel resource arrays into "BookingSetting" as JSON array text, then hands over
 * to ListHotelActivity and finishes.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * Launcher. Stores the built-in hotel list (res/values/hotels.xml) as the four JSON arrays that
 * ListHotelActivity reads, then opens it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences.Editor editor = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).edit();
        editor.putString("jskeys", jsonArray(R.array.hotel_keys));
        editor.putString("jsnames", jsonArray(R.array.hotel_names));
        editor.putString("jsimages", jsonArray(R.array.hotel_images));
        editor.putString("jsalamat", jsonArray(R.array.hotel_addresses));
        // commit is synchronous, so the values are stored before ListHotelActivity starts reading
        // them.
        editor.commit();

        startActivity(new Intent(this, ListHotelActivity.class));
        // finish removes the splash from the back stack, so Back from the list doesn't return
        // here.
        finish();
    }

    private String jsonArray(int arrayId) {
        // Each string array resource becomes JSON array text, for example ["a","b"].
        return new JSONArray(Arrays.asList(getResources().getStringArray(arrayId))).toString();
    }
}
