/*
 * Opens the payment gateway inside the app with a POST. onCreate builds the same three fields the
 * bank transfer request sends, with the order made by BniVaActivity.wrapdata for "creditcard". It
 * form-encodes them with MyWebService.encodeForm and posts the bytes to "url_payment" in the
 * WebView. From then on the gateway page runs on its own, and the activity reads no result.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvotra.hotel.util.MyWebService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Credit card payment: posts the hotel's keyid, the order and the transaction mode to the payment
 * gateway page ("url_payment") in a WebView, where the guest pays.
 */
public class PembayaranCcActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "PembayaranCcActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran_cc);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Credit Card Payment");

        SharedPreferences sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
        valuePairs.add(new BasicNameValuePair("dataorder", BniVaActivity.wrapdata(sharedpreferences, "creditcard")));
        valuePairs.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));

        WebView webView = (WebView) findViewById(R.id.webviewpayment);
        // JavaScript is switched on for the gateway page's scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        try {
            webView.postUrl(sharedpreferences.getString("url_payment", ""), MyWebService.encodeForm(valuePairs).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d(DEBUG_TAG, "UnsupportedEncodingException : " + e.toString());
        }
    }
}
