/*
 * Registers a new member. Clicking the register button runs getformvalue, then validform, and
 * starts registerproccess only when every check passes. registerproccess packs the form into JSON,
 * transforms it with DataEncryption.hashData and POSTs it with the stored keyid to url_service
 * plus mbreg. The birthday field takes no typing; it is filled from a DatePickerDialog opened
 * through managed-dialog id 1. On a success reply, DataEncryption.parseData turns msg back into
 * JSON. The member fields and memberlogin are then saved to the BookingSetting preferences read by
 * ProfilMemberActivity, and HomeActivity is started.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    SharedPreferences SP;
    Spinner spGender;
    Button btnregister;
    EditText etNama, etNotelp, etEmail, etKota, etBirthday, etPassword, etKonfpassword;

    /**
     * Snapshot of the form taken by getformvalue; validform's password match and createdatapost
     * both read these strings, not the views.
     */
    String nama,notelp,email,gender,birthday,kota,password,konfpassword;

    /**
     * Date picker state, seeded with today in initform. mMonth is zero-based as in Calendar.MONTH
     * and indexes arrMonthNum.
     */
    int mYear, mMonth, mDay;
    /**
     * Maps a zero-based month to its two-digit number: index 0 gives "01", index 11 gives "12".
     */
    private String[] arrMonthNum = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Index 0 is a placeholder hint; the adapter disables it and validform rejects it.
     */
    private String[] genders = {"Gender", "Male", "Female"};
    MessageDialog msg;
    String DEBUG_TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initform();
        initvalidasi();

        etBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 1 is the only id onCreateDialog handles. Managed dialogs are created once per
                // activity instance and then reused, so the seeded date applies only to the first
                // opening.
                showDialog(1);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden because the field's text comes only from the picker.
                imm.hideSoftInputFromWindow(etBirthday.getWindowToken(), 0);
            }
        });

        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getformvalue must run first, since validform compares the password strings it
                // fills and the task posts them.
                getformvalue();
                if(validform()){
                    String theurl =  SP.getString("url_service", "") + "mbreg";
                    new registerproccess().execute(theurl);
                }

            }
        });
    }

    void initform() {
        DEBUG_TAG = "RegisterActivity";
        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        etNama = (EditText) findViewById(R.id.reg_nama);
        etNotelp = (EditText) findViewById(R.id.reg_notelp);
        etEmail = (EditText) findViewById(R.id.reg_email);
        etBirthday = (EditText) findViewById(R.id.reg_tgllahir);
        etKota = (EditText) findViewById(R.id.reg_kota);
        etPassword = (EditText) findViewById(R.id.reg_pass);
        etKonfpassword = (EditText) findViewById(R.id.reg_confpass);
        spGender = (Spinner) findViewById(R.id.reg_gender);

        btnregister = (Button) findViewById(R.id.btnregistermember);
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // TYPE_NULL stops the keyboard from editing the field, while selection still works.
        etBirthday.setInputType(InputType.TYPE_NULL);
        etBirthday.setTextIsSelectable(true);


        // Copied into an ArrayList so the adapter gets its own list and not the genders array.
        List<String> genderList = new ArrayList<String>(Arrays.asList(genders));
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.list_gender_item,genderList)
        {
            // the first item is a placeholder hint and cannot be selected
            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the hint row from being picked in the drop-down.
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // The disabled hint row is drawn gray so it reads as a prompt; the real choices
                // are drawn black.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.list_gender_item);
        spGender.setAdapter(spinnerArrayAdapter);
    }

    void initvalidasi(){
        etNama.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Only name and phone are re-checked on every edit; the other fields are checked
                // only when register is clicked.
                Validation.hasText(etNama);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        etNotelp.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                Validation.hasText(etNotelp);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    void getformvalue(){
        nama = etNama.getText().toString();
        notelp = etNotelp.getText().toString();
        email = etEmail.getText().toString();
        birthday = etBirthday.getText().toString();
        kota = etKota.getText().toString();
        password = etPassword.getText().toString();
        konfpassword = etKonfpassword.getText().toString();
        gender = spGender.getSelectedItem().toString();

    }

    /**
     * Every check runs without an early return, so each Validation call is made even after one
     * fails. The password match runs only if all else passed. For example, an empty email plus the
     * gender placeholder gives false and the gender toast, and the mismatch toast is skipped.
     */
    private boolean validform(){
        boolean valid = true;

        if (!Validation.hasText(etNama))  valid = false;
        if (!Validation.hasText(etNotelp)) valid = false;
        if (!Validation.hasText(etEmail)) valid = false;
        if (!Validation.hasText(etBirthday)) valid = false;
        if (!Validation.hasText(etKota)) valid = false;
        if (!Validation.hasText(etPassword)) valid = false;
        if (!Validation.hasText(etKonfpassword)) valid = false;

        if (!Validation.isEmailAddress(etEmail, true)) valid = false;
        if (!Validation.isPhoneNumber(etNotelp, true)) valid = false;

        // Passwords shorter than 5 characters fail.
        if (!Validation.minLength(etPassword,5)) valid = false;

        // Position 0 is the "Gender" placeholder, not a gender.
        if (spGender.getSelectedItemPosition() == 0) {
            Toast.makeText(RegisterActivity.this, "Please choose a gender", Toast.LENGTH_LONG).show();
            valid = false;
        }

        if(valid){
            if(!password.equals(konfpassword)){
                Toast.makeText(RegisterActivity.this, "Password and Confirm Password must same", Toast.LENGTH_LONG).show();
                valid = false;
            }
        }


        return valid;
    }

    /**
     * Any id other than 1 returns null, so no dialog is created for it.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:

                return new DatePickerDialog(this,
                        mDateSetListener1, mYear, mMonth, mDay);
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

                    // Builds dd/MM/yyyy. Picking 5 March 1990 gives monthOfYear 2, arrMonthNum[2]
                    // "03", LPad("5","0",2) "05", and the result is "05/03/1990". Month strings
                    // are already two characters, so their LPad leaves them unchanged.
                    String date = LPad(""+mDay,"0",2) + "/" + LPad(""+arrMonthNum[mMonth],"0",2) + "/" + mYear;

                    etBirthday.setText(date);

                }
            };

    /**
     * Prepends filler once for each missing character up to pad: ("7","0",2) gives "07", while
     * "123" is returned unchanged because its length already reaches pad.
     */
    private String LPad(String str, String filler, int pad){
        int leng = str.length();
        for(int x = leng; x < pad; x++){
            str = filler + str;
        }
        return str;
    }

    /**
     * Serializes the getformvalue snapshot under the server's field names. If building fails, an
     * empty string is returned and still goes through hashData and the POST.
     */
    private String createdatapost() {

        String strResponse = "";

        try {
            JSONObject listParam = new JSONObject();
            listParam.put("nama", nama);
            listParam.put("notelp", notelp);
            listParam.put("email", email);
            listParam.put("gender", gender);
            listParam.put("tgl_lahir", birthday);
            listParam.put("kota", kota);
            listParam.put("pass", password);

            strResponse = listParam.toString();
        } catch (Exception e) {
            e.printStackTrace();
            strResponse = "";
        }

        return strResponse;
    }

    private class registerproccess extends AsyncTask<String, String, String> {

        String strResponse = "";
        JSONObject jrespon;
        /**
         * The dialog and the sp preferences are created when the task object is built in the click
         * handler, on the UI thread.
         */
        ProgressDialog pDialog = new ProgressDialog(RegisterActivity.this);
        SharedPreferences sp = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        JSONObject jdata = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urlRequest) {
            List<NameValuePair> nameValuePairs = null;

            try {
                String datapost = createdatapost();
                DataEncryption de = new DataEncryption();
                // hashData gets the JSON text, the keyid, and the URL-safe, unwrapped Base64 of
                // the keyid's bytes in the default charset. parseData in onPostExecute is given
                // the same two key arguments.
                String hashdatapost = de.hashData(datapost, sp.getString("keyid", ""), Base64.encodeToString(sp.getString("keyid", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));

                Log.i("hashdatapost", hashdatapost);

                nameValuePairs = new ArrayList<NameValuePair>(2);
                // The keyid is also sent in clear next to the transformed data; SP and sp both
                // open the BookingSetting file.
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "") ));
                nameValuePairs.add(new BasicNameValuePair("data", hashdatapost ));
                strResponse = MyWebService.callHttpRequestGeneral(urlRequest[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Same status/msg envelope as the server, so onPostExecute shows local failures
                // through its non-success branch.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);
            pDialog.dismiss();

            try {
                jrespon = new JSONObject(resultJson);
                String status = jrespon.getString("status");
                if (status.equals("success")) {

                    DataEncryption de = new DataEncryption();
                    // On success, msg is run back through parseData with the same key pair, and
                    // the output must be JSON holding the member fields read below.
                    String parseData = de.parseData(jrespon.getString("msg"), sp.getString("keyid", ""), Base64.encodeToString(sp.getString("keyid", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    jdata = new JSONObject(parseData);
                    Log.i("parseData", parseData);

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background. memberlogin is stored as the string "true", not a boolean.
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("memberlogin", "true");
                    editor.putString("memberid", jdata.getString("id_member"));
                    editor.putString("membername", jdata.getString("nama_member"));
                    editor.putString("memberemail", jdata.getString("email_member"));
                    editor.putString("memberphone", jdata.getString("notelp_member"));
                    editor.putString("membergender", jdata.getString("gender_member"));
                    editor.putString("membercity", jdata.getString("kota_member"));
                    editor.apply();
                    Toast.makeText(RegisterActivity.this, "Register Success, please check register e-mail", Toast.LENGTH_LONG).show();
                    // HomeActivity is started without finish, so this screen stays on the back
                    // stack.
                    Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                    startActivity(i);
                }
                else{
                    // Every status other than success, including the local exception envelope,
                    // shows the msg text.
                    msg.MessageDialog(RegisterActivity.this, getResources().getString(R.string.app_name), jrespon.getString("msg"));
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                // Covers a malformed reply, a missing status or member key, and parseData output
                // that is not JSON.
                msg.MessageDialog(RegisterActivity.this, getResources().getString(R.string.app_name), "Cannot parse data from server");
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(RegisterActivity.this, getResources().getString(R.string.app_name), "Cannot get data from server");
            }

        }
    }

    /**
     * Takes a View, as a click callback does, and only shows a not-available message; no
     * registration request is made.
     */
    public void regwithfb(View view) {

        msg.MessageDialog(RegisterActivity.this, getResources().getString(R.string.app_name), "Sorry, not available");

    }

    public void regwithgmail(View view) {

        msg.MessageDialog(RegisterActivity.this, getResources().getString(R.string.app_name), "Sorry, not available");

    }

}
