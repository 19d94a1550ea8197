/*
 * Lets the guest pick check-in and check-out dates and an adult count, then opens the room check
 * screen with them. Chosen dates are kept as dd/MM/yyyy strings in the BookingSetting preferences
 * under tgldatang and tglpergi. setTampilanTgl splits such a string into day, weekday, month name
 * and year on screen. The two date panels open managed dialogs 1 and 2, and each dialog's listener
 * writes its preference and then refreshes its panel. getCekRoom reads the stored dates back,
 * saves the adult count, and passes all three to the next screen as extras.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationActivity extends AppCompatActivity {
	private static final String DEBUG_TAG = "ReservationActivity";
	SharedPreferences SP;
	/**
	 * Slot 0 is blank so that a one-based month number such as 3 indexes its name directly,
	 * whereas arrMonthNum is indexed by the zero-based Calendar month.
	 */
	private String [] arrMonth = { "", "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
			"JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };
	private String [] arrMonthNum = { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };
	/**
	 * Shared by both pickers: set to today in onCreate and overwritten by each date selection, so
	 * a picker dialog opens on whatever date these hold when it is created.
	 */
	int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
			
		ActionBar ab = getSupportActionBar();
    	ab.setTitle("Reservation");
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setHomeButtonEnabled(true);
		
		SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date());
        tomorrow.add(Calendar.DATE, 1);

		// The defaults (today and tomorrow) are shown and stored, so Check Rooms sends what the
		// screen shows until a date listener changes them.
		setTampilanTgl("checkin", format.format(new Date()));
		setTampilanTgl("checkout", format.format(tomorrow.getTime()));
		// commit writes synchronously, so both keys are stored before any click handler can read
		// them.
		SP.edit().putString("tgldatang", format.format(new Date())).putString("tglpergi", format.format(tomorrow.getTime())).commit();
        
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        RelativeLayout btncheckin = (RelativeLayout) findViewById(R.id.mainrelci);
        RelativeLayout btncheckout = (RelativeLayout) findViewById(R.id.mainrelco);
        
        // Id 1 is the check-in picker and id 2 the check-out picker; onCreateDialog maps each id
        // to its own listener.
        btncheckin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});
        
        btncheckout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
        
        
        final Button btnadultplus = (Button) findViewById(R.id.btnadultplus);
        final Button btnadultmin = (Button) findViewById(R.id.btnadultmin);
        btnadultplus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView jmlperson = (TextView) findViewById(R.id.personadult);
				
				// Parses the displayed count, so the TextView must always hold a plain integer.
				Integer valadult = Integer.parseInt(jmlperson.getText().toString());
				// Caps the count at 10: from 9 the click shows 10, then the test 10 < 10 fails and
				// the plus button turns gray; from 10 the count stays unchanged.
				if(valadult+1 < 11){
					jmlperson.setText(String.valueOf(valadult+1));
				}
				
				if(valadult+1<10){
					btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
            		btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
				}else {
            		btnadultplus.setBackgroundColor(Color.parseColor("#cccccc"));
            	}
			}
		});
        
        btnadultmin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView jmlperson = (TextView) findViewById(R.id.personadult);
				
				Integer valadult = Integer.parseInt(jmlperson.getText().toString());
				// Floors the count at 1: from 2 the click shows 1, then 1 > 1 fails and the minus
				// button turns gray; from 1 nothing changes.
				if(valadult-1 > 0){
					jmlperson.setText(String.valueOf(valadult-1));
				}
				
				// Restoring both colors here undoes the gray the plus button gets at the cap.
				if(valadult-1>1){
					btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
            		btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
				}else {
					btnadultmin.setBackgroundColor(Color.parseColor("#cccccc"));
            	}
			}
		});
	}

    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	mYear = year;
            mMonth = month;
            mDay = day;
            
            // The month arrives zero-based, so index 2 yields "03"; with day 5 the string becomes
            // "05/03/" followed by the four-digit year, and the month LPad leaves the already
            // two-digit entry unchanged.
            String setmonth = arrMonthNum[mMonth];
            
            String tgl = LPad(""+mDay, "0", 2)+"/"+LPad(""+setmonth, "0", 2)+"/"+mYear;
            SharedPreferences.Editor edit = SP.edit();
			edit.putString("tgldatang", tgl);
			edit.commit();
            
            setTampilanTgl("checkin", tgl);
        }
    };
    
    /**
     * Mirrors the check-in listener but stores tglpergi and refreshes the checkout panel; neither
     * listener compares the two dates.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	mYear = year;
            mMonth = month;
            mDay = day;
            
            String setmonth = arrMonthNum[mMonth];
            
            String tgl = LPad(""+mDay, "0", 2)+"/"+LPad(""+setmonth, "0", 2)+"/"+mYear;
            SharedPreferences.Editor edit = SP.edit();
			edit.putString("tglpergi", tgl);
			edit.commit();
            
            setTampilanTgl("checkout", tgl);
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 1:
            return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
        case 2:
            return new DatePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay);
        }

        // Any other id produces no dialog.
        return null;
    }
    
    /**
     * Prepends padStr once per character that inString is short of len, so "5" with "0" and 2
     * gives "05", while strings already len long or longer come back unchanged.
     */
    private String LPad(String inString, String padStr, int len){
    	StringBuilder input = new StringBuilder(inString);
    	// prepend padStr once for each character missing from the original length
    	for(int length = inString.length(); length < len; length++){
    		input.insert(0, padStr);
    	} 
    	return input.toString();
    }
	
	/**
	 * Expects dd/MM/yyyy with two-digit day and month, because fixed substrings 0-2, 3-5 and 6-10
	 * pick out day, month and year; the weekday name comes from reformatting the parsed date with
	 * EEEE in the device locale.
	 */
	private void setTampilanTgl(String type, String mydate){
    	Date date = null;
    	SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    	try {
            date = formatter.parse(mydate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strday = new SimpleDateFormat("EEEE").format(date);
    	
        if(type.equals("checkin")){
        	TextView tgl = (TextView) findViewById(R.id.citgl);
        	TextView hari = (TextView) findViewById(R.id.cihari);
        	TextView bln = (TextView) findViewById(R.id.cibln);
        	TextView thn = (TextView) findViewById(R.id.cithn);
        	
        	// Converting through Integer drops the leading zero, so "05" shows as 5, and the month
        	// number indexes arrMonth, so "03" shows MARCH.
        	tgl.setText(String.valueOf(Integer.parseInt(mydate.substring(0, 2))));
        	hari.setText(strday);
        	bln.setText(arrMonth[Integer.parseInt(mydate.substring(3, 5))]);
        	thn.setText(mydate.substring(6, 10));
        	
        }else if(type.equals("checkout")){
        	TextView tgl = (TextView) findViewById(R.id.cotgl);
        	TextView hari = (TextView) findViewById(R.id.cohari);
        	TextView bln = (TextView) findViewById(R.id.cobln);
        	TextView thn = (TextView) findViewById(R.id.cothn);
        	
        	tgl.setText(String.valueOf(Integer.parseInt(mydate.substring(0, 2))));
        	hari.setText(strday);
        	bln.setText(arrMonth[Integer.parseInt(mydate.substring(3, 5))]);
        	thn.setText(mydate.substring(6, 10));
        }
    }
	
	/**
	 * Sends the dates stored in preferences rather than reading the panels, and also stores the
	 * adult count under jmlperson before starting CekRoomActivity.
	 */
	public void getCekRoom(View view) {
    	Intent cekroom = new Intent(this, CekRoomActivity.class);
    	
    	TextView pax = (TextView) findViewById(R.id.personadult);
    	
    	String tgl_datang = SP.getString("tgldatang", "");
        String tgl_pergi = SP.getString("tglpergi", "");
        String VAR_PERSON = pax.getText().toString();
		SharedPreferences.Editor edit = SP.edit();
		edit.putString("jmlperson", pax.getText().toString());
		edit.commit();
		
		Bundle bundle = new Bundle();
		
		bundle.putString("VAR_TGLDATANG", tgl_datang);
		bundle.putString("VAR_TGLPERGI", tgl_pergi);
		bundle.putString("VAR_PERSON", VAR_PERSON);
		
		cekroom.putExtras (bundle);
		startActivity(cekroom);
	}
}
