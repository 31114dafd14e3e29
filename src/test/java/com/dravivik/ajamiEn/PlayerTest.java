/*
 * Tests the player activity through its views. start() builds it, and each test first arranges the
 * stored sora and position, connectivity and local copies. It then clicks buttons, advances the
 * clock and checks titles, time labels, icons, the seek bar and the newest MediaPlayer's data
 * source. Online the app plays a local copy when one exists and streams LINK otherwise; offline it
 * plays local copies and alerts when there is none. Further tests cover repeat and shuffle, the
 * sora list, sharing, exit saving state and ending the process, and the notification posted when
 * the user leaves.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;

import net.valnotec.quran.model.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The resource the button's drawable came from, compared with R.drawable ids.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startsOnlineStreamingTheStoredSoraFromItsPosition() throws Exception {
		// Playback resumes at 30500 and idle(2000) moves it to 32500, giving "0:32" and
		// 32500/60000 of the bar, 54 after truncation; 60000 shows as "1:00".
		StoreManager.setCurrentPosition(30500, app());
		AndroidBuildingMusicPlayerActivity a = start();
		idle(2000);

		assertEquals("Al-Fatihah", text(a, R.id.songTitle));
		assertEquals(link(1), source());
		assertTrue(player.isPlaying());
		assertEquals("0:32", text(a, R.id.songCurrentDurationLabel));
		assertEquals("1:00", text(a, R.id.songTotalDurationLabel));
		assertEquals(54, ((SeekBar) a.findViewById(R.id.songProgressBar)).getProgress());
		RelativeLayout banner = a.findViewById(R.id.songThumbnail);
		// The banner ad is expected as the thumbnail layout's last child.
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void startsOnlineFromTheLocalCopy() throws Exception {
		File copy = localCopy("ajm", "hafs_001.mp3");
		start();
		// Even online, an existing copy is played from its file instead of the link.
		assertEquals(DataSource.toDataSource(copy.getPath()), source());
		assertTrue(player.isPlaying());
	}

	@Test
	public void startsOfflineFromTheLocalCopyOrAlerts() throws Exception {
		offline();
		start();
		// With no copy and no network an alert is shown and no data source is set.
		assertTrue(message(dialog()).toString().matches("Can't Listen [Tt]o Sura ?Al-Fatihah .*"));
		assertNull(source());

		File copy = localCopy("ajm", "hafs_001.mp3");
		start();
		assertEquals(DataSource.toDataSource(copy.getPath()), source());
		assertTrue(player.isPlaying());

		online();
		// Coming back online across pause and resume leaves the local playback running.
		controller.pause().resume();
		assertTrue(player.isPlaying());
	}

	@Test
	public void streamingLeavesTheScreenFreeAndReportsAFailure() throws Exception {
		// A 3000 ms preparation delay for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 3000));
		long before = SystemClock.uptimeMillis();
		AndroidBuildingMusicPlayerActivity a = start();
		// start() must advance the clock by less than the delay, so it did not wait for
		// preparation, and playback begins only once 3000 ms have been idled.
		assertTrue(SystemClock.uptimeMillis() - before < 3000);
		assertFalse(player.isPlaying());
		idle(3000);
		assertTrue(player.isPlaying());

		// The next sora fails to open; a toast reports it and the loading spinner is hidden.
		ShadowMediaPlayer.addException(link(2), new IOException("unreachable"));
		click(a.findViewById(R.id.btnNext));
		assertEquals("Error While playing", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void playButtonTogglesPlaybackAndIcon() {
		AndroidBuildingMusicPlayerActivity a = start();
		// Playback runs from the start, so the button shows the pause icon.
		assertEquals(R.drawable.btn_pause, icon(a, R.id.btnPlay));

		click(a.findViewById(R.id.btnPlay));
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play, icon(a, R.id.btnPlay));

		click(a.findViewById(R.id.btnPlay));
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.btn_pause, icon(a, R.id.btnPlay));
	}

	@Test
	public void forwardAndBackwardStepFiveSecondsWithinTheSora() {
		AndroidBuildingMusicPlayerActivity a = start();
		// Pausing first keeps the position from moving between seeks.
		click(a.findViewById(R.id.btnPlay));
		player.seekTo(3000);
		idle(0);
		click(a.findViewById(R.id.btnForward));
		// Steps are 5000 ms: 3000 gives 8000, back gives 3000, and back again stops at 0 instead
		// of -2000.
		assertEquals(8000, player.getCurrentPosition());
		click(a.findViewById(R.id.btnBackward));
		assertEquals(3000, player.getCurrentPosition());
		click(a.findViewById(R.id.btnBackward));
		assertEquals(0, player.getCurrentPosition());

		player.seekTo(58000);
		idle(0);
		click(a.findViewById(R.id.btnForward));
		// 58000 plus 5000 would be 63000, so the step stops at the 60000 end.
		assertEquals(DURATION, player.getCurrentPosition());
	}

	@Test
	public void seekBarFollowsPlaybackAndSeeksWhereTheDragEnds() {
		AndroidBuildingMusicPlayerActivity a = start();
		idle(6050);
		SeekBar bar = a.findViewById(R.id.songProgressBar);
		assertEquals("0:06", text(a, R.id.songCurrentDurationLabel));
		// After 6050 ms the label shows "0:06" and the bar 6050/60000, 10 after truncation.
		assertEquals(10, bar.getProgress());

		a.onStartTrackingTouch(bar);
		bar.setProgress(50);
		a.onStopTrackingTouch(bar);
		idle(0);
		// The drag ends at 50 percent, which is 30000 of 60000.
		assertEquals(30000, player.getCurrentPosition());
		idle(1050);
		assertEquals("0:31", text(a, R.id.songCurrentDurationLabel));
		// A further 1050 ms gives 31050: "0:31" and 51 percent after truncation.
		assertEquals(51, bar.getProgress());

		// The shadow now emulates a real player's handling of calls in a wrong state; the teardown
		// and a further second of idling must then complete without failing the test.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause().stop().destroy();
		idle(1000);
	}

	@Test
	public void nextAndPreviousWrapAroundOnline() {
		AndroidBuildingMusicPlayerActivity a = start();
		click(a.findViewById(R.id.btnNext));
		assertEquals("Al-Baqarah", text(a, R.id.songTitle));
		assertEquals(link(2), source());
		assertEquals(2, StoreManager.getCurrentSora(a));

		// From sora 2, two steps back pass 1 and wrap to 114; next from 114 wraps to 1.
		click(a.findViewById(R.id.btnPrevious));
		click(a.findViewById(R.id.btnPrevious));
		assertEquals("An-Nas", text(a, R.id.songTitle));
		assertEquals(link(114), source());

		click(a.findViewById(R.id.btnNext));
		assertEquals("Al-Fatihah", text(a, R.id.songTitle));
		assertEquals(link(1), source());
		assertTrue(player.isPlaying());
	}

	@Test
	public void nextOfflineWrapsAroundThroughLocalCopiesOnly() throws Exception {
		offline();
		// Stored sora 114 with copies of 114, 1 and 2 only.
		StoreManager.setCurrentSora(114, app());
		File last = localCopy("ajm", "hafs_114.mp3");
		File first = localCopy("ajm", "hafs_001.mp3");
		File second = localCopy("ajm", "hafs_002.mp3");
		AndroidBuildingMusicPlayerActivity a = start();
		assertEquals(DataSource.toDataSource(last.getPath()), source());

		click(a.findViewById(R.id.btnNext));
		assertEquals(DataSource.toDataSource(first.getPath()), source());
		click(a.findViewById(R.id.btnNext));
		assertEquals(DataSource.toDataSource(second.getPath()), source());
		assertEquals("Al-Baqarah", text(a, R.id.songTitle));

		click(a.findViewById(R.id.btnNext));
		// Sora 3 has no copy, so offline next alerts instead of playing.
		assertTrue(message(dialog()).toString().startsWith("Can't Listen To Sura Al-Imran"));
	}

	@Test
	public void previousOfflineAfterTheAlertPlaysTheLocalCopy() throws Exception {
		StoreManager.setCurrentSora(3, app());
		// A first start online, before connectivity is cut and the copy made.
		start();
		offline();
		File second = localCopy("ajm", "hafs_002.mp3");
		AndroidBuildingMusicPlayerActivity a = start();
		// Offline with no copy of the stored sora 3, nothing is loaded.
		assertNull(source());

		click(a.findViewById(R.id.btnPrevious));
		// Previous steps to sora 2, whose copy then plays and is stored as current.
		assertEquals(DataSource.toDataSource(second.getPath()), source());
		assertEquals(2, StoreManager.getCurrentSora(a));
		assertTrue(player.isPlaying());
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndChooseWhatCompletionPlays() {
		AndroidBuildingMusicPlayerActivity a = start();
		// With neither mode on, completion moves from sora 1 to 2.
		idle(DURATION);
		assertEquals("Al-Baqarah", text(a, R.id.songTitle));
		assertEquals(link(2), source());

		click(a.findViewById(R.id.btnRepeat));
		assertEquals(R.drawable.btn_repeat_focused, icon(a, R.id.btnRepeat));
		// Repeat makes completion reload the same sora.
		idle(DURATION);
		assertEquals(link(2), source());
		assertTrue(player.isPlaying());

		// Turning shuffle on also turns repeat off, as the icons show.
		click(a.findViewById(R.id.btnShuffle));
		assertEquals(R.drawable.btn_shuffle_focused, icon(a, R.id.btnShuffle));
		assertEquals(R.drawable.btn_repeat, icon(a, R.id.btnRepeat));
		idle(DURATION);
		int sora = StoreManager.getCurrentSora(a);
		// Shuffle picks any sora in 1 to 114; the stored sora and the loaded link must agree.
		assertTrue(sora >= 1 && sora <= 114);
		assertEquals(link(sora), source());
		assertTrue(player.isPlaying());

		click(a.findViewById(R.id.btnRepeat));
		// Turning repeat on turns shuffle off in turn.
		assertEquals(R.drawable.btn_shuffle, icon(a, R.id.btnShuffle));
	}

	@Test
	public void soraListShowsLocalCopiesFiltersAndPlaysTheTappedSora() throws Exception {
		localCopy("ajm", "hafs_011.mp3");
		AndroidBuildingMusicPlayerActivity a = start();
		click(a.findViewById(R.id.btnPlaylist));
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		SoraListActivity list = Robolectric.buildActivity(SoraListActivity.class, open).setup().get();
		ListView rows = rows(list, R.id.SoraList);
		assertEquals(114, rows.getCount());
		// Row 10 is sora 11, which has a copy and shows green; row 11 has none and shows black.
		assertEquals(Color.GREEN, ((TextView) rows.getChildAt(10)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) rows.getChildAt(11)).getCurrentTextColor());

		((EditText) list.findViewById(R.id.editText1)).setText("Yusuf");
		// Filtering by name leaves the single matching row.
		assertEquals(1, rows.getCount());
		shadowOf(rows).performItemClick(0);
		assertTrue(list.isFinishing());
		// The tapped sora comes back with result code 100.
		assertEquals(100, shadowOf(list).getResultCode());

		MediaPlayer before = player;
		// Delivering the list's result to the player loads sora 12 in a new player, and the old
		// one reaches END.
		shadowOf(a).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(0);
		assertEquals("Yusuf", text(a, R.id.songTitle));
		assertEquals(link(12), source());
		assertTrue(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
	}

	@Test
	public void shareOffersTheSharingText() {
		AndroidBuildingMusicPlayerActivity a = start();
		choose(a, R.id.share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent carrying the sharing text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.sharing_string), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitSavesPositionAndSoraBeforeEndingAndCancelKeepsPlaying() {
		AndroidBuildingMusicPlayerActivity a = start();
		click(a.findViewById(R.id.btnNext));
		idle(7000);
		// Back asks before leaving; the positive button cancels and playback continues.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isPlaying());

		// This menu item opens the confirm that exits the process.
		choose(a, R.id.Download);
		AlertDialog confirm = dialog();
		int position = player.getCurrentPosition();
		// System.exit would end the test JVM, so checkExit turns it into a SecurityException
		// carrying the status while checkPermission allows everything else; the finally block
		// removes the manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(confirm, AlertDialog.BUTTON_NEGATIVE);
			fail("Exit did not end the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(2, StoreManager.getCurrentSora(a));
		// The sora and the position read just before exit must both be stored.
		assertEquals(position, StoreManager.getCurrentPosition(a));

		AndroidBuildingMusicPlayerActivity next = start();
		assertEquals("Al-Baqarah", text(next, R.id.songTitle));
		// A new start resumes sora 2 within 500 ms after the saved position.
		assertTrue(player.getCurrentPosition() >= position && player.getCurrentPosition() < position + 500);
	}

	/** The player's threads that are alive: the banner loops. */
	private static long loops() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getStackTrace().length > 0 && Arrays.toString(t.getStackTrace()).contains(AndroidBuildingMusicPlayerActivity.class.getName()))
				.count();
	}

	@Test
	public void leavingPostsANotificationThatLeadsBackAndResumingClearsIt() throws Exception {
		// Baseline thread count taken before the activity exists.
		long loops = loops();
		start();
		controller.userLeaving().pause();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(101525);
		assertEquals("Ahmad Al-Ajmi", shadowOf(n).getContentTitle().toString());
		assertEquals("Al-Fatihah", shadowOf(n).getContentText().toString());
		// The notification uses id 101525, shows reader and sora, and is ongoing.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationDummyActivity.class.getName(), tap.getComponent().getClassName());
		// Its tap opens the activity that finishes at once.
		assertTrue(Robolectric.buildActivity(NotificationDummyActivity.class, tap).setup().get().isFinishing());

		controller.resume();
		assertNull(shadowOf(nm).getNotification(101525));
		assertTrue(player.isPlaying());
		// Resuming removes the notification and leaves exactly one more such thread alive.
		assertEquals(loops + 1, loops());

		controller.pause().stop().destroy();
		// Up to 50 polls at 20 ms give the loop time to end after destroy, bringing the count back
		// to the baseline.
		for (int i = 0; i < 50 && loops() > loops; i++) {
			Thread.sleep(20);
		}
		assertEquals(loops, loops());
	}
}
