/*
 * Shows the booking review screen from values kept in the "BookingSetting" shared preferences, and
 * lets the user apply a voucher and pick a payment screen. onCreate builds one price line per stay
 * date (nightly price times room count), applies any stored voucher discount, and writes subtotal,
 * discount and grand total back to the preferences. cekVoucher starts ServiceCekVoucher, which
 * posts the code to the server; on a valid answer prosesVoucher stores the voucher fields and
 * relaunches this activity so onCreate recomputes everything. removeVoucher clears the voucher
 * flag the same way. The pay button opens a payment activity only after the cancellation-policy
 * checkbox is ticked.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "KonfirmasiActivity";
    SharedPreferences sharedpreferences;
    private TransparentProgressDialog progress;
    private MessageDialog msg;

    /**
     * Parsed "listharga" preference and its "list" array, filled in onCreate.
     */
    JSONObject json;
    JSONArray jlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Please Review Your Booking");
        DecimalFormat fm = new DecimalFormat("#,###,###");

        TextView txtgldatang = (TextView) findViewById(R.id.txtgldatang);
        TextView txtglpergi = (TextView) findViewById(R.id.txtglpergi);
        TextView txtkonfnama = (TextView) findViewById(R.id.txtkonfnama);
        TextView txtkonfemail = (TextView) findViewById(R.id.txtkonfemail);
        TextView txtkonfnotelp = (TextView) findViewById(R.id.txtkonfnotelp);
        TextView konfnamajenis = (TextView) findViewById(R.id.konfnamajenis);
        TextView labeljmlroom = (TextView) findViewById(R.id.labeljmlroom);
        TextView konflisttgl = (TextView) findViewById(R.id.konflisttgl);
        TextView konflistharga = (TextView) findViewById(R.id.konflistharga);
        TextView totalbayar = (TextView) findViewById(R.id.totalbayar);
        TextView txtkonfmetodebayar = (TextView) findViewById(R.id.txtkonfmetodebayar);
        RelativeLayout divinputkode = (RelativeLayout) findViewById(R.id.divinputkode);
        RelativeLayout divtampilkode = (RelativeLayout) findViewById(R.id.divtampilkode);
        TextView txthintkode = (TextView) findViewById(R.id.txthintkode);
        TextView labelnomdiskon = (TextView) findViewById(R.id.labelnomdiskon);
        TextView labelsubdiskon = (TextView) findViewById(R.id.labelsubdiskon);
        TextView labelkodevoucher = (TextView) findViewById(R.id.labelkodevoucher);
        TextView labelsubtotal = (TextView) findViewById(R.id.labelsubtotal);

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        txtgldatang.setText(sharedpreferences.getString("tgldatang",""));
        txtglpergi.setText(sharedpreferences.getString("tglpergi",""));
        txtkonfnama.setText(sharedpreferences.getString("namapemesan",""));
        txtkonfemail.setText(sharedpreferences.getString("emailpemesan",""));
        txtkonfnotelp.setText(sharedpreferences.getString("notelppemesan",""));
        txtkonfmetodebayar.setText(sharedpreferences.getString("metodebayar",""));
        konfnamajenis.setText(sharedpreferences.getString("nama_jenis",""));
        labeljmlroom.setText(sharedpreferences.getString("jml_room","") + " Room(s)");
        // Room count is stored as a string and multiplies every nightly price below; subdisc,
        // grandtotal and subtotal start at 0 and are summed in integer rupiah.
        int jml_room = Integer.parseInt(sharedpreferences.getString("jml_room","")),subdisc=0,grandtotal=0,subtotal=0;

        try {
            // "listharga" must be a JSON object whose "list" entries carry "tglcek" (date text)
            // and "after" (price as a numeric string); on JSONException the labels and the stored
            // totals are left unchanged.
            json = new JSONObject(sharedpreferences.getString("listharga",""));
            jlist = json.getJSONArray("list");
            String lt_listtgl="",lt_listharga="";
            for (int i = 0; i < jlist.length(); i++) {
                // Dates and prices go into two parallel multi-line labels, so both get a newline
                // before every entry after the first to keep rows aligned.
                if(i>0){
                    lt_listharga += "\n";
                    lt_listtgl += "\n";
                }
                JSONObject objl = jlist.getJSONObject(i);
                lt_listtgl += objl.getString("tglcek");
                int ihrgn = Integer.parseInt(objl.getString("after"));
                int ihrgntot = ihrgn * jml_room;
                // Example, with after "500000" and 2 rooms in a locale that groups with commas:
                // "Rp. 500,000 x2    Rp. 1,000,000", and 1,000,000 is added to subtotal.
                lt_listharga += "Rp. "+fm.format(ihrgn)+" x" + String.valueOf(jml_room) + "    Rp. " + fm.format(ihrgntot);
                subtotal += ihrgntot;
            }
            // The voucher flag is the string "true", set by prosesVoucher; any other value,
            // including the "false" written by removeVoucher, means no discount.
            if(sharedpreferences.getString("voucher","").equals("true")){
                divinputkode.setVisibility(View.GONE);
                divtampilkode.setVisibility(View.VISIBLE);
                txthintkode.setVisibility(View.GONE);
                // "persen" means a percentage of the subtotal, with integer division truncating;
                // e.g. 10 on a subtotal of 1,000,000 gives 10*1000000/100 = 100,000. Any other
                // type is taken as a fixed rupiah amount.
                if(sharedpreferences.getString("jenisdiskvoucher","").equals("persen")){
                    subdisc = (Integer.parseInt(sharedpreferences.getString("jmldiskvoucher",""))* subtotal)/100;
                } else {
                    subdisc = Integer.parseInt(sharedpreferences.getString("jmldiskvoucher",""));
                }
                String nomdisc = "Rp. "+fm.format(subdisc);
                Toast.makeText(this,"Diskon "+nomdisc,Toast.LENGTH_SHORT).show();
                labelkodevoucher.setText(sharedpreferences.getString("kodevoucher",""));
                labelnomdiskon.setText(nomdisc);
                labelsubdiskon.setText(nomdisc);
                // A fixed discount above the subtotal makes the grand total zero, never negative.
                grandtotal = Math.max(0, subtotal-subdisc);
            } else {
                grandtotal = subtotal;
            }
            konflisttgl.setText(lt_listtgl);
            konflistharga.setText(lt_listharga);
            labelsubtotal.setText("Rp. "+fm.format(subtotal));
            totalbayar.setText("Rp. "+fm.format(grandtotal));

            // commit writes synchronously, so the three amounts are stored as strings before the
            // user can press the pay button.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("subtotal", String.valueOf(subtotal));
            editor.putString("nomdiskon", String.valueOf(subdisc));
            editor.putString("grandtotal", String.valueOf(grandtotal));
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebView _webViewKebijakan = (WebView) findViewById(R.id.webViewKebijakan);
        _webViewKebijakan.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The cancellation policy is stored as an HTML string and rendered directly in the
        // WebView.
        _webViewKebijakan.loadData(sharedpreferences.getString("kebijakan_pembatalan",""), "text/html", "UTF-8");

        final CheckBox chkebijakan = (CheckBox) findViewById(R.id.checkSetuju);
        Button btnSend = (Button) findViewById(R.id.btnbayar);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Open the payment screen that matches the chosen payment method
                if(chkebijakan.isChecked()) {
                    Intent i;
                    // Payment labels are matched exactly, ignoring case; any other value,
                    // including an empty one, falls through to PembayaranCcActivity.
                    if(sharedpreferences.getString("metodebayar","").equalsIgnoreCase("Bank Transfer (BNI)")){
                        i = new Intent(KonfirmasiActivity.this, BniVaActivity.class);
                    } else if(sharedpreferences.getString("metodebayar","").equalsIgnoreCase("Bank Transfer (Others Bank)")) {
                        i = new Intent(KonfirmasiActivity.this, BankTransferActivity.class);
                    } else {
                        i = new Intent(KonfirmasiActivity.this, PembayaranCcActivity.class);
                    }
                    startActivity(i);
                } else {
                    Toast.makeText(KonfirmasiActivity.this, "Click the approval of the cancellation policy to proceed.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * An empty code is rejected locally. Otherwise the request URL is the stored "url_service"
     * base with "cekvoucher" appended. msg is created before the task starts because onPostExecute
     * uses it for every error dialog.
     */
    public void cekVoucher(View v){
        String link_proses;
        final EditText txtkodevoucher = (EditText) findViewById(R.id.txtkodevoucher);
        if (txtkodevoucher.getText().toString().equals("")) {
            Toast.makeText(this, "Voucher Code not available", Toast.LENGTH_SHORT).show();
        } else {
            link_proses = sharedpreferences.getString("url_service","") +"cekvoucher";
            msg = new MessageDialog();
            new ServiceCekVoucher().execute(link_proses, txtkodevoucher.getText().toString());
        }
    }
    /**
     * Only the flag is reset; the other voucher keys stay stored but are ignored. finish followed
     * by startActivity(getIntent()) relaunches this screen so onCreate recomputes the totals
     * without a discount.
     */
    public void removeVoucher(View v){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("voucher", "false");
        editor.commit();
        finish();
        startActivity(getIntent());
    }
    /**
     * Maps each voucher kind onto the shared keys onCreate reads. Referral takes its discount type
     * from the server, "voucher" is always a fixed amount and "member" always a percentage. For
     * any other jns only the flag is written, so onCreate uses whatever voucher keys are already
     * stored. The activity then restarts to show the new totals.
     */
    private void prosesVoucher(JSONObject obj, String jns) throws JSONException {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("voucher", "true");
        if(jns.equals("referral")){
            editor.putString("jenisvoucher", "referral");
            editor.putString("kodevoucher", obj.getString("kode_referral"));
            editor.putString("jenisdiskvoucher", obj.getString("jenis_diskon_referral"));
            editor.putString("jmldiskvoucher", obj.getString("diskon_referral"));
            editor.putString("jenisbonusreferral", obj.getString("jenis_bonus_referral"));
            editor.putString("jmlbonusreferral", obj.getString("bonus_referral"));
        } else if (jns.equals("voucher")){
            editor.putString("jenisvoucher", "voucher");
            editor.putString("kodevoucher", obj.getString("kode_voucher"));
            editor.putString("jenisdiskvoucher", "nominal");
            editor.putString("jmldiskvoucher", obj.getString("jml_diskon"));
        } else if (jns.equals("member")) {
            editor.putString("jenisvoucher", "member");
            editor.putString("kodevoucher", obj.getString("kodemember"));
            editor.putString("jenisdiskvoucher", "persen");
            editor.putString("jmldiskvoucher", obj.getString("diskonmember"));
        }
        editor.commit();
        finish();
        startActivity(getIntent());
    }

    private class ServiceCekVoucher extends AsyncTask<String, String, String> {
        /**
         * These fields shadow the activity's json and jlist inside the task.
         */
        JSONObject json = null,obj = null,data = null;
        JSONArray jlist = null;
        String strResponse = "",arrString="";

        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog blocks input until onPostExecute dismisses it.
            progress = new TransparentProgressDialog(KonfirmasiActivity.this, "Checking Voucher Code...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>(2);
                param.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid","")));
                param.add(new BasicNameValuePair("kodevoucher", params[1]));
                param.add(new BasicNameValuePair("tglcekin", sharedpreferences.getString("tgldatang","")));
                param.add(new BasicNameValuePair("email_pemesan", sharedpreferences.getString("emailpemesan","")));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", param);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are reshaped into the service's own JSON shape so onPostExecute has one
                // path.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "Result : " + jsonString);
            try {
                json = new JSONObject(jsonString);
                if(json.getString("status").equals("success")){
                    obj = new JSONObject(json.getString("msg"));
                    if(obj.getString("isvalid").equals("true")){
                        data = new JSONObject(obj.getString("data"));
                        // Applying the voucher finishes and restarts the activity, so nothing may
                        // follow this call.
                        prosesVoucher(data, obj.getString("jenis"));
                    } else {
                        msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "Wrong Voucher Code or It's Expired");
                    }
                } else {
                    if(json.getString("status").equals("exception")){
                        msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    } else {
                        msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "JSONException : "+e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
                e.printStackTrace();
            }
        }
    }
}
