/*
 * Fills the room detail page from three extras sent by RoomActivity, with the image loaded through
 * ImageLoader.
 */
package com.jalvotra.hotel;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

/**
 * Shows one room type: name, image and description, as handed over in the extras.
 */
public class DetailKamarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_kamar);

        // getExtras is null when no extras were sent, so the calls below need the intent to carry
        // them.
        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Room Detail");
        actionBar.setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.detailnamajenis)).setText(extras.getString("VAR_NAMA_JENIS"));
        ((TextView) findViewById(R.id.detaildeskripsi)).setText(extras.getString("VAR_DESKRIPSI"));
        // A new ImageLoader is made on each onCreate and is given the image address as received.
        new ImageLoader(this).DisplayImage(extras.getString("VAR_GBR_UTAMA"), (ImageView) findViewById(R.id.detailgbr));
    }
}
