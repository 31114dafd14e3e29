/*
 * Plays audio from URLs in a started Android service that takes commands through intents and
 * reports back to a client Messenger. onStartCommand dispatches on the "op" extra: LOAD stores the
 * reply Messenger, START resets the player and prepares a URL asynchronously, and PAUSE, RESUME
 * and SEEK act on the player directly. When preparation finishes, the position saved in
 * StoreManager is restored before playback starts. A background thread polls the playing position
 * every 200 ms, saving it and sending it to the client, and on completion the next available sora
 * of the stored recitation is loaded. Audio focus loss and a stop broadcast pause playback, and
 * onDestroy unregisters the receiver, interrupts the thread and releases the player under the
 * service lock.
 */
package com.dravivik.ajamiEn;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.Sora;
import net.valnotec.quran.model.StoreManager;

public class MediaService extends Service {
	/**
	 * One player serves every track; LoadMP3 resets it for each URL, and only onDestroy releases
	 * it.
	 */
	MediaPlayer mp = new MediaPlayer();
	Messenger msgr;
	/**
	 * Operation codes read from the "op" extra in onStartCommand; any other value, or a missing
	 * extra (-1), is ignored.
	 */
	public static final int MEDIA_OPERATION_LOAD = 1;
	public static final int MEDIA_OPERATION_PAUSE = 2;
	public static final int MEDIA_OPERATION_RESUME = 3;
	public static final int MEDIA_OPERATION_SEEK = 4;
	public static final int MEDIA_OPERATION_START = 5;
	private String currentUrl;
	/**
	 * Set to true by LoadMP3; this class never sets it back to false.
	 */
	public static boolean started =false;
	AudioManager mAudioManager;
	/**
	 * Reply codes go in arg1 and are a separate numbering from the operation codes, so both sets
	 * start at 1.
	 */
	public static final int MESSAGE_SEEK_POSITION = 1;
	public static final int MESSAGE_ERROR = 2;
	public static final int MESSAGE_COMPLETE = 3;
	public static final int MESSAGE_PREPARED = 4;
	public static final int MESSAGE_SEEK_COMPLETE = 5;
	/**
	 * Messages are dropped until a LOAD operation has supplied the Messenger, and a failed send is
	 * only logged.
	 */
	private void sendMessage(int code, int value, Object object) {
		if (msgr != null) {
			Message msg = Message.obtain();
			msg.arg1 = code;
			msg.arg2 = value;
			msg.obj = object;
			try {
				msgr.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; they send commands as intents and receive
		// replies through the Messenger.
		return null;
	}

	/**
	 * Every kind of focus loss pauses with abandon false, so the listener stays registered and a
	 * later GAIN can resume playback.
	 */
	AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				resume();
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				// pause but keep the audio focus registration
				pause(false);
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Lost focus for a short time: pause playback without
				// releasing the media player
				pause(false);
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				pause(false);
				break;
			}

		}
	};

	/**
	 * The stop receiver and the position thread, ended with the player in onDestroy.
	 */
	BroadcastReceiver stopReceiver;
	Thread positionThread;

	@Override
	public void onCreate() {
		// The stop broadcast pauses with abandon true, giving up audio focus, and removes the
		// notification with that id.
		registerReceiver(stopReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				pause();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(101525);
			}}, new IntentFilter("com.valnotec.actions.stop"));
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested once, when the service is created, not on each load.
		mAudioManager.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC,
	            AudioManager.AUDIOFOCUS_GAIN);
		positionThread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					// The lock is on the service, so it excludes the reset() in LoadMP3 and the
					// release() in onDestroy, which interrupts this thread first.
					int pos;
					synchronized (MediaService.this) {
						if (isInterrupted() || !mp.isPlaying()) {
							continue;
						}
						pos = mp.getCurrentPosition();
					}
					Log.i("ammar", "settig to " + pos);
					// Saving every tick lets onPrepared of a later load, including the error
					// retry, resume from here.
					StoreManager.setCurrentPosition(pos, MediaService.this);
					sendMessage(MESSAGE_SEEK_POSITION, pos, null);
				}
			}
		};
		positionThread.setDaemon(true);
		
		positionThread.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				int currentSora = StoreManager
						.getCurrentSora(MediaService.this);
				String currentReader = StoreManager
						.getCurrentReader(MediaService.this);
				String recitation = StoreManager
						.getCurrentRecitation(MediaService.this);
				Reciter r = Reciter.GetReciters(MediaService.this).get(
						currentReader);
				Recitation rt = r.getRecitations().get(recitation);
				// advance to the next sora available in this recitation, wrapping around
				currentSora++;
				currentSora = currentSora % 115;
				// The scan stops only when a sora is found, so a recitation whose sora map is
				// empty keeps this loop spinning on the main thread; indices stay within 0..114,
				// e.g. 114 + 1 wraps to 0.
				while (rt.getSoras().get(currentSora, null) == null) {
					currentSora++;
					currentSora = currentSora % 115;
				}
				StoreManager.setCurrentSora(currentSora, MediaService.this);
				// Cleared so that onPrepared of the next sora starts it from the beginning rather
				// than seeking.
				StoreManager.setCurrentPosition(0,MediaService.this);
				Sora sora = rt.getSoras().get(currentSora);
				LoadMP3(sora.getUrl(MediaService.this), true);
				sendMessage(MESSAGE_COMPLETE, 0, null);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// The error code goes in arg2 and the extra code as obj; returning true marks the
				// error handled, so the completion listener is not called for it.
				sendMessage(MESSAGE_ERROR, what, extra);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  public void run() {
				    // Retries the same URL after one second with reset false, keeping the saved
				    // position so playback resumes where it stopped.
				    LoadMP3(currentUrl,false);
				  }
				}, 1000);
				return true;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				long currentPosition = StoreManager
						.getCurrentPosition(MediaService.this);
				// For example, a saved 65000 ms seeks there and tags PREPARED with "seeking", so
				// the client can expect a SEEK_COMPLETE; a saved 0 starts from the beginning.
				if (currentPosition != 0) {
					MediaService.this.seekTo(currentPosition);
					sendMessage(MESSAGE_PREPARED, mp.getDuration(), "seeking");
				}else{
					sendMessage(MESSAGE_PREPARED, mp.getDuration(), null);
				}
				mp.start();
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});

		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer arg0) {
				sendMessage(MESSAGE_SEEK_COMPLETE, 0, null);
			}
		});
	}

	private void LoadMP3(String url, boolean reset) {
		// Stored so the error handler can retry this URL.
		currentUrl = url;
		started = true;
		// Locked so the polling thread cannot query the player while it is being reset.
		synchronized (this) {
			mp.reset();
		}
		// With reset false, the saved position survives and onPrepared seeks back to it.
		if (reset) {
			StoreManager.setCurrentPosition(0, MediaService.this);
		}
		// prepareAsync runs only when setDataSource succeeded; otherwise the player stays idle.
		try {
			mp.setDataSource(url);
			mp.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void pause(boolean abandon) {
		// Nothing happens unless the player is playing, so audio focus is only abandoned on a real
		// pause.
		if (mp.isPlaying()) {
			mp.pause();
			if (abandon) {
				mAudioManager.abandonAudioFocus(audioListener);
			}
		}
	}
	
	private void pause() {
		pause(true);
	}

	private void resume() {
		mp.start();
	};

	private void seekTo(long seek) {
		// The position is narrowed to int because MediaPlayer.seekTo takes milliseconds as an int.
		mp.seekTo((int) seek);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int op = intent.getIntExtra("op", -1);
			switch (op) {
			case MEDIA_OPERATION_LOAD:
				msgr = (Messenger) intent.getExtras().get("msgr");
				break;

			case MEDIA_OPERATION_PAUSE:
				pause();
				break;
			case MEDIA_OPERATION_RESUME:
				resume();
				break;
			case MEDIA_OPERATION_SEEK:
				// A missing "seek" extra yields -1, which is passed straight to the player.
				int seek = intent.getIntExtra("seek", -1);
				seekTo(seek);
				break;
			case MEDIA_OPERATION_START:
				String url = intent.getStringExtra("url");
				boolean reset = intent.getBooleanExtra("reset", false);
				LoadMP3(url, reset);
				break;

			default:
				break;
			}
		}
		// The system will not recreate the service after killing it, so a new START intent is
		// needed to play again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		// Interrupting first lets the polling thread see the interrupt inside the lock and skip
		// the player once it is released.
		positionThread.interrupt();
		synchronized (this) {
			mp.release();
		}
		super.onDestroy();
	}

}
