/*
 * Lists the surahs of the currently selected recitation, searchable by name, and hands the chosen
 * one back to the player screen. onCreate reads the current reader and recitation abbreviations
 * from StoreManager, looks up the Recitation, and flattens its SparseArray of Sora objects into
 * soras, which backs the first adapter. Rows whose audio file already exists under the Quranex
 * folder for AndroidBuildingMusicPlayerActivity.creader are tinted green. Typing in the search box
 * swaps in a filtered adapter. A click finds the item's 1-based place in the full list, stores it
 * as the current sora and finishes with result code 100.
 */
package com.dravivik.ajamiEn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.Sora;
import net.valnotec.quran.model.StoreManager;

public class SoraListActivity extends Activity
{
	public static int lio;

	public static String st;

	public static String ut;
	
	public static int ps = 1;
	
	// Copies the values of a SparseArray into a list, in key order
	public static <C> List<C> asList(SparseArray<C> sparseArray)
	{
	    // Null input yields null; an empty SparseArray skips the loop and yields an empty list.
	    if (sparseArray == null) return null;

	    List<C> arrayList = new ArrayList<C>(sparseArray.size());

	    for (int i = 0; i < sparseArray.size(); i++)
	    	arrayList.add(sparseArray.valueAt(i));

	    return arrayList;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist);
		
		// The window closes when touched outside it; this call needs API 11, hence the TargetApi
		// annotation.
		setFinishOnTouchOutside(true);
		
        ListView lv = (ListView) findViewById(R.id.SoraList);
        
        Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
        
        EditText ed = (EditText) findViewById(R.id.editText1);
        ed.setTypeface(typeface);
        
        String readerAbb = StoreManager.getCurrentReader(this);
        String recitationAbb = StoreManager.getCurrentRecitation(this);
        
        // Assumes the stored abbreviations match an existing reciter and recitation; otherwise a
        // null is dereferenced here or on the next line.
        Recitation recitation = Reciter.GetReciters(this).get(readerAbb).getRecitations().get(recitationAbb);
        
        final List<Sora> soras = asList(recitation.getSoras());
        
        lv.setAdapter(new ArrayAdapter<Sora>(this, R.layout.playlist_item, soras) {
        	 @Override
        	    public View getView(int position, View convertView, ViewGroup parent) {
        	        if (convertView == null) 
        	        {
        	            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_item, parent, false);
        	        }
        	        
        	        // Set the text
        	        Sora s = soras.get(position);
        	        
        	        Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
        	        
        	        TextView SoraTextView = (TextView) convertView.findViewById(R.id.SoraTitle);
        	        SoraTextView.setTypeface(typeface);
        	        String rss= s.getName(SoraListActivity.this);
        	        SoraTextView.setText(rss);
        	        String url = s.getUrl(SoraListActivity.this);
        	        // The file name is the last path segment of the sora URL: for a URL ending in
        	        // /001.mp3 it is 001.mp3, looked up under the external storage's
        	        // Quranex/<creader>/ folder.
        	        String temp[] = url.split("/");
        	        String filename = temp[temp.length-1];
        	        File file = new File(Environment.getExternalStorageDirectory()+"/"+"Quranex/" + AndroidBuildingMusicPlayerActivity.creader +"/" + filename);
        	        if (file.exists())
        	        {
                        File fil = new File(Environment.getExternalStorageDirectory()+"/"+"Quranex/" + AndroidBuildingMusicPlayerActivity.creader +"/" + filename);
                        // Green needs the file to exist and the name not to be the same String
                        // object as st. When the file exists but this check fails, the recycled
                        // view keeps whatever colour it had.
                        if (fil.exists() && rss != st)
                        {
						SoraTextView.setTextColor(Color.GREEN);
                        }
       				}
       				else
       				{
       					// A missing file sets the colour to black, which also clears any green
       					// left on a recycled row.
       					SoraTextView.setTextColor(Color.BLACK);
       				}
        	        return convertView;
        	    }
        });
        
        
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The clicked item may come from the filtered adapter, so its text is matched
				// against the full list to get a position that fits soras.
				String item = parent.getItemAtPosition(position).toString();

				// Sora indexes here are 1-based
				int i = 1;

				// Every match overwrites lio, so with duplicate texts the last one wins; with no
				// match lio keeps its previous value. Example: clicking the third entry gives lio
				// 3.
				for (Sora sor : soras)
				{
					if (sor.toString().equals(item))
						lio = i;

					i ++;
				}

				StoreManager.setCurrentSora(lio, SoraListActivity.this);
				// This result is replaced by setResult(100, intent) below, so the caller receives
				// code 100 with the songIndex extra.
				SoraListActivity.this.setResult(Activity.RESULT_OK);

				Intent intent = new Intent(getApplicationContext(),AndroidBuildingMusicPlayerActivity.class);
				// Playback of the newly chosen sora is set to start from position 0.
				StoreManager.setCurrentPosition(0, SoraListActivity.this);
				intent.putExtra("songIndex",lio);
				setResult(100,intent);
				SoraListActivity.this.finish();

			}
		});

		ed.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // When user changed the Text
	        List<Sora> sorase = asList(recitation.getSoras());
	        
	        // asList builds a fresh list, so clearing it leaves soras intact, and each keystroke
	        // filters the full list again.
	        sorase.clear();
	        
	        for(Sora sora : soras)
	        {
	        	// Matching is a case-sensitive substring test on the displayed name; empty text
	        	// matches every sora.
	        	if(sora.getName(getBaseContext()).contains(s))
	        		sorase.add(sora);
	        }

	        // The filtered adapter sets only the name, with no custom font and no download
	        // colouring.
	        lv.setAdapter(new ArrayAdapter<Sora>(SoraListActivity.this, R.layout.playlist_item, sorase) {
	        	 @Override
	        	    public View getView(int position, View convertView, ViewGroup parent) {
	        	        if (convertView == null) 
	        	        {
	        	            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_item, parent, false);
	        	        }
	        	        
	        	        // Set the text
	        	        Sora s = sorase.get(position);
	        	        
	        	        TextView SoraTextView = (TextView) convertView.findViewById(R.id.SoraTitle);
	        	        SoraTextView.setText(s.getName(SoraListActivity.this));
	        	        
	        	        return convertView;
	        	    }
	        });
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});		
	}
}
