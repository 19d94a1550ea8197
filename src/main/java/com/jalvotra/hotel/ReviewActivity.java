/*
 * Shows a hotel's reviews as HTML rendered by the server. onCreate builds the request URL from the
 * stored url_service and keyid, then starts getwebreview. That task posts keyid off the main
 * thread and, back on the main thread, parses a JSON reply with status and msg fields. On success
 * the msg HTML is loaded into a WebView; any other status, or a reply that fails to parse, is
 * reported in a dialog.
 */
package com.jalvotra.hotel;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends AppCompatActivity {
	private static final String DEBUG_TAG = "ReviewActivity";
	MessageDialog msg;
	SharedPreferences SP;
	private String currentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle("Review Hotel");
		
		SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
		msg = new MessageDialog();
		
		String keyid = SP.getString("keyid", "");
		String url_service = SP.getString("url_service", "");
		// keyid is used twice: here in the URL path and again in doInBackground as the keyid field
		// of the POST body.
		url_service = url_service+"webviewreview/"+keyid;
		
		new getwebreview().execute(url_service);
	}
	
	private class getwebreview extends AsyncTask<String, String, String> {
		JSONObject json = null, obj = null;
		String strResponse = "";
		int count = 0;
		
		/**
		 * These lookups run when the task object is constructed, which happens after
		 * setContentView in onCreate, so the views already exist.
		 */
		TextView tvprogress = (TextView) findViewById(R.id.txprogress);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress1);
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... param) {
			try { 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
				
				strResponse = MyWebService.callHttpRequestGeneral (param[0], "POST", nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure is wrapped in the same JSON shape, with JSONObject.quote escaping the
				// message into a valid JSON string, so onPostExecute shows it through its
				// exception branch instead of failing to parse.
				strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
			}
			return strResponse;
		} 

		@Override
		protected void onPostExecute(String jsonString) {

			try {	
				Log.d(DEBUG_TAG, "jsonString config : " + jsonString);
													
				json = new JSONObject(jsonString);
				
				if(json.getString("status").equals("success")) {
					String htmlreview = json.getString("msg");
					// An empty msg means there is no review content, so the spinner is hidden and
					// the label text is replaced by a not-found notice.
					if(!htmlreview.equals("")){
						WebView webview = (WebView) findViewById(R.id.webreview);
						webview.getSettings().setJavaScriptEnabled(true);
						webview.loadData(htmlreview, "text/html", "UTF-8");
						// Returning true cancels every link navigation, keeping the WebView on the
						// loaded review HTML.
						webview.setWebViewClient(new WebViewClient() {
				               @Override
				               public boolean shouldOverrideUrlLoading(WebView view, String url) {
				                   return true;
				               }
				        });
						progressBar.setVisibility(View.GONE);
						tvprogress.setVisibility(View.GONE);
					}else {
						progressBar.setVisibility(View.GONE);
						tvprogress.setText("Data not found");
					}
					
				} else if(json.getString("status").equals("exception")) {
					// The exception status and any unknown status both show msg in a dialog, and
					// neither branch changes the progress views.
					msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
				}
				else {
					msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
				}
			}
			catch (JSONException e) {
				Log.d(DEBUG_TAG, "JSONException : " + e.toString());
				msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				// A NullPointerException during handling is shown to the user as a connection
				// failure rather than as its raw text.
				Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
				msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server\nCheck the connection settings");
				e.printStackTrace();
			}
			
		}
	}	
}
