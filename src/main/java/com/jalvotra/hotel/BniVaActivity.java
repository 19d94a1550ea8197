/*
 * Shows a bank virtual-account payment screen for the order held in the "BookingSetting"
 * preferences. onCreate fills the order summary from those preferences and formats the amounts. It
 * then posts the order JSON built by wrapdata to the url_service preference plus "getbnivacode",
 * through an AsyncTask that blocks the screen with a progress dialog. On a "success" reply the
 * task stores va_code, va_exp_date and kode_booking in the same preferences, appends the booking
 * code to booking_history and reveals the transfer layout. Any other status, an unreadable reply
 * or a network exception shows the disconnect layout and a message dialog.
 */
package com.jalvotra.hotel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value this screen shows or sends is read from the "BookingSetting" preferences, so those
 * must already hold the order keys read in onCreate and wrapdata.
 */
public class BniVaActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "BniVaActivity";

    SharedPreferences sharedpreferences;

    RelativeLayout detailLayout;
    TextView txtkodebooking;
    /**
     * Mirrors whether detailLayout is shown; the toggle only flips it, so it must start out
     * matching the layout's real visibility.
     */
    private boolean isVisible = false;
    TextView buttonToggle;
    TextView bnkvacode, bnkbataswaktu;
    LinearLayout layoutbanktransfer;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; AsyncTask runs these in that order
     * on the main thread, so onPostExecute never sees it null.
     */
    private TransparentProgressDialog progress;
    private MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bni_va);

        //message
        msg = new MessageDialog();
        // The same file name is opened again in the AsyncTask; a different name there would read
        // empty values.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("BNI Bank Transfer Payment");

        //number format
        DecimalFormat decimalFormat = new DecimalFormat();
        // Groups thousands with the default locale's separator and drops decimals, e.g. 1500000
        // becomes "1,500,000" in an English locale.
        decimalFormat.applyPattern("#,###,###");

        txtkodebooking = (TextView) findViewById(R.id.invkodebooking);
        TextView bnkperiodetgl = (TextView) findViewById(R.id.invperiodetgl);
        TextView bnknamapemesan = (TextView) findViewById(R.id.invnamapemesan);
        TextView bnkemailpemesan = (TextView) findViewById(R.id.invemailpemesan);
        TextView bnknotelppemesan = (TextView) findViewById(R.id.invnotelppemesan);
        TextView bnknamajenis = (TextView) findViewById(R.id.invnamajenis);
        TextView bnkjmlroom = (TextView) findViewById(R.id.invjmlroom);
        TextView bnktotalbayar = (TextView) findViewById(R.id.invtotalbayar);
        TextView bnkdiskon = (TextView) findViewById(R.id.invdiskon);
        TextView bnksubtotal = (TextView) findViewById(R.id.invsubtotal);
        TextView bnktotalbayar2 = (TextView) findViewById(R.id.bnktotalbayar);

        bnkperiodetgl.setText(sharedpreferences.getString("tgldatang", "") + " - " + sharedpreferences.getString("tglpergi", ""));
        bnknamapemesan.setText(sharedpreferences.getString("namapemesan", ""));
        bnkemailpemesan.setText(sharedpreferences.getString("emailpemesan", ""));
        bnknotelppemesan.setText(sharedpreferences.getString("notelppemesan", ""));
        bnknamajenis.setText(sharedpreferences.getString("nama_jenis", ""));
        bnkjmlroom.setText(sharedpreferences.getString("jml_room", "") + " Kamar");

        // These three keys must hold integer strings; a missing key yields the default "", and
        // parseInt then throws NumberFormatException out of onCreate.
        int subtotal = Integer.parseInt(sharedpreferences.getString("subtotal", ""));
        int nomdiskon = Integer.parseInt(sharedpreferences.getString("nomdiskon", ""));
        int grandtotal = Integer.parseInt(sharedpreferences.getString("grandtotal", ""));

        bnksubtotal.setText("Rp. " +  decimalFormat.format(subtotal));
        bnkdiskon.setText("Rp. " + decimalFormat.format(nomdiskon));
        bnktotalbayar.setText("Rp. " + decimalFormat.format(grandtotal));
        // The grand total is written to two views, the summary and the separate transfer amount.
        bnktotalbayar2.setText("Rp. " + decimalFormat.format(grandtotal));

        // The order JSON is passed to execute as the second parameter, which doInBackground reads
        // as url[1].
        String dataorder = wrapdata();
        Log.d("dataorder",dataorder);
        // The endpoint name is appended with no separator, so url_service must end with one.
        String booking_url = sharedpreferences.getString("url_service", "") + "getbnivacode";
        // The request starts before bnkvacode, bnkbataswaktu and layoutbanktransfer are looked up
        // below. This works because onPostExecute is delivered on the main thread, which cannot
        // happen until onCreate has returned and those fields are set.
        new setDataAndRequestVACode().execute(booking_url, dataorder);


        detailLayout = (RelativeLayout) findViewById(R.id.relativeLayoutdetail);
        buttonToggle = (TextView) findViewById(R.id.togglebutton);
        // Shows or hides the details at once, with no animation, and keeps isVisible in step.
        buttonToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isVisible) {
                    detailLayout.setVisibility(View.GONE);
                    isVisible = false;
                } else if(!isVisible) {
                    detailLayout.setVisibility(View.VISIBLE);
                    isVisible = true;
                }
            }
        });

        TextView txtperingatan = (TextView) findViewById(R.id.txtperingatan);
        txtperingatan.setText("Please payment within the time limit of less than 2 hours . Otherwise your booking will be canceled.");

        TextView txtcarabayar = (TextView) findViewById(R.id.txtcarabayar);
        txtcarabayar.setText("From BNI ATM \n" +
                "1. Choose \"Transfer\" menu, then select \"Transfer ke Rekening BNI\" menu. \n" +
                "2. Input Payment Code \n" +
                "3. Input Amount of Payment. \n" +
                "4. Your confirmation name and amount of payment will appear, press OK if correct. \n" +
                "5. Your receipt will be printed.\n" +
                "\n" +
                "From Other ATM (ATM Bersama or Link) \n" +
                "1. Choose \"Transfer\" menu, then select \"Transfer ke Bank Lain\" menu. \n" +
                "2. Input BNI (009) Code Bank dan Payment Code \n" +
                "3. Input Amount of Payment. \n" +
                "4. Your confirmation name and amount of payment will appear, press OK if correct. \n" +
                "5. Your receipt will be printed.");

        bnkvacode = (TextView) findViewById(R.id.bnkvacode);
        bnkbataswaktu = (TextView) findViewById(R.id.bnkbataswaktu);
        layoutbanktransfer = (LinearLayout) findViewById(R.id.layoutbanktransfer);

    }

    /**
     * Takes a View so it can serve as a click handler. It starts HomeActivity without finishing
     * this one, so this screen stays on the back stack.
     */
    public void goHome(View v) {
        startActivity(new Intent(BniVaActivity.this, HomeActivity.class));
    }

    /**
     * Does not call super, so back never finishes this activity; each press pushes a new
     * HomeActivity instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(BniVaActivity.this, HomeActivity.class));
    }

    /**
     * booking_history with the booking code appended; the bank transfer screen records its
     * bookings the same way.
     */
    static String addToHistory(SharedPreferences sharedpreferences, String kode_booking) throws JSONException {
        // Returns the new JSON text but writes nothing; the caller must put and commit it. A
        // missing or empty history starts a fresh array. A duplicate code is appended again.
        // Stored text that is not a JSON array throws JSONException. Example: history ["A1"] and
        // code "B2" give ["A1","B2"].
        JSONArray newJsonArr = null;
        if(sharedpreferences.getString("booking_history", "").equals("")) {
            newJsonArr = new JSONArray();
        } else {
            newJsonArr = new JSONArray(sharedpreferences.getString("booking_history", ""));
        }

        newJsonArr.put(kode_booking);
        return newJsonArr.toString();
    }

    //wrap data
    public String wrapdata() {
        // Relies on sharedpreferences already being set in onCreate and always uses the method
        // value "bniva".
        return wrapdata(sharedpreferences, "bniva");
    }

    /**
     * The order held in the preferences as JSON, with the given payment method; the bank transfer
     * and credit card screens send it too.
     */
    static String wrapdata(SharedPreferences sharedpreferences, String metode_bayar) {
        // Every value, totals included, is sent as the string stored in preferences, and a missing
        // key becomes "". Because a HashMap is used, the order of keys in the JSON is not fixed.
        HashMap map = new HashMap();

        map.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        map.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        map.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        map.put("tgl_checkin", sharedpreferences.getString("tgldatang", ""));
        map.put("tgl_checkout", sharedpreferences.getString("tglpergi", ""));
        map.put("metode_bayar", metode_bayar);
        map.put("kode_jenis", sharedpreferences.getString("kode_jenis", ""));
        map.put("nama_jenis", sharedpreferences.getString("nama_jenis", ""));
        map.put("jml_room", sharedpreferences.getString("jml_room", ""));
        map.put("jml_person", sharedpreferences.getString("jmlperson", ""));
        map.put("listharga", sharedpreferences.getString("listharga", ""));
        map.put("grandtotal", sharedpreferences.getString("grandtotal", ""));


        // Voucher details are sent only when "voucher" is exactly "true". Referral bonus fields
        // are added only when jenisvoucher is also "referral". Any other value sends just
        // "voucher":"false".
        if(sharedpreferences.getString("voucher", "").equals("true")) {
            map.put("voucher", "true");
            map.put("jenisvoucher", sharedpreferences.getString("jenisvoucher", ""));
            map.put("kodevoucher", sharedpreferences.getString("kodevoucher", ""));
            map.put("jenisdiskvoucher", sharedpreferences.getString("jenisdiskvoucher", ""));
            map.put("jmldiskvoucher", sharedpreferences.getString("jmldiskvoucher", ""));

            if(sharedpreferences.getString("jenisvoucher", "").equals("referral")) {
                map.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral", ""));
                map.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral", ""));
            }
        } else {
            map.put("voucher", "false");
        }

        JSONObject jsonObject = new JSONObject(map);
        Log.d(DEBUG_TAG, "MapToJson: " + jsonObject.toString());

        return jsonObject.toString();
    }

    /****** set to server class *****/
    private class setDataAndRequestVACode extends AsyncTask<String, String, String> {
        /**
         * Held per task instance; json keeps the last parsed reply.
         */
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            //start a progress dialog here
            progress = new TransparentProgressDialog(BniVaActivity.this, "Payment Processing...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
                // Sends three form fields: keyid and mode_transaksi from preferences, and
                // dataorder, the order JSON passed in as url[1].
                valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                valuePairs.add(new BasicNameValuePair("dataorder", url[1]));
                valuePairs.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));

                strResponse = MyWebService.callHttpRequestGeneral(url[0], "POST", valuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is turned into a reply with status "exception", and JSONObject.quote
                // escapes the message. onPostExecute then handles network errors through the same
                // JSON path as server replies.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // The dialog is dismissed before parsing, so it never stays over a result or an error.
            if (progress.isShowing()) {progress.dismiss();}
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);

            //tampilkan dialog koneksi fail
            RelativeLayout disconnectlayout = (RelativeLayout) findViewById(R.id.layoutdisconnect);

            try{
                json = new JSONObject(jsonString);

                if (json.getString("status").equals("success")) {
                    sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    // The msg field is read as a string and parsed again as its own JSON object
                    // holding va_code, va_exp_date and kode_booking.
                    JSONObject jsonmsg = new JSONObject(json.getString("msg"));

                    editor.putString("va_code", jsonmsg.getString("va_code"));
                    editor.putString("va_exp_date", jsonmsg.getString("va_exp_date"));
                    editor.putString("kode_booking", jsonmsg.getString("kode_booking"));

                    // addToHistory reads the history already committed, so the new code is
                    // appended to the earlier list. commit writes it synchronously before the
                    // views are updated.
                    editor.putString("booking_history", addToHistory(sharedpreferences, jsonmsg.getString("kode_booking")));
                    editor.commit();

                    txtkodebooking.setText(jsonmsg.getString("kode_booking"));
                    bnkvacode.setText(jsonmsg.getString("va_code"));
                    bnkbataswaktu.setText(jsonmsg.getString("va_exp_date") + " WIB \n"
                                            + "(WITA +1 Jam | WIT +2 Jam)");

                    // The transfer block becomes visible only here, once a payment code exists.
                    layoutbanktransfer.setVisibility(View.VISIBLE);

                } else if(json.getString("status").equals("exception")) {
                    disconnectlayout.setVisibility(View.VISIBLE);
                    msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));

                } else {
                    disconnectlayout.setVisibility(View.VISIBLE);
                    msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                disconnectlayout.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "JSONException : " + e.toString() );
                msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                disconnectlayout.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString() );
                msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), "Could not connect to server");
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates a view's layout height from its current height to a target, over the given
     * duration, with a decelerating interpolator.
     */
    public static class ExpandOrCollapse {
        public static void expand(final View v, int duration, int targetHeight) {
            int prevHeight  = v.getHeight();
            // Made visible before the animation starts so the growth can be seen. A view that was
            // GONE reports height 0, so it grows from 0.
            v.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Setting the layout height has no visible effect until requestLayout runs, so
                    // it is called on every frame.
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
        /**
         * Shrinks from the current height to targetHeight, then hides the view when the last frame
         * is reached.
         */
        public static void collapse(final View v, int duration, int targetHeight) {
            int prevHeight  = v.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                    // Hidden only once the height has reached its target, so the collapse shows.
                    if (animation.getAnimatedFraction() == 1f) {
                        v.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

}
