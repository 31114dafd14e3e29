/*
 * Shows the download queue in a list with no title bar, reusing the playlist layout. On create it
 * hides the layout's edit field and label, copies the queue, and binds the copy to an adapter that
 * shows each item's name and its percent progress. The inner text view subclass loads a bold font
 * from assets when it is built, but not in the layout editor.
 */
package com.dravivik.ajamiEn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends  Activity{

	/**
	 * Every constructor ends in init, so the asset font is applied however the view is created. As
	 * a non-static inner class, each instance holds a reference to its enclosing activity.
	 */
	public class CusFntTextView extends TextView {

	    public CusFntTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init();
	    }

	    public CusFntTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init();
	    }

	    public CusFntTextView(Context context) {
	        super(context);
	        init();
	    }

	    private void init() {
	        // isInEditMode is true inside the layout editor, where reading assets is skipped and
	        // the default typeface stays.
	        if (!isInEditMode()) {            
	            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
	                    "acs-zomorrod-bold.ttf");
	            setTypeface(tf);
	        }
	    }
	    
	    
	}

	  @Override
	  public void onCreate(Bundle savedInstanceState){
		  super.onCreate(savedInstanceState);
		  
		  
		  
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  // The playlist layout also carries an edit field and a label; both are hidden because
		  // this screen needs only the list.
		  setContentView(R.layout.playlist); 
		  EditText ed = (EditText) findViewById(R.id.editText1);
		  ed.setVisibility(View.GONE);
	      TextView tv = (TextView) findViewById( R.id.textView1);
	      tv.setVisibility(View.GONE);
	      
	        
	        
	    ListView lv = (ListView)findViewById(R.id.SoraList);
	    Typeface typeface=Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf"); 
	    tv.setTypeface(typeface);
	    tv.setTypeface(typeface);
	    // The colour is ARGB with alpha 0xff, so the list background is fully opaque.
	    lv.setBackgroundColor(0xffa1c58e);

        
	    
	    // The list is a snapshot taken under the queue's lock when the screen opens; items queued
	    // or finished later are not shown until it is reopened. Index 0 holds the item being
	    // downloaded, which is left out while it is null, before the first download starts.
	    final List<DownloadService.DownLoadItem> items;
	    synchronized (DownloadService.downloadQueue) {
	    	items = new ArrayList<DownloadService.DownLoadItem>(DownloadService.downloadQueue);
	    	if (DownloadService.currentItem != null)
	    		items.add(0,DownloadService.currentItem);
	    }
	     
	     // The adapter and getView share the same snapshot list, so a position from the list view
	     // indexes straight into items.
	     lv.setAdapter(new ArrayAdapter<DownloadService.DownLoadItem>(this, R.layout.download_list_item,items) {
	         
	         
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	             // Check if an existing view is being reused, otherwise inflate the view
	             if (convertView == null) {
	                 convertView = ((LayoutInflater) getSystemService(
	                         Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_list_item, parent, false);
	             }
	             DownloadService.DownLoadItem ie = items.get(position);
	             TextView SoraTextView = (TextView) convertView.findViewById(R.id.textView1);
	             Typeface typeface=Typeface.createFromAsset(getBaseContext().getAssets(), "ge-dinarone.ttf");
	             SoraTextView.setTypeface(typeface);
	             
	             ProgressBar b = (ProgressBar) convertView.findViewById(R.id.progressBar1);
	             // Progress is a 0 to 100 percentage written by the service's download loop. It is
	             // read only when a row is bound, so a shown bar changes only when that row is
	             // bound again.
	             b.setMax(100);
	             b.setProgress(ie.getProgress());
	             SoraTextView.setText(ie.getName());
	             
	             return convertView;
	         } 
	         
	    });  
	     
	     
	}
}
