/*
 * Loads and shows one booking from the getdetailbooking endpoint. onCreate reads the booking code
 * and status label from the intent and starts getDetail at once. There is no progress dialog, so
 * the text stays empty until the answer arrives. getDetail posts keyid and the code, then writes
 * the fields of the returned booking into the single txtdetailbooking view, one per line. The
 * status line comes from the intent, not from the service; a failure shows a MessageDialog
 * instead.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One booking of the history: asks the service for the booking "kodebooking" and shows it with the
 * status label handed over by HistoryPemesananActivity.
 */
public class DetailPemesananActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "DetailPemesanan";
    SharedPreferences sharedpreferences;
    private MessageDialog msg;
    /**
     * Both come from string extras and stay null if absent; the status is only displayed.
     */
    String kodebooking, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pemesanan);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Booking Detail");
        actionBar.setDisplayHomeAsUpEnabled(true);

        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        kodebooking = getIntent().getStringExtra("kodebooking");
        status = getIntent().getStringExtra("status");
        new getDetail().execute(sharedpreferences.getString("url_service", "") + "getdetailbooking");
    }

    private class getDetail extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
            valuePairs.add(new BasicNameValuePair("kodebooking", kodebooking));
            return MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                JSONObject json = new JSONObject(jsonString);
                // Any status other than "success" shows the service's "msg" as the error text.
                if (json.getString("status").equals("success")) {
                    // Parsing the text of "msg" accepts it either as an object or as a string
                    // holding one.
                    JSONObject booking = new JSONObject(json.getString("msg"));
                    // "grandtotal" must be a plain integer string within int range; 2750000
                    // becomes "2,750,000".
                    String total = new DecimalFormat("#,###,###").format(Integer.parseInt(booking.getString("grandtotal")));
                    ((TextView) findViewById(R.id.txtdetailbooking)).setText(
                            "Booking Code: " + booking.getString("kode_booking")
                            + "\nStatus: " + status
                            + "\nBooked on: " + booking.getString("tgl_booking")
                            + "\nCheck-In: " + booking.getString("tgl_checkin")
                            + "\nCheck-Out: " + booking.getString("tgl_checkout")
                            + "\nGuest: " + booking.getString("nama_pemesan")
                            + "\nE-mail: " + booking.getString("email_pemesan")
                            + "\nPhone: " + booking.getString("notelp_pemesan")
                            + "\nRoom: " + booking.getString("nama_jenis") + ", " + booking.getString("jml_room") + " Room(s)"
                            + "\nTotal: Rp. " + total
                            + "\nPayment: " + booking.getString("pembayaran"));
                } else {
                    msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                // A null response lands here because it can't be parsed, and it is reported as a
                // connection failure.
                msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
            }
        }
    }
}
