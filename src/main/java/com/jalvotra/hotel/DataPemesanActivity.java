/*
 * Collects the guest's name, e-mail and phone plus a payment method for the room type handed over
 * by the caller, then fetches the nightly prices before anything is saved. A tap on btnlanjut runs
 * validform, and only a valid form starts getListHarga, which posts the room type and the stored
 * check-in and check-out dates to getlistharga. On success the guest data, the chosen method
 * label, the room type, the room count and the price list all go into "BookingSetting" in one
 * commit, and KonfirmasiActivity opens to read them. A failed request stores nothing and shows the
 * service's message or an error dialog.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.jalvotra.hotel.util.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest data and payment method for the room type chosen in CekRoomActivity. Once the form is
 * valid it asks the service for the room's price of each night, stores the booking and opens
 * KonfirmasiActivity.
 */
public class DataPemesanActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "DataPemesanActivity";
    /** The labels KonfirmasiActivity matches to choose the payment screen. */
    private static final String[] METODE_BAYAR = {"Bank Transfer (BNI)", "Bank Transfer (Others Bank)", "Credit Card"};

    SharedPreferences sharedpreferences;
    EditText etNama, etEmail, etNotelp;
    Spinner spMetode;
    /**
     * Copied from the extras in onCreate; getExtras returns null when no extras were sent, so the
     * caller must always send them.
     */
    String kode_jenis, nama_jenis, jml_room;
    private TransparentProgressDialog progress;
    private MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_pemesan);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Guest Data");
        actionBar.setDisplayHomeAsUpEnabled(true);

        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        kode_jenis = extras.getString("VAR_KODE_JENIS");
        nama_jenis = extras.getString("VAR_NAMA_JENIS");
        jml_room = extras.getString("VAR_JML_ROOM");

        etNama = (EditText) findViewById(R.id.pemnama);
        etEmail = (EditText) findViewById(R.id.pememail);
        etNotelp = (EditText) findViewById(R.id.pemnotelp);
        spMetode = (Spinner) findViewById(R.id.pemmetode);
        // The spinner shows METODE_BAYAR in order, and the selected label is what gets stored
        // later.
        spMetode.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_spinner_item, METODE_BAYAR));

        Button btnlanjut = (Button) findViewById(R.id.btnlanjut);
        btnlanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validform()) {
                    new getListHarga().execute(sharedpreferences.getString("url_service", "") + "getlistharga");
                }
            }
        });
    }

    private boolean validform() {
        // Each check runs on its own line with no short-circuit, so all three validators see the
        // form on every tap even after one fails.
        boolean valid = true;
        if (!Validation.hasText(etNama)) valid = false;
        if (!Validation.isEmailAddress(etEmail, true)) valid = false;
        if (!Validation.isPhoneNumber(etNotelp, true)) valid = false;
        return valid;
    }

    /**
     * Asks for the room type's price of each night from check-in to the night before check-out.
     */
    private class getListHarga extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Each tap on a valid form builds a new dialog into the shared field; the dialog is
            // not cancelable, so the guest waits for the answer.
            progress = new TransparentProgressDialog(DataPemesanActivity.this, "Please Wait...", R.drawable.loading);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... url) {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
            valuePairs.add(new BasicNameValuePair("kode_jenis", kode_jenis));
            // The dates come from earlier screens under "tgldatang" and "tglpergi"; an empty
            // string is sent if either is missing.
            valuePairs.add(new BasicNameValuePair("tgldatang", sharedpreferences.getString("tgldatang", "")));
            valuePairs.add(new BasicNameValuePair("tglpergi", sharedpreferences.getString("tglpergi", "")));
            return MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (progress.isShowing()) {progress.dismiss();}
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {
                    // The "msg" array is wrapped as {"list": [...]} and stored as text under
                    // "listharga".
                    JSONObject listharga = new JSONObject();
                    listharga.put("list", json.getJSONArray("msg"));

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("namapemesan", etNama.getText().toString());
                    editor.putString("emailpemesan", etEmail.getText().toString());
                    editor.putString("notelppemesan", etNotelp.getText().toString());
                    // The label itself, such as "Credit Card", is saved, not its index.
                    editor.putString("metodebayar", spMetode.getSelectedItem().toString());
                    editor.putString("kode_jenis", kode_jenis);
                    editor.putString("nama_jenis", nama_jenis);
                    editor.putString("jml_room", jml_room);
                    editor.putString("listharga", listharga.toString());
                    // commit is synchronous, so KonfirmasiActivity finds every value when it
                    // starts.
                    editor.commit();

                    startActivity(new Intent(DataPemesanActivity.this, KonfirmasiActivity.class));
                } else {
                    msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                // A null response reaches this branch because it can't be parsed.
                msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
            }
        }
    }
}
