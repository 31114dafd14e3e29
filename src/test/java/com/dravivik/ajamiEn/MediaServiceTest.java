/*
 * Drives MediaService directly with start intents and records what it sends back through a
 * Messenger. send() creates the service on the first call and reuses that instance afterwards, as
 * a running service receives later starts. last() finds the newest reply with a given code, so a
 * test can check a reply without counting earlier ones. The tests cover play, pause, resume, seek,
 * moving to the next sora on completion including the wrap from 114 to 1, and a sora that fails to
 * open.
 */
package com.dravivik.ajamiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.valnotec.quran.model.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MediaServiceTest extends AppTestBase {
	/** Each reply as {code, value, object}. */
	private final List<Object[]> replies = new ArrayList<Object[]>();
	/**
	 * Null until the first send() in a test.
	 */
	private ServiceController<MediaService> service;

	private void send(int op, Intent intent) {
		// The op extra tells the service which operation this start is; the same value doubles as
		// the start id below.
		Intent start = intent.setClass(app(), MediaService.class).putExtra("op", op);
		service = service == null ? Robolectric.buildService(MediaService.class, start).create() : service.withIntent(start);
		service.startCommand(0, op);
		idle(0);
	}

	private Object[] last(int code) {
		// Scans from the end so the newest reply of that code wins; null when the service never
		// sent one.
		for (int i = replies.size() - 1; i >= 0; i--) {
			if ((Integer) replies.get(i)[0] == code) {
				return replies.get(i);
			}
		}
		return null;
	}

	@Test
	public void playsPausesSeeksAndMovesOnAsItsIntentsSay() throws Exception {
		// getServiceInfo throws unless the service is declared in the manifest, so this checks the
		// declaration.
		assertEquals(MediaService.class.getName(),
				app().getPackageManager().getServiceInfo(new ComponentName(app(), MediaService.class), 0).name);
		// Replies arrive through the main looper, so they are recorded only when a test idles it.
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(new Object[] { msg.arg1, msg.arg2, msg.obj })));
		// The load operation hands the service the messenger it replies to; later operations send
		// no messenger.
		send(MediaService.MEDIA_OPERATION_LOAD, new Intent().putExtra("msgr", messenger));
		send(MediaService.MEDIA_OPERATION_START, new Intent().putExtra("url", String.format(LINK, 1)).putExtra("reset", true));
		// The prepared reply carries the duration in arg2 and no object.
		assertEquals(DURATION, last(MediaService.MESSAGE_PREPARED)[1]);
		assertNull(last(MediaService.MESSAGE_PREPARED)[2]);
		assertTrue(player.isPlaying());

		idle(3000);
		// Up to 250 polls at 20 ms let a position reply produced off the main thread arrive; after
		// 3000 ms of playback it must report at least 3000.
		for (int i = 0; i < 250 && last(MediaService.MESSAGE_SEEK_POSITION) == null; i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertTrue((Integer) last(MediaService.MESSAGE_SEEK_POSITION)[1] >= 3000);

		send(MediaService.MEDIA_OPERATION_PAUSE, new Intent());
		assertFalse(player.isPlaying());
		send(MediaService.MEDIA_OPERATION_RESUME, new Intent());
		assertTrue(player.isPlaying());
		send(MediaService.MEDIA_OPERATION_SEEK, new Intent().putExtra("seek", 20000));
		assertNotNull(last(MediaService.MESSAGE_SEEK_COMPLETE));
		assertTrue(player.getCurrentPosition() >= 20000);

		// Passing the end sends the completion reply and the service moves on by itself: sora 2 is
		// stored, loaded and playing.
		idle(DURATION);
		assertNotNull(last(MediaService.MESSAGE_COMPLETE));
		assertEquals(2, StoreManager.getCurrentSora(app()));
		assertEquals(link(2), source());
		assertTrue(player.isPlaying());

		// The stop action goes out as a broadcast and ends playback.
		app().sendBroadcast(new Intent("com.valnotec.actions.stop"));
		idle(0);
		assertFalse(player.isPlaying());
	}

	@Test
	public void completionPlaysTheLastSoraThenWrapsToTheFirst() {
		// 113 plays 114 on completion, and 114 wraps to 1, the store following each step.
		StoreManager.setCurrentSora(113, app());
		send(MediaService.MEDIA_OPERATION_START, new Intent().putExtra("url", String.format(LINK, 113)).putExtra("reset", true));
		idle(DURATION);
		assertEquals(114, StoreManager.getCurrentSora(app()));
		assertEquals(link(114), source());
		idle(DURATION);
		assertEquals(1, StoreManager.getCurrentSora(app()));
		assertEquals(link(1), source());
	}

	@Test
	public void aSoraThatCannotBeOpenedLeavesTheServiceRunning() {
		// setDataSource for sora 1 now throws, so that start leaves the player idle; the next
		// start on the same service must still play.
		ShadowMediaPlayer.addException(link(1), new IOException("unreachable"));
		send(MediaService.MEDIA_OPERATION_START, new Intent().putExtra("url", String.format(LINK, 1)));
		assertFalse(player.isPlaying());
		send(MediaService.MEDIA_OPERATION_START, new Intent().putExtra("url", String.format(LINK, 2)));
		assertTrue(player.isPlaying());
	}
}
