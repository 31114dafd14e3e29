/*
 * Runs the download features end to end against the HTTP host at LINK. Tests drive the player's
 * menu and dialogs, then runService() hands every queued DownloadService start to one service
 * instance whose worker thread fetches the files. Because that worker runs off the main thread,
 * waits poll the file system, notification manager and toasts with short sleeps, bounded to
 * roughly ten seconds. The list activities are built from the intents the player started and
 * checked row by row, where row i is sora i+1. destroyService() ends the service after each test
 * so no worker outlives it.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Downloads go to the stand-in audio host (stubs/audio_host.py), which must be running. */
public class DownloadTest extends AppTestBase {
	/**
	 * The trailing space lets NAME + "Al-Fatihah" match the texts the app shows.
	 */
	private static final String NAME = "Ahmad Al-Ajmi Hafs ";

	/**
	 * Where a download lands; copy(6) is Quranex/ajm/hafs_006.mp3, the same file localCopy("ajm",
	 * "hafs_006.mp3") would create.
	 */
	private static File copy(int sora) {
		return new File(Environment.getExternalStorageDirectory(), String.format("Quranex/ajm/hafs_%03d.mp3", sora));
	}

	/**
	 * Reads the file straight from the host so the downloaded bytes can be compared with it.
	 */
	private static byte[] hosted(int sora) throws Exception {
		try (InputStream in = new URL(String.format(LINK, sora)).openStream()) {
			return in.readAllBytes();
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Null until the first start is collected, so a test that never downloads leaves nothing to
	 * destroy.
	 */
	private ServiceController<DownloadService> service;

	/** The download service as Android runs it: created once, each start handed to it. */
	private void runService() {
		Intent started;
		// Each call pops one recorded start and the loop ends on null, so all starts queued since
		// the last call are delivered in order.
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
			// The first start creates the service with its intent; later starts reuse that
			// instance through withIntent, as Android does for a running service.
			service = service == null ? Robolectric.buildService(DownloadService.class, started).create() : service.withIntent(started);
			service.startCommand(0, 1);
		}
	}

	/** Its worker ends with it, so the next test's downloads go to that test's service. */
	@After
	public void destroyService() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Waits until the worker has written the file, its posts to the main thread still queued, then
	 * runs them one by one up to the one that shows the download notification.
	 */
	private static Notification awaitStartNotification(File file) throws Exception {
		// Polls up to 500 times at 20 ms, about ten seconds; the assertion below then fails if the
		// file never reached that size.
		for (int i = 0; i < 500 && file.length() < 8044; i++) {
			Thread.sleep(20);
		}
		assertEquals(8044, file.length());
		Notification shown = null;
		// Tasks run one at a time and the loop stops at the first one that leaves notification
		// 22115 showing, so later posts that remove it have not run yet; null comes back if 100
		// tasks never show it.
		for (int i = 0; i < 100 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown = shadowOf(notifications()).getNotification(22115);
		}
		return shown;
	}

	/** Menu item exite, then one of its three download choices. */
	private static void downloadChoice(Activity player, int which) {
		choose(player, R.id.exite);
		// which picks the row: 0 downloads the current sora, 1 opens the single-sora list, 2 opens
		// the checkbox list, as the tests below use them.
		shadowOf(dialog()).clickOnItem(which);
	}

	private static void awaitToast(String text) throws Exception {
		// Each round idles the main looper so toasts the worker posted are shown; the assertion
		// names the text that never appeared.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertTrue(text, ShadowToast.showedToast(text));
	}

	@Test
	public void downloadsTheCurrentSoraThenOffersToDeleteIt() throws Exception {
		AndroidBuildingMusicPlayerActivity a = start();
		click(a.findViewById(R.id.btnMore));
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Do you want download Al-Fatihah?", message(dialog()).toString());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		runService();
		Notification n = awaitStartNotification(copy(1));
		assertEquals(a.getString(R.string.downloading_), shadowOf(n).getContentTitle().toString());
		assertEquals(NAME + "Al-Fatihah", shadowOf(n).getContentText().toString());
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// The start toast is already shown when the notification appears, before the completion
		// toast.
		assertEquals("Start downloading " + NAME + "Al-Fatihah", ShadowToast.getTextOfLatestToast());
		awaitToast("Download completed " + NAME + "Al-Fatihah");
		// Once completed the notification is gone and the service's current item stays at 100.
		assertNull(shadowOf(notifications()).getNotification(22115));
		assertEquals(100, DownloadService.currentItem.getProgress());
		assertArrayEquals(hosted(1), Files.readAllBytes(copy(1).toPath()));

		downloadChoice(a, 0);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// The first choice on an existing copy answers with a second dialog offering deletion
		// instead of a download.
		assertEquals("This sura already downloaded do you want delete it?", message(dialog()).toString());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(copy(1).exists());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndSaysSo() throws Exception {
		start();
		File gone = new File(Environment.getExternalStorageDirectory(), "Quranex/ajm/gone_001.mp3");
		app().startService(new Intent(app(), DownloadService.class).putExtra("op", 2)
				.putExtra("url", "http://localhost:8642/ajm/gone_001.mp3").putExtra("name", NAME + "Gone"));
		runService();
		awaitToast("Download failed " + NAME + "Gone");
		assertFalse(gone.exists());
	}

	@Test
	public void downloadsOneSoraFromTheListOrDeletesItsLocalCopy() throws Exception {
		// Made before start() so the list sees sora 3 as already downloaded.
		File third = localCopy("ajm", "hafs_003.mp3");
		AndroidBuildingMusicPlayerActivity a = start();
		downloadChoice(a, 1);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		soralistdo list = Robolectric.buildActivity(soralistdo.class, open).setup().get();
		ListView rows = rows(list, R.id.SoraListdo);
		// Row 2 (sora 3) has a copy and shows green; row 0 (sora 1) has none and shows black.
		assertEquals(Color.GREEN, ((TextView) rows.getChildAt(2)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) rows.getChildAt(0)).getCurrentTextColor());

		shadowOf(rows).performItemClick(2);
		assertEquals("This sura already downloaded do you want delete it?", message(dialog()).toString());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(third.exists());

		shadowOf(rows).performItemClick(0);
		assertTrue(message(dialog()).toString().endsWith("Al-Fatihah"));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// Confirming a download closes the list, and the service start it queued is delivered only
		// by runService() below.
		assertTrue(list.isFinishing());
		runService();
		awaitToast("Download completed " + NAME + "Al-Fatihah");
		assertArrayEquals(hosted(1), Files.readAllBytes(copy(1).toPath()));
	}

	@Test
	public void downloadsTheCheckedSorasOneAfterAnotherAndDeletesALocalCopy() throws Exception {
		// Row 3 of the list is this sora 4.
		File fourth = localCopy("ajm", "hafs_004.mp3");
		AndroidBuildingMusicPlayerActivity a = start();
		downloadChoice(a, 2);
		Activity list = Robolectric.buildActivity(DownloadSoraListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView rows = rows(list, R.id.SoraList);
		View kept = rows.getChildAt(3);
		// A downloaded row has its checkbox disabled and its delete button enabled with the delete
		// drawable, while row 0 has the opposite.
		assertFalse(kept.findViewById(R.id.checkBox).isEnabled());
		ImageButton delete = kept.findViewById(R.id.btndelete);
		assertTrue(delete.isEnabled());
		assertEquals(R.drawable.delete, shadowOf(delete.getDrawable()).getCreatedFromResId());
		assertFalse(rows.getChildAt(0).findViewById(R.id.btndelete).isEnabled());
		shadowOf(rows).performItemClick(3);
		// Tapping a downloaded row does not check it.
		assertFalse(((CheckBox) kept.findViewById(R.id.checkBox)).isChecked());
		click(delete);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(fourth.exists());
		// Rebinding the recycled row view of sora 4 to position 0 shows the adapter enables the
		// checkbox again rather than keeping the disabled state.
		assertTrue(rows.getAdapter().getView(0, kept, rows).findViewById(R.id.checkBox).isEnabled());

		// Rows 5 and 6 are soras 6 and 7, checked once by tapping the row and once by clicking the
		// checkbox itself.
		shadowOf(rows).performItemClick(5);
		click(rows.getChildAt(6).findViewById(R.id.checkBox));
		assertTrue(((CheckBox) rows.getChildAt(5).findViewById(R.id.checkBox)).isChecked());
		click(list.findViewById(R.id.downloadButton));
		assertTrue(list.isFinishing());
		runService();
		awaitToast("Download completed " + NAME + "Al-Anam");
		awaitToast("Download completed " + NAME + "Al-Araf");
		assertArrayEquals(hosted(6), Files.readAllBytes(copy(6).toPath()));
		assertArrayEquals(hosted(7), Files.readAllBytes(copy(7).toPath()));
		// Sora 5 was never checked, so nothing was fetched for it.
		assertFalse(copy(5).exists());
	}

	@Test
	public void theDownloadNotificationOpensTheQueue() throws Exception {
		// A static that an earlier test may have set, cleared so the queue screen starts with no
		// rows.
		DownloadService.currentItem = null;
		assertEquals(0, rows(Robolectric.buildActivity(DownloadActivity.class).setup().get(), R.id.SoraList).getChildCount());
		AndroidBuildingMusicPlayerActivity a = start();
		downloadChoice(a, 0);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		runService();
		// The notification's content intent, kept to open the queue screen later.
		Intent tap = shadowOf(awaitStartNotification(copy(1)).contentIntent).getSavedIntent();
		awaitToast("Download completed " + NAME + "Al-Fatihah");

		// The assertions inside expect both new entries still at 0 progress, so they run while
		// this thread holds the queue's monitor; Java monitors are reentrant, so the service code
		// run here on the same thread can still enter it.
		synchronized (DownloadService.downloadQueue) {
			downloadChoice(a, 2);
			Activity list = Robolectric.buildActivity(DownloadSoraListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			ListView soras = rows(list, R.id.SoraList);
			// Rows 7 and 8 are soras 8 (Al-Anfal) and 9 (At-Tawbah).
			shadowOf(soras).performItemClick(7);
			shadowOf(soras).performItemClick(8);
			click(list.findViewById(R.id.downloadButton));
			runService();

			ListView rows = rows(Robolectric.buildActivity(DownloadActivity.class, tap).setup().get(), R.id.SoraList);
			assertEquals(3, rows.getCount());
			String[] names = { "Al-Fatihah", "Al-Anfal", "At-Tawbah" };
			// The finished sora stays listed at 100 ahead of the two queued ones.
			int[] progress = { 100, 0, 0 };
			for (int i = 0; i < 3; i++) {
				assertEquals(NAME + names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
				assertEquals(progress[i], ((ProgressBar) rows.getChildAt(i).findViewById(R.id.progressBar1)).getProgress());
			}
		}
		// Waiting for the last download keeps its worker from still writing when the service is
		// destroyed.
		awaitToast("Download completed " + NAME + "At-Tawbah");
	}

	@Test
	public void offlineTheDownloadChoicesAreRefused() {
		// With no network both the more button and the exite menu item answer with a toast instead
		// of a dialog.
		offline();
		AndroidBuildingMusicPlayerActivity a = start();
		click(a.findViewById(R.id.btnMore));
		assertEquals("This option availble only when internet avialble", ShadowToast.getTextOfLatestToast());
		choose(a, R.id.exite);
		assertEquals("Download suras required internet", ShadowToast.getTextOfLatestToast());
	}
}
