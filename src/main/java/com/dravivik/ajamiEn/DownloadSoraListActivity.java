/*
 * Shows a checklist of the soras in the current reciter's current recitation that can be dismissed
 * by touching outside it, with a delete button for those already on disk. The download button
 * sends one op-2 start request per checked sora to DownloadService and then finishes. Checked
 * state lives in a boolean array indexed by position; the row checkbox listener, the row click
 * handler and the download button all share it, so it survives row recycling. Both the cancel
 * button and back clear the shared isdownload flag.
 */
package com.dravivik.ajamiEn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.Sora;
import net.valnotec.quran.model.StoreManager;

public class DownloadSoraListActivity extends Activity{
	

	/**
	 * Copies values in valueAt order, which is ascending key order, and drops the keys. A null
	 * array gives null.
	 */
	static public <C> List<C> asList(SparseArray<C> sparseArray) {
		  if (sparseArray == null) return null;
		  List<C> arrayList = new ArrayList<C>(sparseArray.size());
		  for (int i = 0; i < sparseArray.size(); i++)
		    arrayList.add(sparseArray.valueAt(i));
		  return arrayList;
		}
	

	  @Override
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onCreate(Bundle savedInstanceState){
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.download_soras); 
		  
		  // setFinishOnTouchOutside needs API level 11, hence the TargetApi annotation.
		  this.setFinishOnTouchOutside(true);
			
		  
	      ListView lv = (ListView)findViewById(R.id.SoraList);
	       
	      
	      
	      String cr = StoreManager.getCurrentReader(this);
			String rtn = StoreManager.getCurrentRecitation(this);
			
			Reciter r = Reciter.GetReciters(this).get(cr);
			 
			Recitation rt = r.getRecitations().get(rtn);
			
			final List<Sora> soras= asList(rt.getSoras());
	     
			// One flag per sora, all false at first.
			final boolean checked[] = new boolean[soras.size()];
	     lv.setAdapter(new ArrayAdapter<Sora>(this, R.layout.checked_playlist_item,soras) {
	         
	         
	         @Override
	         public View getView(final int position, View convertView, ViewGroup parent) {
	             // Check if an existing view is being reused, otherwise inflate the view
	             if (convertView == null) {
	                 convertView = ((LayoutInflater) getSystemService(
	                         Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checked_playlist_item, parent, false);
	             }
	           
	             Sora s = soras.get(position);
	             
	             Typeface typeface=Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
	             
	             
	             TextView SoraTextView = (TextView) convertView.findViewById(R.id.SoraTitle);
	             
	             SoraTextView.setTypeface(typeface);
	            final CheckBox ch = (CheckBox) convertView.findViewById(R.id.checkBox);
	            final ImageButton imd = (ImageButton) convertView.findViewById(R.id.btndelete); 
	             SoraTextView.setText(s.getName(DownloadSoraListActivity.this));
	             
	             final String currentUrl = s.getUrl(DownloadSoraListActivity.this);
		  				String[] temp;
		  				
		  			
		  				// The file name is the last URL segment, the same rule the service uses,
		  				// so the on-disk check matches where downloads land.
		  				temp = currentUrl.split("/");
		  				String filename = temp[temp.length-1];
		  				
		  				// A reused row starts as a sora that is not on disk.
		  				imd.setImageResource(R.drawable.deletee);
		  				imd.setEnabled(false);
		  				ch.setEnabled(true);
		  				
		  		
		  				
		  				
						final File file = new File(Environment.getExternalStorageDirectory() +"/Quranex/"+ AndroidBuildingMusicPlayerActivity.creader+"/"+filename);
		  				
		  				// For a sora on disk, delete is enabled and the checkbox disabled, so
		  				// tapping cannot tick it.
		  				if(file.exists()){
		  					imd.setEnabled(true);
		  					imd.setImageResource(R.drawable.delete);
		  					ch.setEnabled(false);
		  					
		  					
		  				}
		  		
		  				
		  				
		  					
		  			
		  				imd.setOnClickListener(new View.OnClickListener() {

		  					@Override
		  					public void onClick(View arg0) {

		  						// File existence is checked again at click time because the file
		  						// may have been removed since the row was bound.
		  						if(file.exists()){

		  							new AlertDialog.Builder(DownloadSoraListActivity.this)
		  							.setTitle("Delete sura")
		  							.setMessage("Are you sure you want to delete this sura ?")
		  							.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
		  								@Override
		  								public void onClick(DialogInterface dialog, int which) { 
		  									dialog.cancel();

		  								}
		  							})
		  							.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		  								@Override
		  								public void onClick(DialogInterface dialog, int which) {
		  									// Only the icon changes here; the enabled states
		  									// refresh when the row is bound again.
		  									imd.setImageResource(R.drawable.deletee);
		  									
		  									file.delete();


		  								}
		  							})
		  							.show();


		  						}


		  					}
		  				});
		  			
		  				
		  			
		  				
	             
	             // The old listener is removed first so that restoring a recycled row's checked
	             // state does not fire the previous row's listener and write into another
	             // position.
	             ch.setOnCheckedChangeListener(null);
	           
	            ch.setChecked(checked[position]);
		             ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						 @Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							 // position is captured per bind, so each listener writes only its own
							 // row's flag.
							 checked[position] = isChecked;
							 
						}
					});
		             return convertView;
	         }
	     });  
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	CheckBox ch = (CheckBox)view.findViewById(R.id.checkBox);
	    	// Tapping anywhere on the row toggles the box, unless it is disabled because the sora
	    	// is on disk, and records the new state.
	    	if (ch.isEnabled())
	    		ch.setChecked(!ch.isChecked());
	    	checked[position] = ch.isChecked(); 
	    }
	});
	    
	
	    Button b = (Button)findViewById(R.id.downloadButton);
	    b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentReader = StoreManager.getCurrentReader(DownloadSoraListActivity.this);
				String recitation = StoreManager.getCurrentRecitation(DownloadSoraListActivity.this);
				
				// Reciter and recitation are looked up again at click time to build each item's
				// display name.
				Reciter r = Reciter.GetReciters(DownloadSoraListActivity.this).get(currentReader);
				Recitation rt = r.getRecitations().get(recitation);
				 
				// One intent per checked index in list order, for example two intents for
				// positions 0 and 3; the service queues them and downloads them first in, first
				// out.
				for (int i = 0; i < checked.length; i++) {
					if(checked[i]){
						Sora sora = soras.get(i);
						Intent in = new Intent(DownloadSoraListActivity.this, DownloadService.class);
						in.putExtra("op", 2);
						in.putExtra("url", sora.getBaseUrl());
						in.putExtra("filename", sora.getFilename());
						in.putExtra("name", r.getName(DownloadSoraListActivity.this) + " " +rt.getName(DownloadSoraListActivity.this) +" "+ sora.getName(DownloadSoraListActivity.this));
						startService(in);
					}
				}
				// Finishes at once; the downloads continue in the service.
				finish();

			}
		});

	    Button c = (Button)findViewById(R.id.cancelButton);
	    c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			       // Clears the flag, then goes back, and onBackPressed clears it again.
			       AndroidBuildingMusicPlayerActivity.isdownload=false;
				onBackPressed();
			}
		});

	}

	  /**
	   * Also reached from the cancel button. The flag is cleared after the superclass has handled
	   * finishing.
	   */
	  @Override
	  public void onBackPressed(){

		  super.onBackPressed(); // superclass handles finishing naturally
		
		  AndroidBuildingMusicPlayerActivity.isdownload=false;
	}
	  
	
}
