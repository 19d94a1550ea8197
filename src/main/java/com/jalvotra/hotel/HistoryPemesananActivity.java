/*
 * Shows the user's booking history fetched from a web service and opens the booking detail screen
 * for bookings still open for payment. onCreate starts the getHistory task, which posts the stored
 * keyid together with the booking list kept under "booking_history" in the "BookingSetting"
 * preferences. onPostExecute turns the returned array into rows with English status labels,
 * reverses them and binds them to the list through a SimpleAdapter. The row click handler reads
 * those labels back from the row's views, so the label mapping and the labels checked on click
 * must stay in step.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPemesananActivity extends AppCompatActivity {
    ListView listhistory;
    private static final String DEBUG_TAG = "BookingHistory";
    SharedPreferences sharedpreferences;
    /**
     * Rows for the list. It is created once in onCreate and only appended to, so running the task
     * a second time would duplicate every entry.
     */
    ArrayList<HashMap<String, String>> booklist;
    private MessageDialog msg ;
    JSONArray jlist;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is non-null whenever
     * onPostExecute runs.
     */
    private TransparentProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_pemesanan);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Booking History");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        booklist = new ArrayList<HashMap<String, String>>();
        msg = new MessageDialog();
        listhistory = (ListView) findViewById(R.id.listHistory);
        String surl = sharedpreferences.getString("url_service","") + "getbookingstatusfromlist";
        new getHistory().execute(surl);
        // The listener is set after the task starts, but clicks can only arrive once the adapter
        // is attached in onPostExecute.
        listhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Values come from the row's TextViews, that is the displayed text, not from
                // booklist.
                final String kodebooking = ((TextView) view.findViewById(R.id.hiskodebooking)).getText().toString();
                final String statusbooking = ((TextView) view.findViewById(R.id.hisstatusbooking)).getText().toString();
                // Only the three payment-related labels open details; "Cancel" and any status the
                // mapping does not recognise show "No Action".
                if(statusbooking.equals("Unpaid")||statusbooking.equals("Payment Complete")||statusbooking.equals("Waiting for Payment")) {
                    Intent i1 = new Intent(HistoryPemesananActivity.this, DetailPemesananActivity.class);
                    i1.putExtra("kodebooking", kodebooking);
                    i1.putExtra("status", statusbooking);
                    startActivity(i1);
                }
                else{
                    Toast.makeText(HistoryPemesananActivity.this, "No Action", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class getHistory extends AsyncTask<String, String, String> {
        JSONObject json = null;JSONArray arr = null;
        String strResponse = "";String arrString ="";
        protected void onPreExecute() {
            // The dialog is non-cancelable and cannot be dismissed by touch, so the screen stays
            // blocked until the response is handled.
            progress = new TransparentProgressDialog(HistoryPemesananActivity.this, "Loading...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        protected String doInBackground(String... param) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                // The locally stored history is sent as it is; with nothing stored, an empty
                // string is posted.
                nameValuePairs.add(new BasicNameValuePair("list",sharedpreferences.getString("booking_history", "")));
                strResponse = MyWebService.callHttpRequestGeneral(param[0],"POST",nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures become a status "exception" reply carrying the quoted exception text,
                // which onPostExecute then shows in a dialog.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute( String jsonString ) {
            // Dismissed before parsing so the dialog goes away on every outcome, including parse
            // errors.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {
                    // Reads "msg" as a string and parses it again, so this works whether the
                    // server sends the array itself or a string holding array JSON.
                    arrString = json.getString("msg");
                    arr =  new JSONArray(arrString);
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject c = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            String sbook = c.getString("status_booking");
                            // Status text is normalised in two steps. The first check ignores case
                            // and rewrites "belum dibayar" to "menunggu pembayaran", then the
                            // chain below maps known values to English. For example, "Belum
                            // Dibayar" becomes "menunggu pembayaran" and then "Waiting for
                            // Payment"; values that match nothing pass through unchanged.
                            if (sbook.equalsIgnoreCase("belum dibayar")) {
                                sbook = "menunggu pembayaran";
                            }
                            if (sbook.equals("belum dibayar")) {
                                sbook = "Unpaid";
                            } else if (sbook.equals("sudah dibayar")) {
                                sbook = "Payment Complete";
                            } else if (sbook.equals("menunggu pembayaran")) {
                                sbook = "Waiting for Payment";
                            } else if (sbook.equals("dibatalkan")) {
                                sbook = "Cancel";
                            }
                            map.put("kode_booking", c.getString("kode_booking"));
                            map.put("status_booking", sbook);
                            map.put("tgl_booking", c.getString("tgl_booking"));
                            booklist.add(map);
                        }
                        // Reversed so the last entry in the server's array appears first.
                        Collections.reverse(booklist);
                        SimpleAdapter adapter = new SimpleAdapter(HistoryPemesananActivity.this, booklist,
                                R.layout.history_item, new String[]{"kode_booking", "status_booking", "tgl_booking"},
                                new int[]{R.id.hiskodebooking, R.id.hisstatusbooking, R.id.histglbooking});
                        listhistory.setAdapter(adapter);
                    }
                    else {
                        // An empty array shows a dialog and attaches no adapter.
                        msg.MessageDialog(HistoryPemesananActivity.this, HistoryPemesananActivity.this.getResources().getString(R.string.app_name), "No Data Found");
                    }
                }
                else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(HistoryPemesananActivity.this, HistoryPemesananActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(HistoryPemesananActivity.this, HistoryPemesananActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                }                 // try buat json
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(HistoryPemesananActivity.this, HistoryPemesananActivity.this.getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(HistoryPemesananActivity.this, HistoryPemesananActivity.this.getResources().getString(R.string.app_name), "Could not connect to the server");
                e.printStackTrace();
            }//catch(NullPointer)
        }//postexec
    }
}
