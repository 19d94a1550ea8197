/*
 * Fetches the hotel's entries for one category from getlistroom and shows them. onCreate reads
 * "kategori" from the extras, sets the item click listener and starts getRooms, which posts keyid
 * and the category. On success each entry becomes a map in the rooms field, with its image path
 * made absolute. A SimpleAdapter with ImageLoader as binder is then built over that same list. A
 * tap reads the map at the tapped position from rooms and hands its four values to
 * DetailKamarActivity.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the hotel's entries of the category handed over as "kategori" (the drawer sends "rooms"):
 * name, image and description. A tap opens DetailKamarActivity.
 */
public class RoomActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "RoomActivity";
    SharedPreferences sharedpreferences;
    /**
     * Shared by the adapter and the click listener, so list positions and indexes here match; it
     * is filled only in onPostExecute.
     */
    ArrayList<HashMap<String, String>> rooms = new ArrayList<HashMap<String, String>>();
    private MessageDialog msg;
    String kategori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        ActionBar actionBar = getSupportActionBar();
        // The title is "Rooms" whatever category was asked for.
        actionBar.setTitle("Rooms");
        actionBar.setDisplayHomeAsUpEnabled(true);

        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // getExtras is null without extras, so the caller must send "kategori".
        kategori = getIntent().getExtras().getString("kategori");

        ListView list = (ListView) findViewById(R.id.listroom);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items exist only after the adapter is set, so a tap never comes before rooms is
                // filled.
                HashMap<String, String> room = rooms.get(position);
                Intent intent = new Intent(RoomActivity.this, DetailKamarActivity.class);
                intent.putExtra("VAR_KODE_JENIS", room.get("kode_jenis"));
                intent.putExtra("VAR_NAMA_JENIS", room.get("nama_jenis"));
                intent.putExtra("VAR_GBR_UTAMA", room.get("gbr_utama"));
                intent.putExtra("VAR_DESKRIPSI", room.get("deskripsi"));
                startActivity(intent);
            }
        });
        // The request starts after the listener is set, so the list reacts to taps as soon as it
        // is filled.
        new getRooms().execute(sharedpreferences.getString("url_service", "") + "getlistroom");
    }

    private class getRooms extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
            valuePairs.add(new BasicNameValuePair("kategori", kategori));
            return MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                JSONObject json = new JSONObject(jsonString);
                // Any other status shows the service's "msg".
                if (json.getString("status").equals("success")) {
                    JSONArray jlist = json.getJSONArray("msg");
                    // A JSONException inside the loop leaves rooms partly filled, but no adapter
                    // is set, so the list stays empty and the error dialog shows.
                    for (int i = 0; i < jlist.length(); i++) {
                        JSONObject c = jlist.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("kode_jenis", c.getString("kode_jenis"));
                        map.put("nama_jenis", c.getString("nama_jenis"));
                        // The image path is made absolute with "url_image", as in CekRoomActivity.
                        map.put("gbr_utama", sharedpreferences.getString("url_image", "") + c.getString("gbr_utama"));
                        map.put("deskripsi", c.getString("deskripsi"));
                        rooms.add(map);
                    }
                    // The three keys map in order onto infotitle, infoimg and infodesc; kode_jenis
                    // isn't displayed but is kept for the tap.
                    SimpleAdapter adapter = new SimpleAdapter(RoomActivity.this, rooms, R.layout.list_info_item,
                            new String[]{"nama_jenis", "gbr_utama", "deskripsi"},
                            new int[]{R.id.infotitle, R.id.infoimg, R.id.infodesc});
                    adapter.setViewBinder(new ImageLoader(RoomActivity.this));
                    ((ListView) findViewById(R.id.listroom)).setAdapter(adapter);
                } else {
                    msg.MessageDialog(RoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(RoomActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                // A null response lands here because it can't be parsed.
                msg.MessageDialog(RoomActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
            }
        }
    }
}
