/*
 * Shows the stored gallery as swipeable full-screen pages. onCreate parses "gallerylist" once into
 * galleries and falls back to an empty array when the value is absent or unreadable. It then sets
 * the pager's adapter and jumps to the tapped page. GalleryPagerAdapter inflates one page per
 * entry on demand, with its title and image, and removes it again when the pager lets it go.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen gallery: pages through the pictures GalleryActivity stored under "gallerylist",
 * starting at the tapped "position".
 */
public class GallerySlideActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "GallerySlideActivity";
    JSONArray galleries;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_slide);
        getSupportActionBar().setTitle("Gallery");
        imageLoader = new ImageLoader(this);
        try {
            galleries = new JSONArray(getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).getString("gallerylist", "[]"));
        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "JSONException : " + e.toString());
            galleries = new JSONArray();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vpgallery);
        pager.setAdapter(new GalleryPagerAdapter());
        // "position" must be sent as a decimal string extra; ViewPager clamps it to the available
        // pages.
        pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("position")));
    }

    private class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return galleries.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.list_gallery_item, container, false);
            // Items are read with opt calls, so a missing title or image yields an empty string
            // instead of an exception.
            JSONObject item = galleries.optJSONObject(position);
            ((TextView) page.findViewById(R.id.gallerytitle)).setText(item.optString("title"));
            imageLoader.DisplayImage(item.optString("gbr_gallery"), (ImageView) page.findViewById(R.id.galleryimg));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
