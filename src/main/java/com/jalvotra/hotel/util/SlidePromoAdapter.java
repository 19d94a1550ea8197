/*
 * Backs a ViewPager with one ImageView per promo map. Each view is created when the pager asks for
 * a position and removed when the pager drops it. A single ImageLoader fetches the pictures, so
 * pages share its bitmap cache.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of the home screen's promo slider, one per promo, each showing its image "gbr_promo".
 */
public class SlidePromoAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> promos;
    private ImageLoader imageLoader;

    public SlidePromoAdapter(Context context, ArrayList<HashMap<String, String>> promos) {
        this.context = context;
        this.promos = promos;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return promos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loads asynchronously, so the page is added empty and filled when the bitmap arrives.
        imageLoader.DisplayImage(promos.get(position).get("gbr_promo"), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
