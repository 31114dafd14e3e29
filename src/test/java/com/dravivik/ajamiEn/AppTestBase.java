/*
 * Gives the Robolectric tests their shared setup and helpers. Before each test the media player
 * shadow and the AsyncTask executor are configured. Subclasses call start() to build the player
 * activity, switch connectivity with offline() and online(), and make empty files where the app
 * looks for local copies. Further helpers drive dialogs, menus, lists and clicks, and each action
 * helper idles the main looper so work it posts runs before the next assertion. The player field
 * follows the newest MediaPlayer, so source() reads the data source of whichever player the app
 * made last.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests: Robolectric's media player is told that every source holds a
 * minute of audio, the AsyncTask executor runs in place, and the newest MediaPlayer is kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * One minute in milliseconds. Every source reports this length, and tests idle this long to
	 * reach a sora's completion.
	 */
	static final int DURATION = 60000;
	/**
	 * %03d pads the sora number to three digits, so sora 1 gives hafs_001.mp3 and sora 114 gives
	 * hafs_114.mp3.
	 */
	static final String LINK = "http://localhost:8642/ajm/hafs_%03d.mp3";

	/**
	 * Null until the app creates a player; the create listener then overwrites it on each
	 * creation.
	 */
	MediaPlayer player;
	/**
	 * Replaced on every start() call; tests use it to drive pause, resume, stop and destroy on the
	 * latest activity.
	 */
	ActivityController<AndroidBuildingMusicPlayerActivity> controller;

	@Before
	public void host() {
		// No preparation delay (the 0) means prepareAsync completes as soon as the looper idles;
		// PlayerTest swaps in a 3000 ms delay for one test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		// Background work of any AsyncTask then runs on the calling thread at once, so its results
		// are in place before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static field of the activity, so it is reset here rather than carried over from an
		// earlier test.
		AndroidBuildingMusicPlayerActivity.isdownload = false;
	}

	/**
	 * setup() runs create, start and resume; idle(0) then runs what those posted to the main
	 * looper, such as preparing the player.
	 */
	AndroidBuildingMusicPlayerActivity start() {
		controller = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class).setup();
		idle(0);
		return controller.get();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void offline() {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void online() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Creates an empty file at <external storage>/Quranex/<reader>/<segment>, e.g. ("ajm",
	 * "hafs_001.mp3") gives .../Quranex/ajm/hafs_001.mp3; tests rely only on its existence and
	 * path.
	 */
	static File localCopy(String reader, String segment) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + "/Quranex/" + reader + "/" + segment);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * Null when the newest player has had no data source set, which the offline tests assert.
	 */
	DataSource source() {
		return shadowOf(player).getDataSource();
	}

	static DataSource link(int sora) {
		return DataSource.toDataSource(String.format(LINK, sora));
	}

	/**
	 * Advances the main looper's clock by millis and runs every task that falls due, so idle(0)
	 * runs only what is already due.
	 */
	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	/**
	 * which is one of the AlertDialog.BUTTON_ constants; the idle lets the listener's posted work
	 * finish.
	 */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
	}

	/** Opens the options menu as the app fills it and taps the item. */
	static void choose(Activity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		// findItem returns null for an id the menu lacks, so a missing item fails here with an
		// exception, a hidden one with the assertion.
		assertTrue(item.isVisible());
		activity.onOptionsItemSelected(item);
		idle(0);
	}

	/** The list with every row laid out, as a tall enough screen shows it. */
	static ListView rows(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// Both zero specs are UNSPECIFIED, letting the list size itself freely before the explicit
		// layout.
		list.measure(0, 0);
		// A 20000-pixel height makes the list create a child for every row, so getChildAt(i) is
		// the row at position i.
		list.layout(0, 0, 480, 20000);
		return list;
	}

	static void click(View view) {
		view.performClick();
		idle(0);
	}
}
