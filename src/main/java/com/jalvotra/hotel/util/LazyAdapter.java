/*
 * Binds each room-type row of a hotel availability list: prices formatted in rupiah with the old
 * price struck through, a discount badge, a thumbnail loaded through ImageLoader, and a spinner of
 * room counts. The spinner's listener writes the chosen index into the shared spin array under the
 * row position. The order button reads it back from there to send a room count to the booking
 * screen. The thumbnail opens the room detail screen. The rows are built from string maps, and the
 * numeric keys are parsed on every bind.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.DataPemesanActivity;
import com.jalvotra.hotel.DetailKamarActivity;
import com.jalvotra.hotel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Class for lazy list of images  */

public class LazyAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter shares one inflater, and each new adapter replaces it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * Row position maps to the 1-based index of that row's spinner selection; only positions 0 to
     * 99 have a slot.
     */
    public String[] spin;
    int minkamar;
    /**
     * Overwritten on each bind, so it holds only the spinner of the row bound last.
     */
    Spinner spkamar;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        spin = new String[100];
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position as an Integer rather than the row's map, so callers that need the data
     * must index the data list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        String jmlroom;
        // A recycled row keeps the views it had before, so every field below is set again each
        // time.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_cekroom_item, null);

        TextView title = (TextView)vi.findViewById(R.id.nama_jenis); // title
        TextView hrg_before = (TextView)vi.findViewById(R.id.hargabefore); // price before discount
        TextView diskon = (TextView)vi.findViewById(R.id.diskon); // discount
        TextView hrg_after = (TextView)vi.findViewById(R.id.hargaafter); // price after discount
        ImageView image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
        Button btn_pesan = (Button)vi.findViewById(R.id.btnpesan);
        
        hrg_before.setPaintFlags(hrg_before.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        final HashMap<String, String> finalItem = data.get(position);
        
        // Uses the default locale's grouping separator, so 1500000 is shown as 1,500,000 in an
        // English locale before "Rp. " is added.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        
        // Both prices must be numeric strings; parseInt throws on a missing or non-numeric value.
        Integer hrg_before_val = Integer.parseInt(finalItem.get("hargabefore"));
        Integer hrg_after_val = Integer.parseInt(finalItem.get("hargaafter"));
        
        String strHargaBefore = formatter.format(hrg_before_val);
        String strHargaAfter = formatter.format(hrg_after_val);
        String strDiskon;

        strHargaBefore = "Rp. "+strHargaBefore;
        strHargaAfter = "Rp. "+strHargaAfter;
        
        // "0", an empty string, a missing key and the literal text "null" all show no badge; "15"
        // is shown as "-15%".
        if (finalItem.get("diskon") == null || finalItem.get("diskon").equals("0") == true || finalItem.get("diskon").equals("") == true || finalItem.get("diskon").isEmpty() == true || finalItem.get("diskon").equals("null") == true ){
        	strDiskon = "";
        } else {
        	strDiskon = "-"+finalItem.get("diskon")+"%";
        }
        
        // Setting all values in listview
        title.setText(finalItem.get("nama_jenis"));
        diskon.setText(strDiskon);
        hrg_before.setText(strHargaBefore);
        hrg_after.setText(strHargaAfter);
        if (finalItem.get("stok").equals("1") == false){
	        jmlroom = finalItem.get("stok")+" Kamar tersedia";
        }
        
        imageLoader.DisplayImage(finalItem.get("gbr_utama"), image);
        
        // Without a discount the struck-through price is hidden; set both ways, as rows are recycled.
        hrg_before.setVisibility(hrg_after_val.equals(hrg_before_val) ? View.GONE : View.VISIBLE);
        
        // Rooms needed are people divided by capacity, rounded up: 5 people in rooms for 2 gives
        // 2.5, so 3 rooms. A capacity of "0" with people present gives infinity, which the int
        // cast turns into Integer.MAX_VALUE, so the list below stays empty.
        double kapasitas = Double.valueOf(finalItem.get("kapasitas"));
        double jmlperson = Double.valueOf(finalItem.get("jmlperson"));
        double res = jmlperson/kapasitas;
        
        minkamar = (int) Math.ceil(res);
        // minkamar is shared by all rows, so keep this row's value for its button
        final int rowMinkamar = minkamar;
        
        spkamar = (Spinner) vi.findViewById(R.id.spinnerJmlKamar);
		List<String> list = new ArrayList<String>();
        // Offers minkamar up to stok; when minkamar exceeds stok the list is empty and the row
        // can't be ordered.
        for(int i=minkamar; i<=Integer.parseInt(finalItem.get("stok")); i++) {
			list.add(Integer.toString(i));
		}
		btn_pesan.setEnabled(!list.isEmpty());

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.custom_spinner_item, list);

		spkamar.setAdapter(dataAdapter);
		// The listener is bound to this position, so a selection is saved under the row and not
		// under whichever row was bound last.
		spkamar.setOnItemSelectedListener(new CustomOnItemSelectedListener(position));

		// The detail screen gets the code, name, main image and description of this row's room
		// type.
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(), DetailKamarActivity.class);

	            Bundle basket = new Bundle();
	            basket.putString("VAR_KODE_JENIS", finalItem.get("kode_jenis"));
	            basket.putString("VAR_NAMA_JENIS", finalItem.get("nama_jenis"));
	            basket.putString("VAR_GBR_UTAMA", finalItem.get("gbr_utama"));
	            basket.putString("VAR_DESKRIPSI", finalItem.get("deskripsi"));
	            intent.putExtras(basket);
	            activity.startActivity(intent);
			}
		});
		btn_pesan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity.getApplicationContext(), DataPemesanActivity.class);
					
	            Bundle basket = new Bundle();
	            // Turns the 1-based index back into a room count: the first entry gives 1 + 3 - 1
	            // = 3 when rowMinkamar is 3. This expects the selection listener to have stored a
	            // value for this position first.
	            int jmlminimal = Integer.valueOf(spin[position])+rowMinkamar-1;
	            String jmlminimal2 = String.valueOf(jmlminimal);
	            basket.putString("VAR_KODE_JENIS", finalItem.get("kode_jenis"));
	            basket.putString("VAR_NAMA_JENIS", finalItem.get("nama_jenis"));
	            basket.putString("VAR_JML_ROOM", jmlminimal2);
	            Log.d("JML", "position:"+position+",jmlroom:"+jmlminimal2);
	            intent.putExtras(basket);
	            activity.startActivity(intent);
			}
		});

        return vi;
    }
    
    /**
     * Stores the selection as pos + 1, so the value saved is an index into the spinner list and
     * not the room count the entry shows.
     */
    public class CustomOnItemSelectedListener implements OnItemSelectedListener{
    	private int posi;
    	public CustomOnItemSelectedListener(int posi){
    		this.posi = posi;
    	}

    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int pos,
    		long id) {
    			Log.d("POS", String.valueOf(pos));
    	    	spin[this.posi] = String.valueOf(pos+1);
    	    	Log.d("JMLONSelect", "posisi:"+posi+",jmlroom:"+spin[this.posi]);
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {
    	}
    }
}
