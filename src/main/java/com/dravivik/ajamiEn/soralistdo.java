/*
 * Lists the surahs of the current recitation so the user can download or delete their audio files.
 * onCreate resolves the Recitation from the reader and recitation abbreviations kept in
 * StoreManager, and backs the list with soras, the SparseArray flattened in key order. Rows are
 * green when their file exists under the Quranex folder for
 * AndroidBuildingMusicPlayerActivity.creader. A click finds the item's 0-based index in soras and
 * stores that sora's number as current. It then asks either to start DownloadService for the sora
 * or to delete the existing file. A text box filters the list by name by swapping in a new
 * adapter.
 */
package com.dravivik.ajamiEn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class soralistdo extends Activity
{
	public static int lio;

	// Copies the values of a SparseArray into a list, in key order
	public static <C> List<C> asList(SparseArray<C> sparseArray)
	{
	    // Null input yields null; an empty SparseArray yields an empty list.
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
		setContentView(R.layout.downloadlist);
		
		// The window closes when touched outside it; this call needs API 11, hence the TargetApi
		// annotation.
		setFinishOnTouchOutside(true);
		
        ListView lv = (ListView) findViewById(R.id.SoraListdo);
        
        Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
        
        EditText ed = (EditText) findViewById(R.id.editTextdo);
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

        	        // The font is loaded from assets again for every row that is bound.
        	        Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");

        	        TextView SoraTextView = (TextView) convertView.findViewById(R.id.SoraTitle);
        	        SoraTextView.setTypeface(typeface);
        	        SoraTextView.setText(s.getName(soralistdo.this));
        	        String url = s.getUrl(soralistdo.this);
        	        // The row checks the last segment of getUrl, while the click handler checks
        	        // the last segment of getBaseUrl. Both look in the external storage's
        	        // Quranex/<creader>/ folder.
        	        String temp[] = url.split("/");
        	        String filename = temp[temp.length-1];
        	        File file = new File(Environment.getExternalStorageDirectory()+"/"+"Quranex/" + AndroidBuildingMusicPlayerActivity.creader +"/" + filename);
        	        if (file.exists())
        	        {
                        File fil = new File(Environment.getExternalStorageDirectory()+"/"+"Quranex/" + AndroidBuildingMusicPlayerActivity.creader +"/" + filename);
                        // A present file makes the title green and a missing one black, so every
                        // row gets its colour set.
                        if (fil.exists())
                        {
        				SoraTextView.setTextColor(Color.GREEN);
                        }
       				}
       				else
       				{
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
				// The item may come from the filtered adapter, so its text is matched against the
				// full list to get an index into soras.
				String item = parent.getItemAtPosition(position).toString();

				// Indexes start at 0 here, so lio can be passed directly to soras.get below.
				int i = 0;

				// Every match overwrites lio, so the last duplicate wins, and with no match lio
				// keeps its previous value. Example: clicking the second entry gives lio 1.
				for (Sora sor : soras)
				{
					if (sor.toString().equals(item))
						lio = i;

					i ++;
				}

			    Sora s = soras.get(lio);

				// The sora's own number is stored, not its list index.
				StoreManager.setCurrentSora(s.getNumber(), soralistdo.this);
    	        // The existence check uses the last segment of getBaseUrl; a base URL ending in
    	        // /002.mp3 is checked as 002.mp3.
    	        String url = s.getBaseUrl();
    	        String temp[] = url.split("/");
    	        String filename = temp[temp.length-1];
    	        final File file = new File(Environment.getExternalStorageDirectory()+"/"+"Quranex/" + AndroidBuildingMusicPlayerActivity.creader +"/" + filename);
			    // Without the file the user is offered a download; with it, a deletion. isdownload
			    // is cleared on both paths before the dialog shows.
			    if (!file.exists())
				{
					AndroidBuildingMusicPlayerActivity.isdownload = false;
               		// The positive button is labelled Cancel and only dismisses the dialog; the
               		// negative button, labelled Ok, starts the download.
               		new AlertDialog.Builder(soralistdo.this).setTitle("Download").setMessage("Do you want Dowload this Sura?" + s.getName(soralistdo.this)).setPositiveButton("Cancel", new DialogInterface.OnClickListener() 
               		{
               			@Override
               			public void onClick(DialogInterface dialog, int which) 
               			{
               				dialog.cancel();
               			}
               		}).setNegativeButton("Ok", new DialogInterface.OnClickListener() 
               		{
               			@Override
               			public void onClick(DialogInterface dialog, int which) 
               			{
				// Reader and recitation are read again from StoreManager when Ok is pressed, not
				// taken from the values resolved in onCreate.
				String currentReader = StoreManager.getCurrentReader(soralistdo.this); 
				String recitationName = StoreManager.getCurrentRecitation(soralistdo.this);
               				
				Reciter r = Reciter.GetReciters(soralistdo.this).get(currentReader);
				Recitation rt = r.getRecitations().get(recitationName);

				Intent downloadIntent = new Intent(soralistdo.this, DownloadService.class);

				// The service gets op 2 with the sora's base URL and file name. It also gets a
				// display name made of the reciter, recitation and sora names joined by spaces.
				downloadIntent.putExtra("op", 2);

				downloadIntent.putExtra("url", s.getBaseUrl());
				downloadIntent.putExtra("filename", s.getFilename());

               				downloadIntent.putExtra("name", r.getName(getBaseContext()) + " " +  rt.getName(getBaseContext()) + " " + s.getName(getBaseContext()));

				// The download runs in DownloadService, so this activity can finish right after
				// starting it.
				startService(downloadIntent);

               				soralistdo.this.finish();
               			}
               		}).show();
				}
				else
				{
					AndroidBuildingMusicPlayerActivity.isdownload = false;
					new AlertDialog.Builder(soralistdo.this).setTitle("Sura Downloaded").setMessage("This sura already downloaded do you want delete it?").setPositiveButton("Cancel", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.cancel();
								}
							}).setNegativeButton("Ok", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// Pressing Ok deletes the local file, and the activity stays
									// open.
									file.delete();
								}
							}).show();
				}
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

	        // The filtered adapter keeps the custom font but applies no download colouring.
	        lv.setAdapter(new ArrayAdapter<Sora>(soralistdo.this, R.layout.playlist_item, sorase) {
	        	 @Override
	        	    public View getView(int position, View convertView, ViewGroup parent) {
	        	        if (convertView == null) 
	        	        {
	        	            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_item, parent, false);
	        	        }
	        	        
	        	        // Set the text
	        	        Sora s = sorase.get(position);
	        	        
	        	        TextView SoraTextView = (TextView) convertView.findViewById(R.id.SoraTitle);
	        	        Typeface typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
	        	        SoraTextView.setTypeface(typeface);
	        	        SoraTextView.setText(s.getName(soralistdo.this));
	        	        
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
