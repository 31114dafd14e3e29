/*
 * Drives the reciter picker end to end: opens it from the player's change-reciter entry, checks
 * the Abdul Basit group's header text and picture and its Mujawwad child, clicks that child, then
 * checks that the stored reader and recitation and the next track's source all follow the choice.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

public class RecitationTest extends AppTestBase {

	@Test
	public void theChosenReaderAndRecitationAreWhatPlaysNext() {
		AndroidBuildingMusicPlayerActivity a = start();
		choose(a, R.id.change_reciter);
		Intent open = shadowOf(a).getNextStartedActivity();
		Activity readers = Robolectric.buildActivity(RecitationListActivity.class, open).setup().get();
		ExpandableListView list = readers.findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Group order isn't fixed, so the Basit index is chosen by abbreviation; with exactly two
		// groups, as asserted above, it is whichever index group 0 isn't.
		int basit = ((Reciter) adapter.getGroup(0)).getAbb().equals("basit") ? 0 : 1;
		View header = adapter.getGroupView(basit, false, null, list);
		assertEquals("Abdul Basit Abdul Samad", ((TextView) header.findViewById(R.id.textviewGroupHeader)).getText().toString());
		ImageView picture = header.findViewById(R.id.reciterImage);
		// The picture must come from the drawable named after the reader's abbreviation, compared
		// by resource id.
		assertEquals(a.getResources().getIdentifier("basit", "drawable", a.getPackageName()),
				shadowOf(picture.getDrawable()).getCreatedFromResId());

		// Children of a collapsed group have no flat list position, so the group is expanded
		// before the position is computed.
		list.expandGroup(basit);
		assertEquals(2, adapter.getChildrenCount(basit));
		int mjwd = ((Recitation) adapter.getChild(basit, 0)).getAbb().equals("mjwd") ? 0 : 1;
		View child = adapter.getChildView(basit, mjwd, false, null, list);
		assertEquals("Mujawwad", ((TextView) child.findViewById(R.id.textView1)).getText().toString());
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(basit, mjwd));
		list.performItemClick(null, flat, mjwd);
		// Choosing a recitation closes the picker.
		assertTrue(readers.isFinishing());
		assertEquals("basit", StoreManager.getCurrentReader(a));
		assertEquals("mjwd", StoreManager.getCurrentRecitation(a));

		click(a.findViewById(R.id.btnNext));
		// The URL path carries both chosen abbreviations, basit and mjwd.
		assertEquals(DataSource.toDataSource("http://localhost:8642/basit/mjwd_002.mp3"), source());
		assertTrue(player.isPlaying());
	}
}
