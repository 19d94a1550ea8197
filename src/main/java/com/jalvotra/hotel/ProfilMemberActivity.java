/*
 * Shows the signed-in member's name, email, phone and city from the BookingSetting preferences,
 * the keys RegisterActivity stores after a successful registration; nothing is fetched from the
 * network.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ProfilMemberActivity extends AppCompatActivity {
    SharedPreferences SP;
    TextView tvNama, tvEmail, tvNotelp, tvKota;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_member);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("My Account");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        init();
    }

    void init() {
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        tvNama = (TextView)findViewById(R.id.profil_nama);
        tvEmail = (TextView)findViewById(R.id.profil_email);
        tvNotelp = (TextView)findViewById(R.id.profil_phone);
        tvKota = (TextView)findViewById(R.id.profil_city);

        // A missing key yields an empty string, so a user who never registered sees blank fields
        // rather than an error.
        tvNama.setText(SP.getString("membername", ""));
        tvEmail.setText(SP.getString("memberemail", ""));
        tvNotelp.setText(SP.getString("memberphone", ""));
        tvKota.setText(SP.getString("membercity", ""));
    }
}
