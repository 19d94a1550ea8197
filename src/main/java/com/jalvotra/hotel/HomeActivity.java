/*
 * Runs the hotel app's home screen, where the user picks a check-in date, a number of nights and a
 * number of guests, and then starts a room search. All of this state lives in the private
 * "BookingSetting" preferences. onCreate first writes the service URLs and a default booking into
 * those preferences (today, tomorrow, one guest). It then wires the drawer, buttons and choosers,
 * and starts three background requests for hotel configuration, hotel profile and promotions,
 * which write their results back to the same preferences and views. Dates travel as dd/MM/yyyy
 * strings between the pickers, the preferences and the two display helpers. getCekRoom reads them
 * back, checks their order and forwards them as extras.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlidePromoAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the navigation item listener, but items from the right-hand drawer are handled by a
 * separate anonymous listener registered in onCreate.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String DEBUG_TAG = "HomeActivity";
    /**
     * Handle on the "BookingSetting" preferences, the shared store through which the pickers, the
     * three background tasks and getCekRoom exchange dates, guest count and server settings.
     */
    SharedPreferences SP;
    DrawerLayout drawer;
    /**
     * Date the pickers open on: seeded with today in onCreate and overwritten by each pick. The
     * month is 0-based, as Calendar and DatePicker supply it, which is why it can index
     * arrMonthNum directly.
     */
    int mDay;
    int mMonth;
    int mYear;
    /**
     * Month abbreviations indexed by the 1-based month parsed from a dd/MM/yyyy string, so index 0
     * is a blank filler; "03" parses to 3 and yields "Mar".
     */
    private String[] arrMonth = {"","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Two-digit month numbers indexed by the 0-based picker month, so picker month 0 maps to "01".
     */
    private String[] arrMonthNum = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * Holds whichever chooser list (nights or guests) was built last; each dialog reassigns it
     * before attaching its click listener.
     */
    ListView listView = null;

    /**
     * Formatter for every date stored in preferences; the display helpers cut these strings at
     * fixed offsets, so they rely on this exact ten-character shape.
     */
    SimpleDateFormat dateFormatter;

    /**
     * Shows titled message dialogs for validation errors and server replies.
     */
    MessageDialog msg;
    /** Advances the promo slider; cancelled when the screen is destroyed. */
    Timer timer;

    /**
     * Check-in picker callback: builds the dd/MM/yyyy string, stores it as tgldatang and resets
     * check-out to the following day. For a pick of day 9 in picker month 2, LPad gives "09" and
     * arrMonthNum[2] gives "03", so the string starts "09/03/".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    String tgldatang=LPad(""+mDay,"0",2)+"/"+LPad(""+arrMonthNum[mMonth],"0",2)+"/"+mYear;

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("tgldatang",tgldatang);

                    // Shown before the parse, so the check-in label updates even if computing
                    // check-out fails.
                    setTampilanTgl2("checkin",tgldatang);

                    try {
                        // Re-parsing the string just built gives a Date to add one day to; a
                        // check-in on the last day of a month rolls into the next month through
                        // Calendar.add.
                        Date varTgl = dateFormatter.parse(tgldatang);
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(varTgl);
                        cal1.add(Calendar.DATE,1);
                        setTampilanTgl2("checkout", dateFormatter.format(cal1.getTime()) );
                        editor.putString("tglpergi",dateFormatter.format(cal1.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Committed after the try, so tgldatang is saved even when the parse fails and
                    // tglpergi is never written.
                    editor.commit();
                }
            };

    /**
     * Check-out picker callback for dialog id 2: stores the chosen date as tglpergi without
     * comparing it to check-in, since getCekRoom does that later. It displays the date through
     * setTampilanTgl, which fills the separate day, weekday, month and year labels rather than the
     * single check-out line.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    String tgl=LPad(""+mDay,"0",2)+"/"+LPad(""+arrMonthNum[mMonth],"0",2)+"/"+mYear;

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("tglpergi",tgl);
                    editor.commit();

                    setTampilanTgl("checkout",tgl );
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        msg = new MessageDialog();

        // Opened before anything else touches SP, because every listener and task below reads or
        // writes through this field.
        SP = getSharedPreferences("BookingSetting",MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayShowTitleEnabled(true);

        dateFormatter = new SimpleDateFormat( "dd/MM/yyyy", Locale.US);

        // Tomorrow's date; the Calendar is final because the nights chooser below captures it and
        // overwrites it on every pick.
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date());
        cal1.add(Calendar.DATE,1);

        // The initial labels show today as check-in and tomorrow as check-out, matching the values
        // stored in preferences further down.
        setTampilanTgl2("checkin",dateFormatter.format(new Date()));
        setTampilanTgl2("checkout",dateFormatter.format(cal1.getTime()) );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The right-hand drawer gets its own listener; after any item, including an unrecognised
        // id, it closes the END drawer and reports the item as handled.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_right);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int id = item.getItemId();

                    if (id == R.id.nav_profil_hotel){
                        Intent Prof_hotel = new Intent(HomeActivity.this, ProfilHotelActivity.class);
                        startActivity(Prof_hotel);
                    }else if (id == R.id.nav_history_pemesanan) {
                        Intent historyCek = new Intent(HomeActivity.this, HistoryPemesananActivity.class);
                        startActivity(historyCek);
                    } else if (id == R.id.nav_gallery) {

                        Intent gallery = new Intent(HomeActivity.this, GalleryActivity.class);
                        startActivity(gallery);

                    } else if (id == R.id.nav_rooms) {

                        Intent pindah = new Intent(HomeActivity.this, RoomActivity.class);
                        Bundle c=new Bundle();
                        // The room list receives its category through the kategori string extra.
                        c.putString("kategori","rooms");
                        pindah.putExtras(c);
                        startActivity(pindah);
                    }

                    drawer.closeDrawer(GravityCompat.END);
                    return true;
                }
            });
        }

        // Seeds the picker fields with today, so the first check-in picker opens on the current
        // date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DATE);

        // Each launch overwrites the service URLs and resets the booking to today, tomorrow and
        // one guest, discarding selections from an earlier visit.
        SharedPreferences.Editor editor = SP.edit();

        editor.putString("url_service", "https://booking.hotelapp.example/app/api/");
        editor.putString("url_image", "https://booking.hotelapp.example/lib/img/kamar/");
        editor.putString("url_payment", "https://pay.hotelapp.example/bookingengine/paymentprocess/");
        editor.putString("modetransaksi", "development");
        editor.putString("voucher","false");

        editor.putString("tgldatang",dateFormatter.format(new Date()));
        editor.putString("tglpergi",dateFormatter.format(cal1.getTime()));
        editor.putString("jmlperson","1");

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the url_service reads below already see the new base URL.
        editor.apply();

        LinearLayout promo = (LinearLayout) findViewById(R.id.btnpromo);
        LinearLayout mybook = (LinearLayout) findViewById(R.id.btnmybook);

        promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listpromo = new Intent(HomeActivity.this, ListPromoActivity.class);
                startActivity(listpromo);
            }
        });

        mybook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyPemesanan = new Intent(HomeActivity.this, HistoryPemesananActivity.class);
                startActivity(historyPemesanan);
            }
        });

        // Marks the member as logged out before opening the browser login page, passing the stored
        // keyid (empty when none is set) as a query parameter.
        LinearLayout loginku = (LinearLayout) findViewById(R.id.btnlogin);
        loginku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = SP.edit();
                editor.putString("memberlogin", "false");
                editor.commit();
                Intent weblogin = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://booking.hotelapp.example/member/login?keyid=" + SP.getString("keyid","")));
                startActivity(weblogin);
            }
        });

        // Each request URL is url_service plus an endpoint name, so these must run after the
        // preferences above are written; their results arrive later in each task's onPostExecute.
        String urlhotelconfig = SP.getString("url_service", "")+"gethotelconfig";
        new gethotelconfig().execute(urlhotelconfig);

        String urlhotelprof = SP.getString("url_service", "")+"getdetailhotel";
        new gethotelprofile().execute(urlhotelprof);

        RelativeLayout checkin= (RelativeLayout) findViewById(R.id.reltglcheckin);
        RelativeLayout checkout= (RelativeLayout) findViewById(R.id.reltglcheckout);

        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows managed dialog id 1, which onCreateDialog maps to the check-in picker.
                showDialog(1);
            }
        });

        // Tapping check-out opens a list of night counts rather than a date picker.
        if(checkout != null) {
            checkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(HomeActivity.this);

                    View Viewlayout = getLayoutInflater().inflate(R.layout.list_night, null);
                    myAlertDialog.setView(Viewlayout);
                    myAlertDialog.setTitle("Choose Period");


                    ArrayList<String> data = new ArrayList<>();
                    // Eleven entries, x from 0 to 10, labelled 1 through 11 nights.
                    for (int x = 0; x <= 10; x++) {
                        data.add((x + 1) + " Night(s)");
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_list_item_1, data.toArray(new String[data.size()]));
                    listView = (ListView) Viewlayout.findViewById(R.id.listviewnight);
                    listView.setAdapter(arrayAdapter);

                    myAlertDialog.setCancelable(true);
                    myAlertDialog.setNegativeButton("Cancel", null);

                    final AlertDialog ad = myAlertDialog.create();

                    ad.show();

                    // Attached after show(), on the list view inflated for this particular dialog.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                            // Check-out is derived from the stored check-in plus the chosen count.
                            // Tapping position 2 means 3 nights, so a check-in on day 9 gives
                            // check-out on day 12, and that count is also saved as lamainap.
                            String dateIn = SP.getString("tgldatang","");
                            try {
                                Date varTgl = dateFormatter.parse(dateIn);
                                cal1.setTime(varTgl);
                                cal1.add(Calendar.DATE,(position+1));

                                SharedPreferences.Editor editor = SP.edit();
                                editor.putString("tglpergi",dateFormatter.format(cal1.getTime()));
                                editor.putString("lamainap",String.valueOf((position+1)));
                                editor.commit();

                                TextView jmlmalam = (TextView) findViewById(R.id.jml_malam);
                                jmlmalam.setText(String.valueOf((position+1))+" Night(s)");

                                setTampilanTgl2("checkout",dateFormatter.format(cal1.getTime()));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Dismissed outside the try, so the dialog closes even when the stored
                            // check-in fails to parse.
                            ad.dismiss();
                        }
                    });

                }
            });
        }

        LinearLayout topbutton = (LinearLayout) findViewById(R.id.relativeLayouttopbutton);
        if(topbutton != null) {
            topbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gallery = new Intent(HomeActivity.this, GalleryActivity.class);
                    startActivity(gallery);
                }
            });
        }

        LinearLayout topbutton2 = (LinearLayout) findViewById(R.id.relativeLayouttopbutton2);
        if(topbutton2 != null) {
            topbutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the menu screen with fragment_pos "1" passed as a string extra.
                    Intent fragmentData = new Intent(HomeActivity.this, IHExpMenuActivity.class);
                    Bundle latest = new Bundle();
                    latest.putString("fragment_pos", "1");
                    fragmentData.putExtras(latest);
                    startActivity(fragmentData);
                }
            });
        }

        // Guest chooser: the same list-in-dialog pattern as the nights chooser, offering 1 to 11
        // guests. Position p stores p+1 as jmlperson and updates the guest label.
        RelativeLayout guest= (RelativeLayout) findViewById(R.id.relguest);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(HomeActivity.this);

                View Viewlayout = getLayoutInflater().inflate(R.layout.list_night, null);
                myAlertDialog.setView(Viewlayout);
                myAlertDialog.setTitle("Choose Guest");

                ArrayList<String> data = new ArrayList<>();
                for (int x = 0; x <= 10; x++) {
                    data.add((x + 1) + " Guest(s)");
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_list_item_1, data.toArray(new String[data.size()]));
                listView = (ListView) Viewlayout.findViewById(R.id.listviewnight);
                listView.setAdapter(arrayAdapter);

                myAlertDialog.setCancelable(true);
                myAlertDialog.setNegativeButton("Cancel", null);

                final AlertDialog ad = myAlertDialog.create();

                ad.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                            SharedPreferences.Editor editor = SP.edit();
                            editor.putString("jmlperson",String.valueOf((position+1)));
                            editor.apply();

                            TextView jmlper = (TextView) findViewById(R.id.jmlperson);
                            jmlper.setText(String.valueOf((position+1))+" Guest(s)");

                            ad.dismiss();
                    }
                });

            }
        });

        // The promo request builds the slider and starts the timer that onDestroy cancels.
        String urlpromo = SP.getString("url_service", "")+"getpromo";
        new getslideimg().execute(urlpromo);


    }

    @Override
    protected void onDestroy() {
        // timer stays null until promos have loaded, so it is checked first. Cancelling it stops
        // the timer thread from posting slide changes to a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new DatePickerDialog(this,
                    mDateSetListener1,
                    mYear, mMonth, mDay);
        } else if(id == 2){
            return new DatePickerDialog(this,
                    mDateSetListener2,
                    mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Left-pads str with pad until it reaches len characters: LPad("9","0",2) gives "09", and a
     * string already len or longer comes back unchanged.
     */
    private String LPad(String str, String pad, int len) {
        while (str.length() < len) {
            str = pad + str;
        }
        return str;
    }

    /**
     * Click handler that starts the room search. It reads the stored dates and guest count and
     * rejects, with a dialog, a check-out before check-in or a check-in before today; otherwise it
     * opens the room check screen with the three values as extras.
     */
    public void getCekRoom(View v){

        Intent cekroom=new Intent(HomeActivity.this, CekRoomActivity.class);

        String jmlper = SP.getString("jmlperson","");
        String tgldatang = SP.getString("tgldatang", "");
        String tglpergi = SP.getString("tglpergi", "");

        try {
            // Formatting and then parsing today drops the time of day, so a check-in of today
            // compares as 0 and passes the second check.
            Date varTgl0 = dateFormatter.parse( dateFormatter.format(new Date()) );
            Date varTgl1 = dateFormatter.parse( tgldatang );
            Date varTgl2 = dateFormatter.parse( tglpergi );

            Log.d("Tgl Compare" , String.valueOf(varTgl2.compareTo( varTgl1 )) );
            Log.d("Tgl Compare Now: " , String.valueOf(varTgl1.compareTo( varTgl0 )) );

            // Equal check-in and check-out compare as 0 and are accepted; only a check-out
            // strictly earlier than check-in fails here.
            if(varTgl2.compareTo( varTgl1 ) < 0  ){
                msg.MessageDialog(this,getResources().getString(R.string.app_name),"Tgl Check Out harus lebih besar dari Tgl Check In");
            }else if(varTgl1.compareTo( varTgl0 ) < 0 ){
                msg.MessageDialog(this,getResources().getString(R.string.app_name),"Tgl Check In harus lebih besar dari Tgl Hari Ini");
            }else{
                SP = getSharedPreferences("BookingSetting",MODE_PRIVATE);

                SharedPreferences.Editor editor = SP.edit();
                editor.putString("jmlperson",jmlper);
                editor.commit();

                Bundle c=new Bundle();
                c.putString("VAR_TGLDATANG",tgldatang);
                c.putString("VAR_TGLPERGI",tglpergi);
                c.putString("VAR_PERSON",jmlper);

                cekroom.putExtras(c);

                startActivity(cekroom);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggle the right-hand navigation drawer
        if(id == R.id.action_openRight){
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END);
            } else {
                drawer.openDrawer(GravityCompat.END);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, checking the left one before the right, and leaves the
        // screen only when neither is open.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns false for every item; selections in the right drawer go to the listener
        // registered in onCreate instead.
        return false;
    }

    /**
     * Fetches the hotel's configuration on a background thread and copies each returned name/value
     * pair into preferences.
     */
    private class gethotelconfig extends AsyncTask <String,String,String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count=0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The single argument is the full endpoint URL built in onCreate.
            String urlAkses = params[0];
            try {
                List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);

                nvp.add(new BasicNameValuePair("keyid", SP.getString("keyid","") ));
                nvp.add(new BasicNameValuePair("jenis", "config"));
                nvp.add(new BasicNameValuePair("nama", "all"));

                strResponse = MyWebService.callHttpRequestGeneral(urlAkses, "POST", nvp);

            } catch (Exception e0) {
                e0.printStackTrace();
                // Any failure during the request becomes a JSON reply with status "exception" and
                // the quoted error text as msg, so onPostExecute shows network errors through the
                // same branch as a server-reported exception.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e0.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                Log.d(DEBUG_TAG, "jsonString config : " + result);

                // Runs on the UI thread. Only status "success" is treated as data, with msg an
                // array of settings; any other status shows msg in a dialog.
                json = new JSONObject(result);

                if(json.getString("status").equals("success")){

                    jlist = json.getJSONArray("msg");

                    if(jlist.length()>0){
                        // Store each hotel setting under its own preference key
                        for(int i=0;i<jlist.length();i++) {

                            JSONObject c = jlist.getJSONObject(i);
                            // Each entry is committed on its own, so entries before a malformed
                            // one stay stored when getString throws and the loop ends in the
                            // JSONException handler.
                            SharedPreferences.Editor editor = SP.edit();
                            String nama = c.getString("nama_pengaturan");
                            String val = c.getString("value_pengaturan");
                            editor.putString(nama,val);
                            editor.commit();

                        }

                    }

                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));

                }else{
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                }
            }catch(JSONException e){
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),"JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e1){
                Log.d(DEBUG_TAG,"NullPointerException : "+e1.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name)
                        ,"Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e1.printStackTrace();
            }

        }
    }

    /**
     * Fetches the hotel's name and address, stores both, shows the address in the header and sets
     * the header image from the hotelimage preference.
     */
    private class gethotelprofile extends AsyncTask <String,String,String> {

        JSONObject json = null;
        JSONObject c = null;
        String strResponse = "";
        int count=0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String urlAkses = params[0];
            try {
                List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);

                // Sends the same three form fields as the configuration request.
                nvp.add(new BasicNameValuePair("keyid", SP.getString("keyid","") ));
                nvp.add(new BasicNameValuePair("jenis", "config"));
                nvp.add(new BasicNameValuePair("nama", "all"));

                strResponse = MyWebService.callHttpRequestGeneral(urlAkses, "POST", nvp);

            } catch (Exception e0) {
                e0.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e0.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                Log.d(DEBUG_TAG, "jsonString config : " + result);

                json = new JSONObject(result);

                if(json.getString("status").equals("success")){

                    // getString returns msg as text whether the server sent it as a nested object
                    // or as a JSON-encoded string, and that text is then parsed into an object.
                    c = new JSONObject( json.getString("msg") );

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("nama_hotel",c.getString("nama_hotel"));
                    editor.putString("alamat_hotel",c.getString("alamat_hotel"));
                    editor.commit();

                    TextView txtha = (TextView) findViewById(R.id.textheadmenulocation);
                    txtha.setText( c.getString("alamat_hotel") );

                    ImageView imv = (ImageView)findViewById(R.id.img_header_front);
                    // hotelimage is resolved as a drawable name in this package; getIdentifier
                    // returns 0 when no drawable of that name exists.
                    String res = SP.getString("hotelimage","");
                    int imageId = getResources().getIdentifier(res,"drawable",getPackageName());
                    imv.setImageResource(imageId);

                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));

                }else{
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                }
            }catch(JSONException e){
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),"JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e1){
                Log.d(DEBUG_TAG,"NullPointerException : "+e1.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name)
                        ,"Could not connect to the server \nCheck the connection setting");
                e1.printStackTrace();
            }

        }
    }

    /**
     * Fetches promotions, stores the raw list in preferences and fills a ViewPager that a Timer
     * advances automatically.
     */
    private class getslideimg extends AsyncTask <String,String,String> {

        ArrayList<HashMap<String, String>> promoList;
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        /**
         * Index of the next slide to show; it is read and changed only inside the UI-thread
         * runnable that the timer posts.
         */
        int count=0;

        ViewPager viewPager;
        SlidePromoAdapter slidePromoAdapter;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String urlAkses = params[0];
            try {
                List<NameValuePair> nvp = new ArrayList<NameValuePair>(2);

                // Only keyid is sent for promotions.
                nvp.add(new BasicNameValuePair("keyid", SP.getString("keyid","") ));

                strResponse = MyWebService.callHttpRequestGeneral(urlAkses, "POST", nvp);

            } catch (Exception e0) {
                e0.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e0.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                Log.d(DEBUG_TAG,"jsonString : "+result);

                json = new JSONObject(result);
                // promoList is rebuilt for every reply and handed to SlidePromoAdapter.
                promoList = new ArrayList<HashMap<String, String>>();

                if(json.getString("status").equals("success")){

                    jlist = json.getJSONArray("msg");

                    // An empty list hides the loading text, shows the no-promo text instead of
                    // starting the slider and drops an earlier hotel's stored "promolist".
                    if(jlist.length()>0){
                        SharedPreferences.Editor editor = SP.edit();
                        // The raw msg array text is stored before the entries are parsed, so it
                        // stays saved even if a later entry is missing a field.
                        editor.putString("promolist", json.getString("msg") );
                        editor.apply();

                        for(int i=0;i<jlist.length();i++) {

                            JSONObject c = jlist.getJSONObject(i);
                            String id_promo = c.getString("id_promo");
                            // Read only to require the key: a promo without judul_promo throws and
                            // aborts the whole list, while the map itself stores an empty title.
                            c.getString("judul_promo");
                            String gbr_promo = c.getString("gbr_promo");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id_promo",id_promo);
                            map.put("judul_promo","");
                            map.put("gbr_promo",gbr_promo);

                            promoList.add(map);
                        }

                        viewPager=(ViewPager) findViewById(R.id.vppromo);
                        slidePromoAdapter=new SlidePromoAdapter(HomeActivity.this, promoList);

                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(slidePromoAdapter);

                        // Advance the promo slider every two seconds, wrapping back to the first slide
                        timer = new Timer();
                        // The first change comes 500 ms after scheduling, then one every 2000 ms.
                        // Timer runs the task on its own thread, so the ViewPager change is posted
                        // with runOnUiThread, because Android views may only be touched on the UI
                        // thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bound is read from jlist on every tick; once count
                                        // reaches the promo count, it is reset to 0 and the first
                                        // slide is shown.
                                        if(count<jlist.length()){
                                            viewPager.setCurrentItem(count);
                                            count++;
                                        }else{
                                            count=0;
                                            viewPager.setCurrentItem(count);
                                        }
                                    }
                                });
                            }
                        },500,2000);

                        TextView txtloadingpromo = (TextView) findViewById(R.id.txtloadingpromo);
                        txtloadingpromo.setVisibility(View.GONE);

                    }else{
                        SP.edit().remove("promolist").apply();

                        TextView txtnopromo = (TextView) findViewById(R.id.txtnopromo);
                        txtnopromo.setVisibility(View.VISIBLE);

                        TextView txtloadingpromo = (TextView) findViewById(R.id.txtloadingpromo);
                        txtloadingpromo.setVisibility(View.GONE);

                    }

                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));

                }else{
                    msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                }
            }catch(JSONException e){
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name),"JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e1){
                Log.d(DEBUG_TAG,"NullPointerException : "+e1.toString());
                msg.MessageDialog(HomeActivity.this,getResources().getString(R.string.app_name)
                        ,"Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e1.printStackTrace();
            }

        }
    }

    /**
     * Shows a dd/MM/yyyy date across four separate labels (day, weekday, month name, year) for
     * either check-in or check-out; the check-out picker uses this form.
     */
    private void setTampilanTgl(String jenis,String var){

        // Parsed only to obtain the weekday, which comes out in the device's default locale, while
        // the month name comes from the English arrMonth table.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = f.parse(var);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dayOfTheWeek = new SimpleDateFormat("EEEE").format(d);

        // Any jenis other than checkin or checkout leaves every view untouched.
        if(jenis.equals("checkin")){
            TextView tgl = (TextView) findViewById(R.id.textView66);
            TextView hari = (TextView) findViewById(R.id.textView67);
            TextView bln = (TextView) findViewById(R.id.textView68);
            TextView thn = (TextView) findViewById(R.id.textView69);

            // Fixed offsets: characters 0-2 are the day, 3-5 the month and 6-10 the year. parseInt
            // drops the leading zero, so "09" is shown as 9.
            tgl.setText( String.valueOf(Integer.parseInt(var.substring(0,2))) );
            hari.setText( dayOfTheWeek );
            bln.setText( arrMonth[Integer.parseInt(var.substring(3,5))] );
            thn.setText( var.substring(6,10) );
        }else if(jenis.equals("checkout")){
            TextView tgl = (TextView) findViewById(R.id.textView71);
            TextView hari = (TextView) findViewById(R.id.textView72);
            TextView bln = (TextView) findViewById(R.id.textView73);
            TextView thn= (TextView) findViewById(R.id.textView74);

            tgl.setText( String.valueOf(Integer.parseInt(var.substring(0,2))) );
            hari.setText( dayOfTheWeek );
            bln.setText( arrMonth[Integer.parseInt(var.substring(3,5))] );
            thn.setText( var.substring(6,10) );
        }
    }

    /**
     * Shows a dd/MM/yyyy date as one line, "<weekday>, 9 Mar <year>", in the check-in label, or
     * with a "Check-Out: " prefix in the check-out label. Used for the initial dates, the check-in
     * picker and the nights chooser.
     */
    private void setTampilanTgl2(String jenis,String var){

        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = f.parse(var);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The weekday name follows the device's default locale, because this formatter is built
        // without one.
        String dayOfTheWeek = new SimpleDateFormat("EEEE").format(d);

        if(jenis.equals("checkin")){

            // The same fixed offsets as setTampilanTgl: "09/03/" yields day "9" and month "Mar".
            String day = String.valueOf(Integer.parseInt(var.substring(0, 2)));
            String month = arrMonth[Integer.parseInt(var.substring(3, 5))];
            String year = var.substring(6,10);

            TextView tvcekin = (TextView) findViewById(R.id.tglcheckin);
            tvcekin.setText( dayOfTheWeek+", "+day+" "+month+" "+year );

        }else if(jenis.equals("checkout")){

            String day = String.valueOf(Integer.parseInt(var.substring(0, 2)));
            String month = arrMonth[Integer.parseInt(var.substring(3, 5))];
            String year = var.substring(6,10);

            TextView tvcekout = (TextView) findViewById(R.id.text_checkout);
            tvcekout.setText( "Check-Out: "+dayOfTheWeek+", "+day+" "+month+" "+year );

        }

    }

}
