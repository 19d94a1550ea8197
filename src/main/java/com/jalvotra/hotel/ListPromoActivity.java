/*
 * Builds a list of promos from the JSON stored under "promolist", with no network call. Each entry
 * becomes a map of title and image, which SimpleAdapter binds with ImageLoader as its view binder.
 * The txtemptypromo view stands in whenever the list has no promo.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalvotra.hotel.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the promos HomeActivity stored under "promolist", each with its title and image.
 */
public class ListPromoActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "ListPromoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_promo);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Promo");
        actionBar.setDisplayHomeAsUpEnabled(true);

        ArrayList<HashMap<String, String>> promos = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray jlist = new JSONArray(getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).getString("promolist", "[]"));
            // A JSONException stops the loop; promos read before the bad entry are kept and shown.
            for (int i = 0; i < jlist.length(); i++) {
                JSONObject c = jlist.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("judul_promo", c.getString("judul_promo"));
                map.put("gbr_promo", c.getString("gbr_promo"));
                promos.add(map);
            }
        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "JSONException : " + e.toString());
        }

        // The two keys map in order onto infotitle and infoimg.
        SimpleAdapter adapter = new SimpleAdapter(this, promos, R.layout.list_info_item,
                new String[]{"judul_promo", "gbr_promo"}, new int[]{R.id.infotitle, R.id.infoimg});
        // With ImageLoader as the binder, the gbr_promo value reaches infoimg through it instead
        // of through SimpleAdapter's default binding.
        adapter.setViewBinder(new ImageLoader(this));
        ListView list = (ListView) findViewById(R.id.listpromo);
        list.setEmptyView(findViewById(R.id.txtemptypromo));
        list.setAdapter(adapter);
    }
}
