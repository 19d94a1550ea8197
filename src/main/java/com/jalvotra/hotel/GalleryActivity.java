/*
 * Loads a list of gallery images from a web service and shows them in a grid, where tapping an
 * image opens a slide view. onCreate reads the service base URL from the "BookingSetting"
 * preferences and starts the getgallery task. That task posts the stored keyid on a background
 * thread and hands the raw response to onPostExecute on the UI thread. There the JSON becomes a
 * list of maps, the raw array is saved under "gallerylist", and a GalleryAdapter is attached to
 * the grid. galleries and galleryAdapter stay null until a successful, non-empty response arrives.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
    SharedPreferences SP;
    /**
     * Filled in onPostExecute with one map per gallery entry, keyed "index", "title" and
     * "gbr_gallery", in the same order as the JSON array.
     */
    ArrayList<HashMap<String, String>> galleries;
    MessageDialog msg;
    private static final String DEBUG_TAG = "GalleryActivity";
    GalleryAdapter galleryAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Gallery");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The endpoint is the stored base URL with "getgallery" appended directly, so the stored
        // value must end with its own separator; if "url_service" is unset the task receives just
        // "getgallery".
        String surl = SP.getString("url_service", "") + "getgallery";
        new getgallery().execute(surl);
    }
    /**
     * Adapts the gallery maps to grid cells; being static, it reaches the activity only through
     * the Activity passed to its constructor.
     */
    private static class GalleryAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        public ImageLoader imageLoader;
        /**
         * Static, so it is shared by every adapter instance and replaced each time one is
         * constructed.
         */
        private static LayoutInflater inflater=null;
        public GalleryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One loader per adapter; every cell's image is displayed through it.
            imageLoader=new ImageLoader(activity.getApplicationContext());
        }
        public int getCount() {
            return data.size();
        }
        /**
         * Returns the position itself rather than the map, so code that needs the entry must index
         * the data list.
         */
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid supplies one and inflates a new cell only otherwise. It
         * then rebinds the title, image and click listener for this position, since a recycled
         * view still carries the previous item's values.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            if(convertView==null) {
                vi = inflater.inflate(R.layout.list_gallery_item, null);
            }
            TextView title = (TextView)vi.findViewById(R.id.gallerytitle);
            ImageView gallery_img=(ImageView)vi.findViewById(R.id.galleryimg);
            HashMap<String, String> item = data.get(position);
            title.setText(item.get("title"));
            imageLoader.DisplayImage(item.get("gbr_gallery"),gallery_img);
            // The position is also the item's index in the stored "gallerylist" array, because the
            // list is built in array order; for example, the third cell sends "2".
            final String pos= String.valueOf(position);
            gallery_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position travels as a string extra under "position", not as an int.
                    Intent i1 = new Intent(activity.getApplicationContext(), GallerySlideActivity.class);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("position",pos);
                    i1.putExtras(dataBundle);
                    activity.startActivity(i1);

                }
            });
            return vi;
        }
    }

    /**
     * Runs the gallery request: doInBackground does the network call off the UI thread and always
     * returns a JSON string, and onPostExecute parses that string and updates views on the UI
     * thread.
     */
    private class getgallery extends AsyncTask<String, String, String> {
        JSONObject json = null;JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        protected void onPreExecute() {
        }
        protected String doInBackground(String... param) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                strResponse = MyWebService.callHttpRequestGeneral(param[0],"POST",nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is wrapped as a JSON object with status "exception" and the quoted
                // exception text. onPostExecute therefore sees the same shape as a server reply
                // and shows that text in a dialog.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";

            }
            return strResponse;
        }

        @Override
        protected void onPostExecute( String jsonString ) {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress1);
            final TextView txProgress = (TextView) findViewById(R.id.txprogress);
            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);
                json = new JSONObject(jsonString);
                galleries = new ArrayList<HashMap<String, String>>();
                // Only a "success" status fills the grid; any other status shows the server's
                // "msg" in a dialog and leaves the progress indicator visible.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if(jlist.length()>0) {
                        // The raw array text is cached in preferences only when it holds at least
                        // one entry, so an empty reply keeps any earlier cached list.
                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("gallerylist", json.getString("msg"));
                        editor.apply();
                        for(int i = 0; i<jlist.length(); i++) {
                            JSONObject c = jlist.getJSONObject(i);
                            String index= String.valueOf(i);
                            String title= c.getString("title");
                            String gbr_gallery=c.getString("gbr_gallery");
                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("index",index);
                            map.put("title",title);
                            map.put("gbr_gallery",gbr_gallery);
                            // adding HashMap to ArrayList
                            galleries.add(map);
                        }
                        galleryAdapter = new GalleryAdapter(GalleryActivity.this, galleries);
                        final GridView gridview = (GridView) findViewById(R.id.gallerygridview);
                        gridview.setAdapter(galleryAdapter);
                        progressBar.setVisibility(View.GONE);
                        txProgress.setVisibility(View.GONE);
                    }
                    else {
                        // An empty array hides the spinner but keeps the progress text visible,
                        // now reading "Data not Found".
                        Log.d(DEBUG_TAG, "msg : no data");
                        Toast.makeText(GalleryActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        txProgress.setText("Data not Found");
                    }
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(GalleryActivity.this, GalleryActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(GalleryActivity.this, GalleryActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                }                 // try buat json
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(GalleryActivity.this, GalleryActivity.this.getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException, such as when a view lookup returns null, is reported
                // with a fixed connection-failure message instead of crashing the activity.
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(GalleryActivity.this, GalleryActivity.this.getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }//catch(NullPointer)
        }                    //onPostExec
    }
}
