/*
 * Shows every reciter as an expandable group with that reciter's recitations as its children, and
 * lets the user pick one. The group order is fixed once in onCreate by copying the key set of the
 * reciter map into recAbb. Every adapter method then turns a group position into an abbreviation
 * through that list and looks the reciter up again in the map. Choosing a child saves the reciter
 * and recitation abbreviations through StoreManager and closes the activity with RESULT_OK.
 */
package com.dravivik.ajamiEn;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.StoreManager;

public class RecitationListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recitation_list);

		ExpandableListView elv =  (ExpandableListView)findViewById(R.id.expandableListView1);

		// Snapshot of the reciter abbreviations in the map's key order; group positions index this
		// list, so it must not change while the adapter is attached.
		final ArrayList<String> recAbb = new ArrayList<String>(Reciter.GetReciters(this).keySet());
		
		elv.setAdapter(new BaseExpandableListAdapter() {
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
			@Override
			public boolean hasStableIds() {
				// Ids are the raw positions, which stay stable only while recAbb and each
				// recitation map keep their order.
				return true;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                  ViewGroup parent) {

				// A recycled header is reused as it is; only its text and image are refreshed
				// below.
				if (convertView == null) 
				{
					LayoutInflater inf = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inf.inflate(R.layout.recitation_list_group_header, null);
				}

			    TextView header = (TextView)convertView.findViewById(R.id.textviewGroupHeader);

			    header.setText(Reciter.GetReciters(RecitationListActivity.this).get(recAbb.get(groupPosition)).getName(RecitationListActivity.this));

			    ImageView image = (ImageView)convertView.findViewById(R.id.reciterImage);
			    
			    // The reciter's picture is the drawable named after the reciter abbreviation
			    int imgId = RecitationListActivity.this.getResources().getIdentifier(recAbb.get(groupPosition),"drawable", RecitationListActivity.this.getPackageName());
			    
			    // getIdentifier yields 0 when no drawable carries the abbreviation's name.
			    image.setImageResource(imgId);
			    
			    return convertView;
			}
			
			@Override
			public long getGroupId(int groupPosition) 
			{
				return groupPosition;
			}
			
			@Override
			public int getGroupCount() 
			{
				return recAbb.size();
			}
			
			@Override
			public Object getGroup(int groupPosition) 
			{
				return Reciter.GetReciters(RecitationListActivity.this).get(recAbb.get(groupPosition));
			}
			
			@Override
			public int getChildrenCount(int groupPosition)
			{
				// The child count is the size of the recitation map, which matches the length of
				// the array built in getChildView and getChild.
				return Reciter.GetReciters(RecitationListActivity.this).get(recAbb.get(groupPosition)).getRecitations().size();
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	                  View convertView, ViewGroup parent) 
			{
				if (convertView == null) 
				{					
					LayoutInflater inf = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inf.inflate(R.layout.recitation_list_item, null);
				}
			    TextView text = (TextView)convertView.findViewById(R.id.textView1);
			    // The child position indexes the map's values in iteration order, and getChild
			    // builds the same array, so the row shown and the object returned on click agree.
			    // For example, with three recitations childPosition 2 reads the third value.
			    Recitation[] recitations = Reciter.GetReciters(RecitationListActivity.this).get(recAbb.get(groupPosition)).getRecitations().values().toArray(new Recitation[0]);
			    text.setText(recitations[childPosition].getName(RecitationListActivity.this));
			    
				return convertView;
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition)
			{
				return childPosition;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) 
			{
				Recitation[] recitations = Reciter.GetReciters(RecitationListActivity.this).get(recAbb.get(groupPosition)).getRecitations().values().toArray(new Recitation[0]);
				return recitations[childPosition];
			}
		});
		
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) 
			{
				// getGroup and getChild turn the positions back into model objects, so the handler
				// needs no lookup of its own.
				Reciter reciter = (Reciter)parent.getExpandableListAdapter().getGroup(groupPosition);
				Recitation recitation = (Recitation)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				
				StoreManager.setCurrentReader(reciter.getAbb(), RecitationListActivity.this);
				StoreManager.setCurrentRecitaion(recitation.getAbb(), RecitationListActivity.this);
				
				// The result carries no data; the chosen pair is kept only in StoreManager.
				RecitationListActivity.this.setResult(Activity.RESULT_OK);
				
				RecitationListActivity.this.finish();
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	
}
