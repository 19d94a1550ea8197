/*
 * Lists the hotels whose details are kept as four parallel JSON arrays in the "BookingSetting"
 * preferences (keys, names, image names, addresses). onCreate zips the arrays by index into one
 * map per hotel and hands the list to ListHotelAdapter. Tapping a row stores that hotel's key,
 * name and image name back into the same preferences and opens HomeActivity. setKeyID does the
 * same store-and-open from the arrays by position.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ListHotelActivity extends Activity {

    SharedPreferences SP;
    String[] keys, names, images, alamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_hotel);

        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        String jskeys = SP.getString("jskeys","");
        String jsnames = SP.getString("jsnames","");
        String jsimages = SP.getString("jsimages","");
        String jsalamat = SP.getString("jsalamat","");
        try {
            JSONArray jKeys = new JSONArray(jskeys);
            JSONArray jNames = new JSONArray(jsnames);
            JSONArray jImages = new JSONArray(jsimages);
            JSONArray jAlamat = new JSONArray(jsalamat);

            ArrayList<String> arKeys = new ArrayList<String>();
            ArrayList<String> arNames = new ArrayList<String>();
            ArrayList<String> arImages = new ArrayList<String>();
            ArrayList<String> arAlamat = new ArrayList<String>();
            // The loop length comes from the keys array, so the other three arrays must be at
            // least as long; otherwise getString throws, the JSONException is caught, and the
            // String arrays stay unset.
            for(int i=0; i < jKeys.length(); i++){
                arKeys.add(jKeys.getString(i));
                arNames.add(jNames.getString(i));
                arImages.add(jImages.getString(i));
                arAlamat.add(jAlamat.getString(i));
            }
            keys = arKeys.toArray(new String[arKeys.size()]);
            names = arNames.toArray(new String[arNames.size()]);
            images = arImages.toArray(new String[arImages.size()]);
            alamat = arAlamat.toArray(new String[arAlamat.size()]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        for(int i = 0;i < keys.length;i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key_id",keys[i]);
            map.put("nama_hotel",names[i]);
            map.put("gbr_hotel",images[i]);
            map.put("alamat_hotel",alamat[i]);
            listItem.add(map);
            Log.w("PUT","key:"+keys[i]+"; name:"+names[i]+"; images:"+images[i]+"; alamat:"+alamat[i]);
        }
        ListView list;
        list = (ListView) findViewById(R.id.listviewhotel);
        ListHotelAdapter adapter = new ListHotelAdapter(this,listItem,SP);
        list.setAdapter(adapter);
    }

    /**
     * Adapter over the per-hotel maps built in onCreate; each row shows name, drawable image and
     * address, and writes the selected hotel into SPc on click.
     */
    private static class ListHotelAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so it is shared by all adapter instances and reassigned by each constructor.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;
        private SharedPreferences SPc;

        public ListHotelAdapter(Activity a, ArrayList<HashMap<String, String>> d, SharedPreferences SPn) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
            SPc = SPn;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the hotel map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View vi, ViewGroup parent) {
            // Recycled row views are reused; only a null view is inflated.
            if (vi == null)
                vi = inflater.inflate(R.layout.list_hotel_item, parent,false);

            TextView namehotel = (TextView) vi.findViewById(R.id.namehotel); // title image
            ImageView imghotel = (ImageView) vi.findViewById(R.id.imghotel); // image
            RelativeLayout relhotel = (RelativeLayout) vi.findViewById(R.id.relhotel); // relLayout
            TextView alamathotel = (TextView) vi.findViewById(R.id.alamathotel); // desc
            // A fresh map per getView call holds this row's values for the click listener, so a
            // recycled view's new listener always acts on the row it now shows.
            final HashMap<String, String> finalItem = new HashMap<String, String>();

            HashMap<String, String> item = data.get(position);
            // Setting all values in listview
            namehotel.setText(item.get("nama_hotel"));
            // gbr_hotel is a drawable resource name, resolved through getImageId.
            imghotel.setImageResource(getImageId(activity, item.get("gbr_hotel")));
            alamathotel.setText(item.get("alamat_hotel"));

            Log.w("VIEW","pos: "+String.valueOf(position)+"key:"+item.get("key_id")+"; name:"+item.get("nama_hotel")+"; images:"+item.get("gbr_hotel"));

            finalItem.put("key_id" , item.get("key_id"));
            finalItem.put("nama_hotel" , item.get("nama_hotel"));
            finalItem.put("gbr_hotel" , item.get("gbr_hotel"));

            relhotel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // commit writes synchronously, so the keys are stored before HomeActivity is
                    // started.
                    SharedPreferences.Editor editor = SPc.edit();
                    editor.putString("keyid", finalItem.get("key_id"));
                    editor.putString("hotelname", finalItem.get("nama_hotel"));
                    editor.putString("hotelimage", finalItem.get("gbr_hotel"));
                    editor.commit();

                    Intent i = new Intent(activity.getApplicationContext(), HomeActivity.class);
                    activity.startActivity(i);
                }
            });
            return vi;
        }
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * Same store-and-open as the row click, but reads from the String arrays by position and saves
     * with apply, which writes asynchronously.
     */
    void setKeyID(int position){
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("keyid", keys[position]);
        editor.putString("hotelname", names[position]);
        editor.putString("hotelimage", images[position]);
        editor.apply();

        Intent i = new Intent(this,HomeActivity.class);
        startActivity(i);
    }

}
