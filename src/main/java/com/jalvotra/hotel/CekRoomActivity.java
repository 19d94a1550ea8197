/*
 * Shows the room types available for a stay. onCreate reads the check-in date, check-out date and
 * person count from the launching Intent and displays them. It then posts them with keyid to the
 * url_service preference plus "cekroomrate". An AsyncTask blocks the screen with a progress
 * dialog, turns each entry of the reply's "msg" array into a string map, and gives the list to
 * LazyAdapter for the ListView. Error statuses and JSON failures show a message dialog. A
 * NullPointerException also shows a failure layer whose retry button restarts the activity with
 * the same Intent.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvotra.hotel.util.LazyAdapter;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CekRoomActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "CekRoomActivity";

    // room list item keys
    public static final String KEY_IMAGE_URL = "gbr_utama";
    public static final String KEY_NAMA_JENIS = "nama_jenis";
    public static final String KEY_HARGA = "harga";
    public static final String KEY_DESKRIPSI = "deskripsi";

    // preference (setting)
    String url_request;
    SharedPreferences sharedpreferences;
    private MessageDialog msg;
    private TransparentProgressDialog progress;

    ListView list;
    ArrayList<HashMap<String, String>> roomList;
    LazyAdapter adapter;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_room);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Availability");
        actionBar.setDisplayUseLogoEnabled(true);

        //message
        msg = new MessageDialog();

        // getExtras is null when the Intent carries no extras, and the next line would then throw;
        // the three VAR_ extras are expected.
        Bundle extras = getIntent().getExtras();
        String tgldatang = extras.getString("VAR_TGLDATANG");
        String tglpergi = extras.getString("VAR_TGLPERGI");
        String person = extras.getString("VAR_PERSON");

        TextView booktglcheckin = (TextView) findViewById(R.id.txtTglDatang);
        TextView booktglcheckout = (TextView) findViewById(R.id.txtTglPergi);
        TextView bookperson = (TextView) findViewById(R.id.txtPerson);

        booktglcheckin.setText(tgldatang);
        booktglcheckout.setText(tglpergi);
        bookperson.setText(person);

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        url_request = sharedpreferences.getString("url_service", "") + "cekroomrate";
        // Parameter order matters: doInBackground reads the URL as url[0], then the check-in date,
        // the check-out date and the person count as url[1] to url[3].
        new ConnectToServer().execute(url_request, tgldatang, tglpergi, person);

    }

    /****** get data from server class *****/
    private class ConnectToServer extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";

        /**
         * Tracks the smallest stok value seen, capped at 100. For example, stocks 12 and 5 give 5,
         * and stocks all above 100 leave it at 100.
         */
        int maxstok = 100;


        @Override
        protected void onPreExecute() {
            //start a progress dialog here
            progress = new TransparentProgressDialog(CekRoomActivity.this, "Please Wait...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
                // Sends keyid from preferences along with the dates and person count taken from
                // the execute parameters.
                valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                valuePairs.add(new BasicNameValuePair("tgldatang", url[1]));
                valuePairs.add(new BasicNameValuePair("tglpergi", url[2]));
                valuePairs.add(new BasicNameValuePair("person", url[3]));

                strResponse = MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures become a reply with status "exception" so onPostExecute shows them
                // through its normal path.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (progress.isShowing()) {progress.dismiss();}
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);

            try{
                json = new JSONObject(jsonString);
                // A fresh list is made for each reply, but it reaches the ListView only in the
                // success branch.
                roomList = new ArrayList<HashMap<String, String>>();

                if (json.getString("status").equals("success")) {
                    Log.d(DEBUG_TAG, "SUKSES KESINI");
                    jlist = json.getJSONArray("msg");

                    // An empty array shows "Fully Booked", yet processing continues and an empty
                    // adapter is still set.
                    if(jlist.length() < 1) {
                        msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "Fully Booked");
                    }

                    for (int i = 0; i < jlist.length(); i++) {
                        JSONObject json_data = jlist.getJSONObject(i);

                        // getString throws JSONException when any of these fields is missing. That
                        // aborts the whole loop, so no adapter is set.
                        String kode_jenis = json_data.getString("kode_jenis");
                        String nama_jenis = json_data.getString("nama_jenis");
                        String hargabefore = json_data.getString("hargabefore");
                        String diskon = json_data.getString("disc");
                        String hargaafter = json_data.getString("hargaafter");
                        String stok = json_data.getString("stok");
                        String deskripsi = json_data.getString("deskripsi");
                        String gbr_utama = json_data.getString(KEY_IMAGE_URL);
                        String kapasitas = json_data.getString("kapasitas");

                        HashMap<String, String> datalist = new HashMap<String, String>();

                        datalist.put("kode_jenis", kode_jenis);
                        datalist.put(KEY_NAMA_JENIS, nama_jenis);
                        datalist.put("hargabefore", hargabefore);
                        datalist.put("diskon", diskon);
                        datalist.put("hargaafter", hargaafter);
                        datalist.put("stok", stok);
                        datalist.put(KEY_DESKRIPSI, deskripsi);
                        // The image name from the reply is appended to the url_image preference
                        // with no separator.
                        datalist.put(KEY_IMAGE_URL, sharedpreferences.getString("url_image", "") + gbr_utama);
                        // The person count comes from preferences (default "1"), not from the
                        // Intent, and is the same for every row.
                        datalist.put("jmlperson", sharedpreferences.getString("jmlperson", "1"));
                        datalist.put("kapasitas", kapasitas);

                        roomList.add(datalist);
                        // stok must be an integer string; otherwise parseInt throws
                        // NumberFormatException, which neither catch clause below handles.
                        if(maxstok > Integer.parseInt(stok)) {
                            maxstok = Integer.parseInt(stok);
                        }
                    }

                    // Getting adapter by passing room data ArrayList
                    list = (ListView) findViewById(R.id.list);
                    // The adapter is built only after every entry has parsed, so the list shows
                    // all rooms or none.
                    adapter = new LazyAdapter(CekRoomActivity.this, roomList);
                    list.setAdapter(adapter);

                } else if(json.getString("status").equals("exception")) {
                    msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));

                } else {
                    msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));

                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString() );
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString() );
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "Cannot Connect to Server");
                e.printStackTrace();

                // Only this path offers a retry. The activity finishes and relaunches with the
                // same Intent, so the same dates and count are queried again.
                findViewById(R.id.failurelayer).setVisibility(View.VISIBLE);
                Button btncobalagain = (Button) findViewById(R.id.btncobalagi);
                btncobalagain.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // restart this activity
                        finish(); // finish
                        startActivity(getIntent()); // start
                    }
                });
            }
        }
    }
}
