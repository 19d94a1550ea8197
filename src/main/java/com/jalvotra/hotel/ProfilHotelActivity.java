/*
 * Loads one hotel's profile from a web service and fills a detail screen with it. onCreate builds
 * the request URL from the url_service preference plus getdetailhotel and starts GetProfileHotel.
 * That task shows a non-cancelable progress dialog, POSTs the stored keyid off the UI thread, then
 * parses the reply back on the UI thread. A request that throws is turned into the same JSON
 * status/msg envelope the server returns, so a single parsing path handles success, server errors
 * and local failures.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilHotelActivity extends AppCompatActivity {
    private TransparentProgressDialog progress;
    private static final String DEBUG_TAG = "ProfilHotelActivity";

    private MessageDialog msg;
    SharedPreferences sharedpreferences;
    TextView txtnamahotel,txtalamathotel,txtnotelphotel,txtwebsitehotel;
    TextView txnear,txtransport,txbandara,txrekomendasi;
    ImageView imghotel;
    public ImageLoader imageLoader;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_hotel);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Location");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        this.msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // If url_service is absent its default is an empty string, so the request URL becomes just
        // getdetailhotel.
        String theurl = sharedpreferences.getString("url_service", "") + "getdetailhotel";
        new GetProfileHotel().execute(theurl);
    }


    private class GetProfileHotel extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONObject obj = null;
        /**
         * strResponse is filled in doInBackground and is what onPostExecute receives as
         * jsonString.
         */
        String strResponse = "", arrString = "";

        @Override
        protected void onPreExecute() {

            // The dialog is stored in the activity field progress so onPostExecute can dismiss it;
            // cancel and outside-touch are disabled, so it stays up until the reply is handled.
            progress = new TransparentProgressDialog(ProfilHotelActivity.this, "Processing Data...", R.drawable.loading);

            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }


        protected String doInBackground(String... urlRequest) {
            List<NameValuePair> nameValuePairs = null;

            try {
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid","")));
                strResponse = MyWebService.callHttpRequestGeneral(urlRequest[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Wraps the failure in the server's envelope. JSONObject.quote escapes and quotes
                // the text, so an exception whose toString is "java.io.IOException: timeout"
                // becomes {"status":"exception","msg":"java.io.IOException: timeout"} and is shown
                // in a dialog by onPostExecute.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // The dialog is dismissed before any parsing, so it closes even when parsing throws
            // below.
            if (progress.isShowing()){ progress.dismiss(); }
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);

            try {
                json = new JSONObject(jsonString);
                String status = json.getString("status");
                if (status.equals("success")) {
                    // On success, msg holds the hotel record. getString returns a nested object's
                    // JSON text as well as a plain string, so either form parses here.
                    obj = new JSONObject(json.getString("msg"));

                    txtnamahotel = (TextView)findViewById(R.id.labelnamahotel);
                    txtalamathotel  =(TextView)findViewById(R.id.labelalamat);
                    txtnotelphotel  =(TextView)findViewById(R.id.labelnotelp);
                    txtwebsitehotel  =(TextView)findViewById(R.id.labelwebsite);
                    imghotel =(ImageView) findViewById(R.id.gbrhotel);




                    // getString throws JSONException for any missing key, which jumps to the
                    // catch. Fields set before that key keep their text, and the detail layout
                    // below is not made visible.
                    txtnamahotel.setText(obj.getString("nama_hotel"));
                    // Street, then a line break, then city and postcode joined by one space: "A",
                    // "B", "12345" gives "A\nB 12345".
                    txtalamathotel.setText(obj.getString("alamat_hotel") + "\n" + obj.getString("kota_hotel") + " " + obj.getString("kodepos_hotel"));
                    txtnotelphotel.setText(obj.getString("notelp_hotel"));
                    txtwebsitehotel.setText(obj.getString("website_hotel"));


                    imageLoader = new ImageLoader(ProfilHotelActivity.this);
                    // The map image URL is a fixed host prefix with the gbr_map_hotel value
                    // appended as the file name.
                    String ImagePath = "https://images.example/lib/hotel/logo/"+obj.getString("gbr_map_hotel");

                    // image processing based on url
                    imageLoader.DisplayImage(ImagePath, imghotel);

                    //service for location hotel
                    txnear =(TextView)findViewById(R.id.txnear);
                    txnear.setText(obj.getString("location_near"));

                    txtransport =(TextView)findViewById(R.id.txtransport);
                    txtransport.setText(obj.getString("location_transport"));

                    txbandara =(TextView)findViewById(R.id.txbandara);
                    txbandara.setText(obj.getString("location_bandara"));

                    txrekomendasi =(TextView)findViewById(R.id.txrekomendasi);
                    txrekomendasi.setText(obj.getString("location_rekomendasi"));


                    RelativeLayout layoutdetailhotel = ((RelativeLayout) findViewById(
                            R.id.layoutdetailhotel));
                    // Made visible only after every field above has been read and set.
                    layoutdetailhotel.setVisibility(View.VISIBLE);
                } else if (status.equals("exception")) {
                    // An exception status carries the local error text built in doInBackground,
                    // shown as the dialog message.
                    msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());

                e.printStackTrace();

            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                // A NullPointerException while handling the reply is reported to the user as a
                // connection failure, without its own text.
                msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name),  "Could not connect to the server");
                e.printStackTrace();
            }
        }
    }
}
