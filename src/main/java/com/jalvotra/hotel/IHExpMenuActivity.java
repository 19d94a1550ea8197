/*
 * Hosts a two-tab pager (reservation and in-hotel experience) and a date picker that stores the
 * chosen arrival date in the shared "BookingSetting" preferences. onCreate seeds the picker with
 * today's date and picks the starting tab from the "fragment_pos" extra, using tab 1 when no
 * extras are given. It then builds the pager and links the tab strip to it. The picker writes its
 * result under "tgldatang" as dd/MM/yyyy.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IHExpMenuActivity extends AppCompatActivity {
    SharedPreferences SP;
    int mYear;
    int mMonth;
    int mDay;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab index held as a string and parsed with Integer.valueOf in setupViewPager, so it must
     * hold a number within the two tabs.
     */
    private String fragment_pos="0";
    /**
     * Two-digit month strings indexed by the zero-based Calendar month.
     */
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihexp_menu);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragment_pos = extras.getString("fragment_pos");
        }
        else{
            fragment_pos="1";
        }
        // Get ViewPager from layout
        viewPager = (ViewPager) findViewById(R.id.ihe_menu_viewpager);
        // Set ViewPager Adapter
        setupViewPager(viewPager);
        // Get TabLayout from layout
        tabLayout = (TabLayout) findViewById(R.id.ihe_menu_tabs);
        // link the tabLayout and the viewPager together
        tabLayout.setupWithViewPager(viewPager);

    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Id 1 is the only dialog; it opens on the last picked date, or on today before
                // any pick. Any other id returns null.
                return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // monthOfYear is zero-based, so it indexes arrMonthNum directly; for example,
                    // day 5 and monthOfYear 2 give "05/03/" followed by the year.
                    String date1 = LPad("" + mDay, "0", 2) + "/" + LPad("" + arrMonthNum[mMonth], "0", 2) + "/" + mYear;
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("tgldatang", date1);
                    // commit writes synchronously, so the value is stored before the listener
                    // returns.
                    editor.commit();
                }
            };
    /**
     * Prepends addvalue until the string reaches length characters; "5" becomes "05", and a string
     * already that long is returned unchanged.
     */
    private String LPad(String srcvalue,String addvalue,int length) {
        int loop;
        String tResult = srcvalue;
        for (loop = tResult.length(); loop < length; loop++) {
            tResult = addvalue + tResult;
        }
        return tResult;
    }
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of adding fixes the tab indices: 0 is Reservation and 1 is In Hotel
        // Experience.
        adapter.addFrag(new FragmentReservasi(), "Reservation");
        adapter.addFrag(new FragmentIheMenu(), "In Hotel Experience");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Integer.valueOf(fragment_pos));
    }
    /**
     * Keeps fragments and titles in two parallel lists so that one position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
