/*
 * Sends the stored booking to the service's getbanktransfer endpoint and fills the page with what
 * comes back. onCreate shows the total at once from "grandtotal", builds the order with
 * BniVaActivity.wrapdata and starts setDataAndRequestTransfer with the URL and the order as its
 * two parameters. The task blocks the screen with a progress dialog and posts keyid, the order and
 * the transaction mode. On success it saves the returned booking code, both as "kode_booking" and
 * through BniVaActivity.addToHistory, before showing it. Any other outcome ends in a MessageDialog
 * and leaves the three fields empty.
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
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment page for a transfer from another bank. Like BniVaActivity it sends the booking to the
 * service, here with the bank transfer method, and shows the booking code, the hotel's account and
 * the payment deadline.
 */
public class BankTransferActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "BankTransferActivity";

    /**
     * Opened in onCreate and read again by the task, so onCreate must run before the task starts.
     */
    SharedPreferences sharedpreferences;
    TextView txtkodebooking, txtrekening, txtbataswaktu;
    /**
     * Shown in onPreExecute and dismissed at the start of onPostExecute; it is not cancelable, so
     * the guest waits for the answer.
     */
    private TransparentProgressDialog progress;
    private MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Bank Transfer Payment");

        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        txtkodebooking = (TextView) findViewById(R.id.trfkodebooking);
        txtrekening = (TextView) findViewById(R.id.trfrekening);
        txtbataswaktu = (TextView) findViewById(R.id.trfbataswaktu);
        TextView txttotalbayar = (TextView) findViewById(R.id.trftotalbayar);
        // "grandtotal" must hold a plain integer string, as parseInt takes no grouping; 1500000 is
        // shown as "Rp. 1,500,000".
        txttotalbayar.setText("Rp. " + new DecimalFormat("#,###,###").format(Integer.parseInt(sharedpreferences.getString("grandtotal", ""))));

        String dataorder = BniVaActivity.wrapdata(sharedpreferences, "banktransfer");
        // The order travels as the second execute parameter and is read in doInBackground as
        // url[1].
        new setDataAndRequestTransfer().execute(sharedpreferences.getString("url_service", "") + "getbanktransfer", dataorder);
    }

    public void goHome(View v) {
        startActivity(new Intent(BankTransferActivity.this, HomeActivity.class));
    }

    private class setDataAndRequestTransfer extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progress = new TransparentProgressDialog(BankTransferActivity.this, "Payment Processing...", R.drawable.loading);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... url) {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
            valuePairs.add(new BasicNameValuePair("dataorder", url[1]));
            valuePairs.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));
            return MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Dismissed before parsing so that each branch, including the error dialogs, runs with
            // the progress dialog gone.
            if (progress.isShowing()) {progress.dismiss();}
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {
                    // getString gives the JSON text of "msg" whether the service sends it as an
                    // object or as a string holding one, so both parse here.
                    JSONObject jsonmsg = new JSONObject(json.getString("msg"));
                    String kode_booking = jsonmsg.getString("kode_booking");

                    // commit writes synchronously, so the code and the history are stored before
                    // the fields are filled.
                    sharedpreferences.edit().putString("kode_booking", kode_booking)
                            .putString("booking_history", BniVaActivity.addToHistory(sharedpreferences, kode_booking)).commit();

                    txtkodebooking.setText(kode_booking);
                    txtrekening.setText(jsonmsg.getString("nama_bank") + "\n" + jsonmsg.getString("no_rekening")
                            + "\n" + jsonmsg.getString("atas_nama"));
                    // The deadline is shown as sent, with " WIB" appended.
                    txtbataswaktu.setText(jsonmsg.getString("batas_waktu") + " WIB");
                } else {
                    msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), "Could not connect to server");
            }
        }
    }
}
