/*
 * Plays the current sora of the current reciter and recitation through one MediaPlayer, and shows
 * the playback position and buffering on a SeekBar. The reader, recitation, sora key and resume
 * position are read from StoreManager, and playSong reads them back again, so every handler stores
 * the chosen key before it starts playback. The sora is played from a downloaded file under
 * Quranex/<reader> on external storage when one exists; otherwise it is streamed from its URL.
 * With a network, onCreate runs PlayMusic, whose onPostExecute calls initView to bind views and
 * listeners on the UI thread and then plays; without one, onCreate binds an offline set of listeners
 * itself and plays only local files. Completion, Next and Previous pick the following key and
 * replay through PlayMusic or PlayMusicsp, while the exit dialogs save the position and key before
 * ending the process.
 */
package com.dravivik.ajamiEn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.valnotec.quran.model.Recitation;
import net.valnotec.quran.model.Reciter;
import net.valnotec.quran.model.Sora;
import net.valnotec.quran.model.StoreManager;

public class AndroidBuildingMusicPlayerActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener
{
	/**
	 * Ad unit id handed to every AdView built here: the first banner in the online branch of
	 * onCreate and each banner from the periodic reload that onResume starts.
	 */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * These views stay null until either the offline branch of onCreate or initView looks them up
	 * by id, so every handler that touches them depends on one of those two having run.
	 */
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnPlaylist;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnmore;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	// Media Player
	private MediaPlayer mp;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	private SongsManager songManager;
	/**
	 * Formats milliseconds as timer text and converts between seek-bar percent and player
	 * position; mUpdateTimeTask and onStopTrackingTouch are its callers.
	 */
	private Utilities utils;
	/**
	 * Step for the forward button, in milliseconds. The handler clamps to the duration: at 58000
	 * of a 60000 ms sora a press seeks to 60000, not 63000.
	 */
	private int seekForwardTime = 5000; // 5000 milliseconds
	/**
	 * Static, so all handlers and later instances of the activity share it. playSong overwrites it
	 * with the stored sora, and the exit dialogs persist it through StoreManager.setCurrentSora.
	 */
	public static int currentSongIndex = 0;
	/**
	 * Static value taken from the stored sora in the offline paths and from the name scan in
	 * initView's Next handler; onCompletion's shuffle branch compares it with 114 and increments
	 * it when it is larger.
	 */
	public static int nxte = 0;
	/**
	 * Repeat and shuffle are kept mutually exclusive by their button handlers: turning one on
	 * clears the other. onCompletion checks isRepeat before isShuffle.
	 */
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Spinner shown while a sora is being prepared and hidden again by onPrepared, onError or
	 * onBufferingUpdate once enough is buffered.
	 */
	private ProgressBar bar;
	private boolean isLoad = false;
	/**
	 * Where onPrepared starts the sora: the stored position for playSong, 0 for playSongsp.
	 */
	private int resumePosition = 0;
	/**
	 * Null until the online branch of onCreate or the reload loop in onResume creates a banner;
	 * onResume, onPause and onDestroy check for null before they use it.
	 */
	private AdView adView;
	/**
	 * The banner reload loop and the ad hint loop: each starts once per screen and ends at
	 * onDestroy.
	 */
	private Thread adReload;
	private Thread adHint;
	/**
	 * Display name of the sora last given to the player. playSong and playSongsp set it; the Next
	 * and Previous handlers match it against the sora list to recover the list position, and the
	 * download prompt and the notification show it.
	 */
	private static String cusora;
	public static String creader;
	PhoneStateListener listener;
	TelephonyManager telephonyManager;
	private ProgressDialog pDialog;
	/**
	 * Static flag set when any download option is chosen and cleared when the chosen sora already
	 * exists locally; exitByBackKey reads it to choose the exit warning text.
	 */
	public static boolean isdownload = false;
	private ImageView img;
	private String basicFolder = "Quranex/";
	/**
	 * Computed once, when the activity object is built, from whatever the static creader holds at
	 * that moment; if creader is still null the concatenation yields "Quranex/null". The file
	 * lookups below build their paths from creader directly.
	 */
	public String downloadFolder = basicFolder + creader;

	/**
	 * Copies a SparseArray's values into a list in ascending key order, so list position i+1 is
	 * the i-th smallest key and not necessarily key i+1. A null array gives null and an empty
	 * array gives an empty list. The Next and Previous handlers count positions in this order when
	 * they match names.
	 */
	@SuppressWarnings("unchecked")
	public static <C> List<C> asList(SparseArray<C> sparseArray)
	{
		if (sparseArray == null)
			return null;
		List<C> arrayList = new ArrayList<C>(sparseArray.size());
		for (int i = 0; i < sparseArray.size(); i++)
			arrayList.add(sparseArray.valueAt(i));
		return arrayList;
	}

	/**
	 * Step for the backward button. The handler clamps at zero: at 3000 ms a press seeks to 0
	 * rather than to -2000.
	 */
	private int seekBackwardTime = 5000;

	/**
	 * Branches on network state. Online, PlayMusic binds the views in its onPostExecute and
	 * plays afterwards, after analytics and a banner ad are set up here. Offline, the views and
	 * listeners are bound here and the stored sora plays only if its file already exists locally.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		if (CheckNetwork.isInternetAvailable(this))
		{
			// PlayMusic finishes asynchronously, so initView and playSong run after the tracker
			// and banner setup below, not before it.
			PlayMusic play = new PlayMusic();
			play.execute();

			// Get tracker.
			Tracker t = ((QuranApplication) getApplication())
					.getTracker(QuranApplication.TrackerName.GLOBAL_TRACKER);
			// Analytics logging is raised to verbose, and the screen is reported under the app
			// name string.
			GoogleAnalytics.getInstance(this).getLogger()
					.setLogLevel(Logger.LogLevel.VERBOSE);
			// Set screen name.
			t.setScreenName(getString(R.string.app_name));

			// Create an ad.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);

			// Add the AdView to the view hierarchy. The view will have
			// no size until the ad is loaded.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.songThumbnail);
			// The banner goes inside the songThumbnail layout, pinned to its top-left corner and
			// as wide as the layout through the params set next.
			rl.addView(adView);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adView.setLayoutParams(lp);
			// The request marks the emulator as a test device.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

			adView.loadAd(adRequest);
		}
		else
		{
			// Offline binding. This is the same lookup initView performs, but the Next, Previous
			// and more handlers below are variants that never consult the network.
			bar = (ProgressBar) findViewById(R.id.progressBar1);
			btnPlay = (ImageButton) findViewById(R.id.btnPlay);
			btnForward = (ImageButton) findViewById(R.id.btnForward);
			btnBackward = (ImageButton) findViewById(R.id.btnBackward);
			btnNext = (ImageButton) findViewById(R.id.btnNext);
			btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
			btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
			btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
			btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
			songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
			songTitleLabel = (TextView) findViewById(R.id.songTitle);
			songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
			songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
			btnmore = (ImageButton) findViewById(R.id.btnMore);
			// Mediaplayer
			mp = new MediaPlayer();
			songManager = new SongsManager();
			utils = new Utilities();
			// Listeners
			songProgressBar.setOnSeekBarChangeListener(this); // Important
			mp.setOnCompletionListener(this); // Important
			// Reader, recitation and their soras are loaded once. The soras list captured here is
			// what the Previous handler scans to turn cusora back into a list position.
			String cr = StoreManager.getCurrentReader(this);
			creader = cr;
			String rtn = StoreManager.getCurrentRecitation(this);
			Reciter r = Reciter.GetReciters(this).get(cr);
			Recitation rt = r.getRecitations().get(rtn);
			final List<Sora> soras = asList(rt.getSoras());
			/**
			 * Play button click event plays a song and changes button to pause
			 * image pauses a song and changes button to play image
			 * */
			btnPlay.setOnClickListener(new View.OnClickListener()
			{

				// Switches between pause and start based on isPlaying, and changes the icon to
				// show the action the next press will take.
				@Override
				public void onClick(View arg0)
				{
					// check for already playing
					if (mp.isPlaying())
					{
						if (mp != null)
						{
							mp.pause();
							// Changing button image to play button
							btnPlay.setImageResource(R.drawable.btn_play);
						}
					}
					else
					{
						// Resume song
						if (mp != null)
						{
							mp.start();
							// Changing button image to pause button
							btnPlay.setImageResource(R.drawable.btn_pause);
						}
					}

				}
			});

			/**
			 * Forward button click event Forwards song specified seconds
			 * */
			btnForward.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// get current song position
					int currentPosition = mp.getCurrentPosition();
					// check if seekForward time is lesser than song duration
					if (currentPosition + seekForwardTime <= mp.getDuration())
					{
						// forward song
						mp.seekTo(currentPosition + seekForwardTime);
					}
					else
					{
						// forward to end position
						mp.seekTo(mp.getDuration());
					}
				}
			});

			/**
			 * Backward button click event Backward song to specified seconds
			 * */
			btnBackward.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// get current song position
					int currentPosition = mp.getCurrentPosition();
					// check if seekBackward time is greater than 0 sec
					if (currentPosition - seekBackwardTime >= 0)
					{
						// backward song
						mp.seekTo(currentPosition - seekBackwardTime);
					}
					else
					{
						// backward to starting position
						mp.seekTo(0);
					}
				}
			});

			/**
			 * Next button click event Plays next song by taking currentSongIndex
			 * + 1
			 * */
			btnNext.setOnClickListener(new View.OnClickListener()
			{

				// Offline Next: stores the following key, then plays only if that sora's file
				// exists locally, and otherwise shows an alert naming the sora. playSong(0)
				// ignores its argument and reads the sora back from StoreManager, which is why the
				// key is stored first.
				@Override
				public void onClick(View arg0)
				{
					// check if next song is there or not
					if (currentSongIndex < 114)
					{
						int cre = currentSongIndex + 1;
						StoreManager.setCurrentSora(cre,AndroidBuildingMusicPlayerActivity.this);
						String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
						creader = currentReader;
						String recitation = StoreManager.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
						Reciter r = Reciter
								.GetReciters(AndroidBuildingMusicPlayerActivity.this).get(currentReader);
						Recitation rt = r.getRecitations().get(recitation);
						Sora sora = rt.getSoras().get(cre);
						// When the recitation has no sora under this key, keys are tried upward
						// until one exists, wrapping with modulo 115. For example, if 10 and 11
						// are missing and 12 exists, key 12 is stored over the value set above and
						// used.
						if (sora == null)
						{
							int index = cre;
							while (rt.getSoras().get(index, null) == null)
								index = (index + 1) % 115;
							StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
							sora = rt.getSoras().get(index);
						}
						String url = sora
								.getUrl(AndroidBuildingMusicPlayerActivity.this.getBaseContext());
						// The local filename is the last path segment of the sora URL; a URL
						// ending in /001.mp3 maps to Quranex/<reader>/001.mp3 on external storage.
						String[] temp = url.split("/");
						String filename = temp[temp.length - 1];
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Quranex/"
								+ creader
								+ "/" + filename);
						// This branch runs without a network, so a sora that is not downloaded
						// cannot be played and is reported instead.
						if (!file.exists())
						{
							AlertDialog alertbox = new AlertDialog.Builder(
									AndroidBuildingMusicPlayerActivity.this)
									.setTitle("Error While playing")
									.setMessage(
											"Can't Listen To Sura "
													+ sora
															.getName(AndroidBuildingMusicPlayerActivity.this
																	.getBaseContext())
													+ " Please check Inernet Conection")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{

													dialog.cancel();

												}
											}).show();
							// The message text gets a font loaded from assets after show(),
							// because the dialog's message view can only be found once the dialog
							// has been shown.
							Typeface font = Typeface.createFromAsset(
									AndroidBuildingMusicPlayerActivity.this
											.getBaseContext().getAssets(),
									"ge-dinarone.ttf");
							TextView tt = (TextView) alertbox
									.findViewById(android.R.id.message);
							tt.setTypeface(font);
						}
						else
						{

							playSong(0);
							Toast.makeText(getApplicationContext(),
									"Play sura in off line mode",
									Toast.LENGTH_SHORT).show();
						}

					}
					else
					{
						// Wrap-around to key 1 uses the same lookup and local-file check, but
						// plays through PlayMusic, which reruns initView, creating a new
						// MediaPlayer and replacing these listeners with initView's versions,
						// before it calls playSong.
						currentSongIndex=1;
						int index = 1;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						
						
							String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
							creader = currentReader;
							String recitation = StoreManager
									.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
							Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
									.get(currentReader);
							Recitation rt = r.getRecitations().get(recitation);
							Sora sora = rt.getSoras().get(index);
							if (sora == null)
							{
								while (rt.getSoras().get(index, null) == null)
									index = (index + 1) % 115;
								StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
								sora = rt.getSoras().get(index);
							}
							String url = sora.getUrl(AndroidBuildingMusicPlayerActivity.this.getBaseContext());
							String[] temp = url.split("/");
							String filename = temp[temp.length - 1];
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/Quranex/"
									+ creader + "/" + filename);
							if (!file.exists())
							{
								AlertDialog alertbox = new AlertDialog.Builder(
										AndroidBuildingMusicPlayerActivity.this)
										.setTitle("Error While playing")
										.setMessage(
												"Can't Listen To Sura "
														+ sora
																.getName(AndroidBuildingMusicPlayerActivity.this
																		.getBaseContext())
														+ " Please check Inernet Conection")
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{

														dialog.cancel();

													}
												}).show();
								Typeface font = Typeface
										.createFromAsset(
												AndroidBuildingMusicPlayerActivity.this
														.getBaseContext()
														.getAssets(),
												"ge-dinarone.ttf");
								TextView tt = (TextView) alertbox
										.findViewById(android.R.id.message);
								tt.setTypeface(font);
							}
							else
							{
								PlayMusic play = new PlayMusic();
								play.execute();
								Toast.makeText(getApplicationContext(),
										"Play sura in off line mode",
										Toast.LENGTH_SHORT).show();
							}
						
					}

				}
			});
			/**
			 * Back button click event Plays previous song by currentSongIndex -
			 * 1
			 * */
			btnPrevious.setOnClickListener(new View.OnClickListener()
			{

				// Offline Previous: finds cusora's 1-based position in soras (the third entry
				// gives 3), then stores position minus one as the key and plays it through
				// playSong, which takes the local copy when there is one. Position 1, or no match
				// and an index of 0, stores and plays key 114.
				@Override
				public void onClick(View arg0)
				{
					// find the index of the sora currently playing
					int i = 1;
					for (Sora sor : soras)
					{
						if (sor.getName(AndroidBuildingMusicPlayerActivity.this
								.getBaseContext()).equals(cusora))
						{
							currentSongIndex = i;
						}
						i++;
					}
					if (currentSongIndex > 1)
					{

						currentSongIndex = currentSongIndex - 1;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						playSong(currentSongIndex);

					}
					else
					{
						// play last song
						currentSongIndex = 114;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						playSong(currentSongIndex);
					}

				}
			});
			btnmore.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Toast.makeText(
							getApplicationContext(),
							"This option availble only when internet avialble",
							Toast.LENGTH_LONG).show();

				}
			});
			/**
			 * Button Click event for Repeat button Enables repeat flag to true
			 * */
			btnRepeat.setOnClickListener(new View.OnClickListener()
			{

				// Each press flips isRepeat. Turning it on also clears isShuffle and resets the
				// shuffle icon, so both icons match the flags onCompletion reads.
				@Override
				public void onClick(View arg0)
				{
					if (isRepeat)
					{
						isRepeat = false;
						Toast.makeText(getApplicationContext(), "Repeat is OFF",
								Toast.LENGTH_SHORT).show();
						btnRepeat.setImageResource(R.drawable.btn_repeat);
					}
					else
					{
						// make repeat to true
						isRepeat = true;
						Toast.makeText(getApplicationContext(), "Repeat is ON",
								Toast.LENGTH_SHORT).show();
						// make shuffle to false
						isShuffle = false;
						btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
						btnShuffle.setImageResource(R.drawable.btn_shuffle);
					}
				}
			});

			/**
			 * Button Click event for Shuffle button Enables shuffle flag to
			 * true
			 * */
			btnShuffle.setOnClickListener(new View.OnClickListener()
			{

				// Mirror of the repeat handler: turning shuffle on clears isRepeat and resets the
				// repeat icon.
				@Override
				public void onClick(View arg0)
				{
					if (isShuffle)
					{
						isShuffle = false;
						Toast.makeText(getApplicationContext(), "Shuffle is OFF",
								Toast.LENGTH_SHORT).show();
						btnShuffle.setImageResource(R.drawable.btn_shuffle);
					}
					else
					{
						// make shuffle to true
						isShuffle = true;
						Toast.makeText(getApplicationContext(), "Shuffle is ON",
								Toast.LENGTH_SHORT).show();
						// make repeat to false
						isRepeat = false;
						btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
						btnRepeat.setImageResource(R.drawable.btn_repeat);
					}
				}
			});

			/**
			 * Button Click event for Play list click event Launches list
			 * activity which displays list of songs
			 * */
			btnPlaylist.setOnClickListener(new View.OnClickListener()
			{

				// Opens the sora list with request code 100. onActivityResult reacts when a list
				// returns result code 100 carrying a songIndex extra.
				@Override
				public void onClick(View arg0)
				{
					Intent i = new Intent(getApplicationContext(),
							SoraListActivity.class);
					startActivityForResult(i, 100);
				}
			});

			// Initial offline playback: reads the stored key, replaces a missing key using the
			// same wrap-around search, and plays through PlayMusic only if the file is already
			// downloaded.
			int currentSora = StoreManager.getCurrentSora(this);
			String cre = StoreManager.getCurrentReader(this);
			creader = cre;
			String rt2 = StoreManager.getCurrentRecitation(this);
			Reciter r2 = Reciter.GetReciters(this).get(cre);
			Recitation rrrt = r2.getRecitations().get(rt2);
			Sora sora = rrrt.getSoras().get(currentSora);
			if (sora == null)
			{
				int index = currentSora;
				while (rrrt.getSoras().get(index, null) == null)
					index = (index + 1) % 115;
				StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
				sora = rrrt.getSoras().get(index);
			}
			String url = sora.getUrl(this.getBaseContext());
			String[] temp = url.split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			if (!file.exists())
			{
				AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("Error While playing")
						.setMessage(
								"Can't Listen To Sura "
										+ sora.getName(this.getBaseContext())
										+ " Please check Inernet Conection")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{

										dialog.cancel();
									}
								}).show();

				Typeface myTypeface = Typeface.createFromAsset(this
						.getBaseContext().getAssets(), "ge-dinarone.ttf");
				TextView tt = (TextView) alertbox
						.findViewById(android.R.id.message);
				tt.setTypeface(myTypeface);
			}
			else
			{

				// PlayMusic calls initView before it plays, so the listeners bound above are
				// replaced by initView's online-aware versions.
				PlayMusic play = new PlayMusic();
				play.execute();
				Toast.makeText(getApplicationContext(),
						"Play sura in offline mode", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Compares resultCode, not requestCode, with 100, so both lists started for a result
	 * (SoraListActivity and soralistdo) take this path if they return that code. Online, the
	 * songIndex extra is stored and played; offline, the extra is not read and the stored sora is
	 * replayed from its local file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100)
		{
			if (CheckNetwork.isInternetAvailable(this))
			{
				// reset puts the current player in its idle state before PlayMusic runs; initView
				// then assigns a new MediaPlayer to mp. As in onCompletion, the refresh loop stops
				// first.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mp.reset();
				// The returning activity must supply an Intent with extras holding songIndex; with
				// no Intent this call throws.
				currentSongIndex = data.getExtras().getInt("songIndex");
				StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
				PlayMusic play = new PlayMusic();
				play.execute();
			}
			else
			{
				songCurrentDurationLabel.setVisibility(View.INVISIBLE);
				songTotalDurationLabel.setVisibility(View.INVISIBLE);
				int currentSora = StoreManager.getCurrentSora(this);
				// nxte follows the stored key in the offline path, the same as in onResume.
				nxte = currentSora;

				String crem = StoreManager.getCurrentReader(this);
				creader = crem;
				String rtt = StoreManager.getCurrentRecitation(this);
				Reciter rem = Reciter.GetReciters(this).get(crem);
				Recitation rtm = rem.getRecitations().get(rtt);
				Sora soram = rtm.getSoras().get(currentSora);
				if (soram == null)
				{
					int index = currentSora;
					while (rtm.getSoras().get(index, null) == null)
						index = (index + 1) % 115;
					StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
					soram = rtm.getSoras().get(index);
				}
				String urlm = soram.getUrl(this.getBaseContext());
				String[] temp = urlm.split("/");
				String filename = temp[temp.length - 1];
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/Quranex/" + creader + "/" + filename);
				// Offline, only a downloaded file can play, so a missing one produces the same
				// alert used by the other offline handlers.
				if (!file.exists())
				{
					AlertDialog alertbox = new AlertDialog.Builder(this)
							.setTitle("Error While playing")
							.setMessage(
									"Can't Listen To Sura "
											+ soram.getName(this
													.getBaseContext())
											+ " Please check Inernet Conection")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog, int which)
										{

											dialog.cancel();
										}
									}).show();

					Typeface myTypeface = Typeface.createFromAsset(this
							.getBaseContext().getAssets(), "ge-dinarone.ttf");
					TextView tt = (TextView) alertbox
							.findViewById(android.R.id.message);
					tt.setTypeface(myTypeface);
				}
				else
				{
					// The time labels stay hidden until playSong makes them visible again once the
					// new sora is prepared.
					songCurrentDurationLabel.setVisibility(View.INVISIBLE);
					songTotalDurationLabel.setVisibility(View.INVISIBLE);
					mHandler.removeCallbacks(mUpdateTimeTask);
					mp.reset();
					PlayMusic play = new PlayMusic();
					play.execute();
				}
			}
		}

	}

	/**
	 * Function to play a song
	 * 
	 * @param songIndex - index of song
	 * */
	public void playSong(int songIndex)
	{
		// Play song
		try
		{

			// songIndex is ignored: the sora and the resume position both come from StoreManager,
			// and currentSongIndex is set to the stored key. A missing key is replaced by the next
			// existing one through the modulo-115 search, and that key is stored.
			int currentSora = StoreManager.getCurrentSora(this);
			int curdur = StoreManager.getCurrentPosition(this);
			currentSongIndex = currentSora;
			String cre = StoreManager.getCurrentReader(this);
			creader = cre;
			String rt = StoreManager.getCurrentRecitation(this);
			Reciter r = Reciter.GetReciters(this).get(cre);
			Recitation rrt = r.getRecitations().get(rt);
			Sora sora = rrt.getSoras().get(currentSora);
			if (sora == null)
			{
				int index = currentSora;
				while (rrt.getSoras().get(index, null) == null)
					index = (index + 1) % 115;
				StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
				sora = rrt.getSoras().get(index);
			}
			songCurrentDurationLabel.setVisibility(View.VISIBLE);
			songTotalDurationLabel.setVisibility(View.VISIBLE);
			String currentUrl = sora.getUrl(this);
			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(View.VISIBLE);
			// The player must be idle before setDataSource, or it throws IllegalStateException;
			// reset guarantees that whatever the previous state was. A reset player has no
			// position, so the refresh loop stops until onPrepared restarts it.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mp.reset();
			String[] temp = currentUrl.split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(View.VISIBLE);
			mp.reset();
			// play the downloaded file when it exists, otherwise stream it
			if (!file.exists())
			{
				// The file is not downloaded, so the sora URL is handed to the player and
				// streamed.
				mp.setDataSource(currentUrl);
			}

			else
			{
				mp.setDataSource(file.getPath());

			}
			bar.setVisibility(View.VISIBLE);
			// The audio goes to the music stream, so the media volume keys control it.
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mp.setOnBufferingUpdateListener(this);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			cusora = sora.getName(this);
			songTitleLabel.setText(sora.getName(this));

			// prepareAsync() returns at once, so the UI thread never waits on the network;
			// onPrepared resumes from the stored position and starts playback, and onError
			// reports a failure.
			resumePosition = curdur;
			mp.prepareAsync();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Function to swip play a song
	 * 
	 * @param songIndex - index of song
	 * */
	public void playSongsp(int songIndex)
	{
		// Play song
		try
		{
			// Unlike playSong, this uses the given index as the sora key, always streams the URL
			// without looking for a local file, and starts at position 0. A missing key is
			// replaced by the next existing one and stored, but a key that exists is not stored
			// here.
			int currentSora = songIndex;
			String cre = StoreManager.getCurrentReader(this);
			creader = cre;
			String rt = StoreManager.getCurrentRecitation(this);
			Reciter r = Reciter.GetReciters(this).get(cre);
			Recitation rrt = r.getRecitations().get(rt);
			Sora sora = rrt.getSoras().get(currentSora);
			if (sora == null)
			{
				int index = currentSora;
				while (rrt.getSoras().get(index, null) == null)
					index = (index + 1) % 115;
				StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
				sora = rrt.getSoras().get(index);
			}
			String currentUrl = sora.getUrl(this);
			songCurrentDurationLabel.setVisibility(View.VISIBLE);
			songTotalDurationLabel.setVisibility(View.VISIBLE);
			songProgressBar.setMax(99);
			songProgressBar.setOnTouchListener(this);
			bar.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mUpdateTimeTask);
			mp.reset();
			// Streaming only: the URL is used even when the sora is already downloaded.
			mp.setDataSource(currentUrl);
			bar.setVisibility(View.VISIBLE);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnBufferingUpdateListener(this);
			mp.setOnPreparedListener(this);
			mp.setOnErrorListener(this);
			cusora = sora.getName(this);
			songTitleLabel.setText(sora.getName(this));
			// As in playSong, onPrepared starts playback, here from position 0.
			resumePosition = 0;
			mp.prepareAsync();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar()
	{

		// Starts the 100 ms refresh loop. mUpdateTimeTask reposts itself, so each call adds
		// another loop unless the earlier one was removed first, as the seek-bar callbacks and
		// every reset of the player do.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Background Runnable thread
	 * */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		// Runs on the UI thread through mHandler. It shows the total and elapsed time, sets the
		// progress as a percentage of the duration, and reposts itself every 100 ms until
		// the seek-bar callbacks, a reset of the player or onDestroy remove it.
		public void run()
		{
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText(""
					+ utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText(""
					+ utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = (int) (utils.getProgressPercentage(currentDuration,
					totalDuration));
			songProgressBar.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Left empty: seeking happens once, when the drag ends in onStopTrackingTouch, not on every
	 * step of it.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch)
	{

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// The loop is removed before seeking so a queued refresh cannot move the thumb back. The
		// dragged percent is turned into milliseconds by utils.progressToTimer against the current
		// duration, and then the loop restarts.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed if repeat is ON play same song again if shuffle
	 * is ON play random song
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		// Online, the next key is chosen by mode and played by PlayMusicsp after the stored
		// position is reset to 0: repeat keeps currentSongIndex, shuffle picks a random key, and
		// otherwise the index advances. Offline, the stored sora is replayed from 0 through
		// PlayMusic, and only if its file exists. The refresh loop stops before the player is
		// reset, and onPrepared restarts it.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (CheckNetwork.isInternetAvailable(this))
		{
			songCurrentDurationLabel.setVisibility(View.INVISIBLE);
			songTotalDurationLabel.setVisibility(View.INVISIBLE);
			if (isRepeat)
			{
				// repeat is on play same song again
				mp.reset();
				StoreManager.setCurrentPosition(0,this);
				// PlayMusicsp reads currentSongIndex when its onPostExecute runs, so repeat plays
				// the same key again from position 0.
				PlayMusicsp p = new PlayMusicsp();
				p.execute();
			}
			else if (isShuffle)
			{
				// shuffle is on - play a random song
				Random rand = new Random();
				// nextInt(114) + 1 returns 1 to 114, so shuffle can pick any key. The pick is
				// stored, and playSongsp replaces a key missing from the recitation with the next
				// existing one.
				currentSongIndex = rand.nextInt(114) + 1;
				// When nxte is above 114, the random pick is dropped: key 1 is stored and played,
				// and nxte is incremented.
				if (nxte <= 114)
				{
					mp.reset();
					StoreManager.setCurrentPosition(0,this);
					StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
					PlayMusicsp p = new PlayMusicsp();
					p.execute();
				}
				else
				{
					StoreManager.setCurrentPosition(0,this);
					currentSongIndex = 1;
					nxte++;
					StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
					mp.reset();
					PlayMusicsp p = new PlayMusicsp();
					p.execute();
				}

			}
			else
			{
				// no repeat or shuffle ON - play next song
				if (currentSongIndex < 114)
				{
					StoreManager.setCurrentPosition(0,this);
					currentSongIndex = currentSongIndex + 1;
					StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
					mp.reset();
					PlayMusicsp p = new PlayMusicsp();
					p.execute();

				}
				else
				{
					// play first song
					StoreManager.setCurrentPosition(0,this);
					currentSongIndex = 1;
					StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
					mp.reset();
					PlayMusicsp p = new PlayMusicsp();
					p.execute();
				}
			}
		}
		else
		{
			int currentSora = StoreManager.getCurrentSora(this);

			String cre = StoreManager.getCurrentReader(this);
			creader = cre;
			String rt = StoreManager.getCurrentRecitation(this);
			Reciter r = Reciter.GetReciters(this).get(cre);
			Recitation rrt = r.getRecitations().get(rt);
			Sora sora = rrt.getSoras().get(currentSora);
			if (sora == null)
			{
				int index = currentSora;
				while (rrt.getSoras().get(index, null) == null)
					index = (index + 1) % 115;
				StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
				sora = rrt.getSoras().get(index);
			}

			String url = sora.getUrl(getBaseContext());
			String[] temp = url.split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			if (!file.exists())
			{
				AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("Error While playing")
						.setMessage(
								"Can't Listen To Sura "
										+ sora.getName(getBaseContext())
										+ " Please check Inernet Conection")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{

										dialog.cancel();
									}
								}).show();

				Typeface myTypeface = Typeface.createFromAsset(getBaseContext()
						.getAssets(), "ge-dinarone.ttf");
				TextView tt = (TextView) alertbox
						.findViewById(android.R.id.message);
				tt.setTypeface(myTypeface);
			}
			else
			{
				// The position is reset because playSong resumes from the stored position, and
				// this sora should start from the beginning.
				StoreManager.setCurrentPosition(0,this);
				mp.reset();
				// PlayMusic reruns initView, which assigns a new MediaPlayer to mp, so the reset
				// above applies to the player that just finished.
				PlayMusic p = new PlayMusic();
				p.execute();
				Toast.makeText(getApplicationContext(),
						"Play sura in offline mode", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Destroys the banner, then, after the framework teardown, ends the banner loops and the
	 * progress refresh and releases the player's native resources.
	 */
	@Override
	public void onDestroy()
	{
		// Destroy the AdView.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
		if (adReload != null)
			adReload.interrupt();
		if (adHint != null)
			adHint.interrupt();
		// Nothing posted to mHandler, such as mUpdateTimeTask, may run on the released player.
		mHandler.removeCallbacksAndMessages(null);
		mp.release();
	}

	/**
	 * percent is how much of the stream is buffered, drawn as the seek bar's secondary progress.
	 * The spinner hides when the buffer is full or ahead of the played progress and shows when
	 * playback has caught up: at progress 40, 55 buffered hides it and 30 buffered shows it. The
	 * parameter mp shadows the field.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		songProgressBar.setSecondaryProgress(percent);
		if (percent == 100)
		{
			bar.setVisibility(View.INVISIBLE);

		}
		else
		{
			if (percent > songProgressBar.getProgress())
			{
				bar.setVisibility(View.INVISIBLE);
			}
			else
			{
				bar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the SeekBar still handles the drag and its
	 * tracking callbacks fire.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		return false;
	}

	/**
	 * Check device have Internet connection or not
	 * 
	 * */
	public static class CheckNetwork
	{
		private static final String TAG = CheckNetwork.class.getSimpleName();

		/**
		 * Returns true only when the active network is connected; no active network, or one that is
		 * not yet connected, returns false. Each outcome is logged under TAG.
		 */
		public static boolean isInternetAvailable(Context context)
		{
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();

			boolean result = true;

			if (info == null)
			{
				Log.d(TAG, "no internet connection");
				result = false;
			}
			else
			{
				if (info.isConnected())
				{
					Log.d(TAG, " internet connection available...");
					result = true;
				}
				else
				{
					Log.d(TAG, " internet connection");
					result = false;
				}

			}

			return result;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reports the start of this activity to analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	/**
	 * Online, it installs the banner's ad listener; offline, it replays the stored sora from its
	 * local file or shows an alert. In both cases it then clears this app's notifications, and the
	 * first resume starts a daemon loop that rebuilds the banner every 260000 ms while online, until
	 * the screen is destroyed.
	 */
	@Override
	protected void onResume()
	{
		if (CheckNetwork.isInternetAvailable(this))
		{
			// A screen that started offline has no banner until the reload loop below adds one.
			if (adView != null) adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdOpened()
				{
				}

				@Override
				public void onAdClosed()
				{
					// A closed ad hides the banner; the reload loop later adds a new visible one.
					adView.setVisibility(View.GONE);
					super.onAdClosed();
				}

				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					if (adHint != null)
						return;
					// Created on the UI thread, where ad callbacks arrive, so the background
					// thread can post the toast back to it.
					final Handler handler = new Handler();
					// periodically show a hint about hiding the advertisement
					adHint = new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							while (!isDestroyed())
							{
								try
								{
									// Every 200000 ms, while online, a custom toast from
									// toast_layout tells the user how the ad can be hidden. Any
									// exception is swallowed and the loop goes on until the screen
									// is destroyed; onDestroy's interrupt ends the wait.
									Thread.sleep(200000);
									handler.post(new Runnable()
									{

										@Override
										public void run()
										{
											if (CheckNetwork
													.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
											{
												LayoutInflater inflater = getLayoutInflater();
												View layout = inflater
														.inflate(
																R.layout.toast_layout,
																(ViewGroup) findViewById(R.id.custom_toast_layout));
												TextView text = (TextView) layout
														.findViewById(R.id.textToShow);
												text.setText("You can hide The advertisement by clicking on visit us on the right side of advertisement");
												Typeface myTypeface = Typeface
														.createFromAsset(
																AndroidBuildingMusicPlayerActivity.this
																		.getBaseContext()
																		.getAssets(),
																"ge-dinarone.ttf");
												text.setTypeface(myTypeface);
												Toast toast = new Toast(
														getApplicationContext());
												toast.setGravity(
														Gravity.CENTER_VERTICAL,
														0, 0);
												toast.setDuration(Toast.LENGTH_LONG);
												toast.setView(layout);
												toast.show();

											}

										}
									});
								}
								catch (Exception e)
								{
								}
							}
						}
					});
					// Daemon threads do not keep the JVM running by themselves; only the first
					// onAdLoaded call of a screen starts one.
					adHint.setDaemon(true);
					adHint.start();
				}
			});
		}
		else
		{
			// Offline resume: the stored sora plays again only if its file is downloaded; nxte
			// follows the stored key.
			int currentSora = StoreManager.getCurrentSora(this);

			nxte = currentSora;

			String cre = StoreManager.getCurrentReader(this);
			creader = cre;
			String rt = StoreManager.getCurrentRecitation(this);
			Reciter r = Reciter.GetReciters(this).get(cre);
			Recitation rrt = r.getRecitations().get(rt);
			Sora sora = rrt.getSoras().get(currentSora);
			if (sora == null)
			{
				int index = currentSora;
				while (rrt.getSoras().get(index, null) == null)
					index = (index + 1) % 115;
				StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
				sora = rrt.getSoras().get(index);
			}

			String url = sora.getUrl(getBaseContext());
			String[] temp = url.split("/");
			String filename = temp[temp.length - 1];
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Quranex/" + creader + "/" + filename);
			if (!file.exists())
			{
				AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("Error while playing")
						.setMessage(
								"Can't Listen to Sura"
										+ sora.getName(getBaseContext())
										+ " Please check internet connection")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{

										dialog.cancel();
									}
								}).show();

				Typeface myTypeface = Typeface.createFromAsset(getBaseContext()
						.getAssets(), "ge-dinarone.ttf");
				TextView tt = (TextView) alertbox
						.findViewById(android.R.id.message);
				tt.setTypeface(myTypeface);
			}
			else
			{
				// PlayMusic reruns initView and then playSong, which resumes at the stored
				// position.
				PlayMusic play = new PlayMusic();
				play.execute();
			}
		}




		super.onResume();
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes all of this app's notifications, including the ongoing one posted by
		// onUserLeaveHint when the user left the screen.
		mNotifyManager.cancelAll();
		// periodically reload the banner ad while online
		if (adReload != null)
			return;
		adReload = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while (!isDestroyed())
				{
					try
					{
						Thread.sleep(260000);
						mHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								if (CheckNetwork
										.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
								{
									// Each pass creates and adds a new AdView instead of reloading
									// the old one, and the field then refers to the newest banner;
									// the old view is taken out of the layout first.
									((ViewGroup) findViewById(R.id.songThumbnail)).removeView(adView);
									adView = new AdView(
											AndroidBuildingMusicPlayerActivity.this);
									adView.setAdSize(AdSize.BANNER);
									adView.setAdUnitId(AD_UNIT_ID);

									// Add the AdView to the view hierarchy. The
									// view will have
									// no size until the ad is loaded.
									RelativeLayout rl = (RelativeLayout) findViewById(R.id.songThumbnail);
									rl.addView(adView);

									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);

									lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									adView.setLayoutParams(lp);
									AdRequest adRequest = new AdRequest.Builder()
											.addTestDevice(
													AdRequest.DEVICE_ID_EMULATOR)
											.build();

									adView.loadAd(adRequest);

									adView.setVisibility(View.VISIBLE);
								}
							}
						});

					}
					catch (Exception e)
					{
					}

				}
			}
		});
		adReload.setDaemon(true);
		adReload.start();

	}

	/**
	 * Background Async Task that sets up the player views and then plays the
	 * current sora
	 * */
	class PlayMusic extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * Does no background work: initView touches the views, the listeners and mp, so it runs
		 * in onPostExecute on the UI thread.
		 */
		protected Void doInBackground(Void... arg0)
		{

			return null;
		}

		/**
		 * After completing background task **
		 */
		protected void onPostExecute(Void arg0)
		{

			// initView looks up the views, creates a new MediaPlayer and binds every listener; then
			// the 0 is ignored and the stored sora is played, resuming at the stored position.
			initView();
			playSong(0);

		}
	}

	/**
	 * Background Async Task that plays the sora at currentSongIndex
	 * */
	class PlayMusicsp extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		/**
		 * Does no background work: the task only defers playSongsp to onPostExecute on the UI
		 * thread, where currentSongIndex is read at that moment, not when execute was called.
		 */
		protected Void doInBackground(Void... arg0)
		{
			return null;
		}

		/**
		 * After completing background task **
		 */
		protected void onPostExecute(Void arg0)
		{
			playSongsp(currentSongIndex);

		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0)
	{
		// Starts playback from resumePosition and hides the spinner if the player is not already
		// running, then restarts the refresh loop.
		if (!mp.isPlaying())
		{
			if (resumePosition > 5)
			{
				mp.seekTo(resumePosition);
			}
			mp.start();
			bar.setVisibility(View.INVISIBLE);
			btnPlay.setImageResource(R.drawable.btn_pause);

			// set Progress bar values
			songProgressBar.setProgress(0);
			// From here on the seek bar works in percent, 0 to 100, which is the scale
			// utils.getProgressPercentage and progressToTimer use.
			songProgressBar.setMax(100);

			// Updating progress bar
			updateProgressBar();
		}

	}

	/**
	 * A sora that can't be set, prepared or played hides the spinner and says so; returning true
	 * keeps onCompletion from moving on to the next sora.
	 */
	@Override
	public boolean onError(MediaPlayer arg0, int what, int extra)
	{
		bar.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), "Error While playing",
				Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// share opens a plain-text chooser. Download shows an exit confirmation whose Exit saves
		// the position and key and then ends the process. exite offers the three download choices
		// when online, and change_reciter opens the reciter list. Every item returns true, so the
		// selection is treated as handled.
		switch (item.getItemId())
		{
			case R.id.share:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.sharing_string));

				startActivity(Intent.createChooser(share, "Share Via"));
				break;
			case R.id.Download:
				// With isdownload set, the dialog is shown and the case ends; otherwise the same
				// dialog is built below.
				if (isdownload)
				{
					AlertDialog alertbox = new AlertDialog.Builder(this)
							.setTitle("Confirm Eixt")
							.setMessage(
									"The download operation is working if you exit it will stop")
							.setPositiveButton("Cancel",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog, int which)
										{

											dialog.cancel();

										}
									})
							.setNegativeButton(
									"Exit",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog, int which)
										{
											NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											mNotifyManager.cancelAll();
											// The position and key are saved before
											// System.exit(0), so playSong can resume at this point
											// on the next launch.
											StoreManager
													.setCurrentPosition(
															mp.getCurrentPosition(),AndroidBuildingMusicPlayerActivity.this);
											StoreManager
													.setCurrentSora(
															currentSongIndex,AndroidBuildingMusicPlayerActivity.this);

											System.exit(0);
										}
									})
							.show();
					Typeface font = Typeface.createFromAsset(this
							.getBaseContext().getAssets(), "ge-dinarone.ttf");
					TextView tv = (TextView) alertbox
							.findViewById(android.R.id.message);
					tv.setTypeface(font);
					break;

				}
				AlertDialog alertbox = new AlertDialog.Builder(this)
						.setTitle("Confirm Eixt")
						.setMessage(
								"The download operation is working if you exit it will stop")
						.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{

										dialog.cancel();

									}
								})
						.setNegativeButton(
								"Exit",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface dialog, int which)
									{
										NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										mNotifyManager.cancelAll();
										StoreManager
												.setCurrentPosition(
														mp.getCurrentPosition(),AndroidBuildingMusicPlayerActivity.this);
										StoreManager
												.setCurrentSora(
														currentSongIndex,AndroidBuildingMusicPlayerActivity.this);

										System.exit(0);
									}
								}).show();
				Typeface font = Typeface.createFromAsset(this.getBaseContext()
						.getAssets(), "ge-dinarone.ttf");
				TextView tv = (TextView) alertbox
						.findViewById(android.R.id.message);
				tv.setTypeface(font);

				break;
			case R.id.exite:
				if (CheckNetwork.isInternetAvailable(this))
				{

					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setTitle("Choose operation");
					// The three items are resource strings. Choice 0 confirms and downloads the
					// current sora, choice 1 opens soralistdo for a result with code 100, and
					// choice 2 opens DownloadSoraListActivity.
					ab.setItems(new String[] { this.getString(R.string.ds),
							this.getString(R.string.dss),
							this.getString(R.string.dm) },
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									switch (which)
									{
										case 0:
											AlertDialog alertbox = new AlertDialog.Builder(
													AndroidBuildingMusicPlayerActivity.this)
													.setTitle(
															"Confirm Download")
													.setMessage(
															"Do you want download  sura "
																	+ cusora
																	+ "?")
													.setPositiveButton(
															"Cancel",
															new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which)
																{

																	dialog.cancel();

																}
															})
													.setNegativeButton(
															"Ok",
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which)
																{

																	// isdownload is set before the existence check and
																	// cleared again below if the file is already
																	// present.
																	isdownload = true;
																	int currentSora = StoreManager
																			.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);

																	String crem = StoreManager
																			.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);

																	String rtt = StoreManager
																			.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
																	Reciter rem = Reciter
																			.GetReciters(AndroidBuildingMusicPlayerActivity.this)
																			.get(crem);
																	Recitation rtm = rem.getRecitations()
																			.get(rtt);
																	Sora soram = rtm.getSoras()
																			.get(currentSora);
																	// Existence is checked against the last segment of
																	// getBaseUrl under Quranex/<reader>.
																	String urlm = soram
																			.getBaseUrl();
																	String[] temp = urlm
																			.split("/");
																	String filename = temp[temp.length - 1];
																	File file = new File(
																			Environment.getExternalStorageDirectory()
																					+ "/Quranex/"
																					+ creader
																					+ "/"
																					+ filename);
																	if (!file.exists())
																	{

																		// The service receives op 2, the base URL, the
																		// sora's filename and a display name made of
																		// reciter, recitation and sora separated by spaces.
																		Intent i = new Intent(
																				AndroidBuildingMusicPlayerActivity.this,
																				DownloadService.class);
																		i.putExtra(
																				"op",
																				2);
																		i.putExtra(
																				"url",
																				soram.getBaseUrl());
																		i.putExtra(
																				"filename",
																				soram
																						.getFilename());
																		i.putExtra(
																				"name",
																				rem.getName(AndroidBuildingMusicPlayerActivity.this)
																						+ " "
																						+ rtm.getName(AndroidBuildingMusicPlayerActivity.this)
																						+ " "
																						+ soram.getName(AndroidBuildingMusicPlayerActivity.this));
																		startService(i);
																	}
																	else
																	{
																		isdownload = false;
																		AlertDialog alertbox = new AlertDialog.Builder(
																				AndroidBuildingMusicPlayerActivity.this)
																				.setTitle(
																						"Sura downloaded")
																				.setMessage(
																						"This sura already downloaded do you want delete it?")
																				.setPositiveButton(
																						"Cancel",
																						new DialogInterface.OnClickListener()
																						{
																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which)
																							{

																								dialog.cancel();

																							}
																						})
																				.setNegativeButton(
																						"OK",
																						new DialogInterface.OnClickListener()
																						{
																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which)
																							{
																								// After deletion, offline plays of this sora show
																								// the error alert until it is downloaded again.
																								file.delete();
																							}
																						})
																				.show();
																	}
																}
															}).show();
											break;
										case 1:
											// Choice 1 goes through onActivityResult, which plays
											// the returned songIndex when result code 100 comes
											// back.
											isdownload = true;
											Intent i = new Intent(
													getApplicationContext(),
													soralistdo.class);
											startActivityForResult(i, 100);
											break;
										case 2:
											isdownload = true;
											Intent ito = new Intent(
													AndroidBuildingMusicPlayerActivity.this,
													DownloadSoraListActivity.class);
											startActivity(ito);
											break;
									}
								}
							});
					ab.create().show();
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"Download suras required internet", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.change_reciter:
				startActivity(new Intent(this, RecitationListActivity.class));
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * The back key is consumed here and sent to exitByBackKey's confirmation dialog; other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rtn = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				exitByBackKey();

				rtn = true;
				break;
			default:
				rtn = super.onKeyDown(keyCode, event);
				break;
		}
		return rtn;
	}

	/**
	 * Both dialogs save the position and key and end the process on Exit. They differ only in the
	 * message, which warns that a running download stops when isdownload is set.
	 */
	protected void exitByBackKey()
	{
		if (isdownload)
		{
			AlertDialog alertbox = new AlertDialog.Builder(this)
					.setTitle("Confirm Exit")
					.setMessage(
							"Your download is on if you exit you will stop it")
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									dialog.cancel();
								}
							})
					.setNegativeButton(
							"Exit",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									mNotifyManager.cancelAll();
									StoreManager.setCurrentPosition(
											mp.getCurrentPosition(),AndroidBuildingMusicPlayerActivity.this);
									StoreManager.setCurrentSora(
											currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
									System.exit(0);

								}
							}).show();

			Typeface myTypeface = Typeface.createFromAsset(getBaseContext()
					.getAssets(), "ge-dinarone.ttf");

			TextView tv = (TextView) alertbox
					.findViewById(android.R.id.message);
			tv.setTypeface(myTypeface);
		}

		else
		{
			AlertDialog alertbox = new AlertDialog.Builder(this)
					.setTitle("Confirm Exit")
					.setMessage(
							"Do you want to exit from this application?")
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									dialog.cancel();
								}
							})
					.setNegativeButton(
							"Exit",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									mNotifyManager.cancelAll();
									StoreManager.setCurrentPosition(
											mp.getCurrentPosition(),AndroidBuildingMusicPlayerActivity.this);
									StoreManager.setCurrentSora(
											currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
									System.exit(0);
								}
							}).show();
			Typeface myTypeface = Typeface.createFromAsset(getBaseContext()
					.getAssets(), "ge-dinarone.ttf");
			TextView tv = (TextView) alertbox
					.findViewById(android.R.id.message);
			tv.setTypeface(myTypeface);
		}

	}

	/**
	 * Binds the same views and listeners as the offline branch of onCreate, but Next and Previous
	 * check connectivity at click time and the more button opens the download menu. Each call
	 * releases the old MediaPlayer and assigns a new one to mp. Called from PlayMusic's
	 * onPostExecute, on the UI thread.
	 */
	public void initView()
	{
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		btnmore = (ImageButton) findViewById(R.id.btnMore);
		// Mediaplayer
		if (mp != null)
			mp.release();
		mp = new MediaPlayer();
		songManager = new SongsManager();
		utils = new Utilities();
		// Listeners
		songProgressBar.setOnSeekBarChangeListener(this); // Important
		mp.setOnCompletionListener(this); // Important
		String cre = StoreManager.getCurrentReader(this);
		String rt = StoreManager.getCurrentRecitation(this);
		Reciter r = Reciter.GetReciters(this).get(cre);
		Recitation rrt = r.getRecitations().get(rt);
		// Captured by the Next and Previous handlers, which scan it by name to find cusora's list
		// position.
		final List<Sora> soras = asList(rrt.getSoras());


		
		
		/**
		 * Play button click event plays a song and changes button to pause
		 * image pauses a song and changes button to play image
		 * */
		btnPlay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// check for already playing
				if (mp.isPlaying())
				{
					if (mp != null)
					{
						mp.pause();
						// Changing button image to play button
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				}
				else
				{
					// Resume song
					if (mp != null)
					{
						mp.start();
						// Changing button image to pause button
						btnPlay.setImageResource(R.drawable.btn_pause);
					}
				}

			}
		});

		/**
		 * Forward button click event Forwards song specified seconds
		 * */
		btnForward.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if (currentPosition + seekForwardTime <= mp.getDuration())
				{
					// forward song
					mp.seekTo(currentPosition + seekForwardTime);
				}
				else
				{
					// forward to end position
					mp.seekTo(mp.getDuration());
				}
			}
		});

		/**
		 * Backward button click event Backward song to specified seconds
		 * */
		btnBackward.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if (currentPosition - seekBackwardTime >= 0)
				{
					// backward song
					mp.seekTo(currentPosition - seekBackwardTime);
				}
				else
				{
					// backward to starting position
					mp.seekTo(0);
					// At the start boundary the refresh loop is also restarted, in addition to the
					// one already running.
					updateProgressBar();
				}
			}
		});

		/**
		 * Next button click event Plays next song by taking currentSongIndex +
		 * 1
		 * */
		btnNext.setOnClickListener(new View.OnClickListener()
		{

			// The name scan records cusora's 1-based list position in nxte (the third entry gives
			// 3). Online, currentSongIndex advances, wrapping from 114 to 1, is stored, and is
			// streamed by PlayMusicsp. Offline, the local-file path from onCreate's handler is
			// used.
			@Override
			public void onClick(View arg0)
			{
				// find the index of the sora currently playing
				int i = 1;
				for (Sora sor : soras)
				{
					if (sor.getName(AndroidBuildingMusicPlayerActivity.this
							.getBaseContext()).equals(cusora))
					{
						nxte = i;
					}
					i++;
				}

				if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
				{
					if (currentSongIndex < 114)
					{
						currentSongIndex = currentSongIndex + 1;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						// Sets the result delivered to a caller if this activity later finishes;
						// playback itself does not depend on it.
						setResult(RESULT_OK);
						PlayMusicsp p = new PlayMusicsp();
						p.execute();

					}
					else
					{
						// play first song
						currentSongIndex = 1;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						setResult(RESULT_OK);
						PlayMusicsp p = new PlayMusicsp();
						p.execute();
					}
				}
				else
				{
															// Offline: stores the index plus one, searches
															// upward for an existing key, and plays only a
															// downloaded file, as in onCreate's Next handler.
															if (currentSongIndex < 114)
												{
													int cre = currentSongIndex + 1;
													StoreManager.setCurrentSora(cre,AndroidBuildingMusicPlayerActivity.this);
													String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
													creader = currentReader;
													String recitation = StoreManager
															.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
													Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
															.get(currentReader);
													Recitation rt2 = r.getRecitations().get(recitation);
													Sora sora = rt2.getSoras().get(cre);
													if (sora == null)
													{
														int index = cre;
														while (rt2.getSoras().get(index, null) == null)
															index = (index + 1) % 115;
														StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
														sora = rt2.getSoras().get(index);
													}
													String url = sora.getUrl(getBaseContext());
													String[] temp = url.split("/");
													String filename = temp[temp.length - 1];
													File file = new File(Environment
															.getExternalStorageDirectory()
															+ "/Quranex/"
															+ creader
															+ "/"
															+ filename);
													if (!file.exists())
													{
														AlertDialog alertbox = new AlertDialog.Builder(AndroidBuildingMusicPlayerActivity.this)
																.setTitle("Error While playing")
																.setMessage(
																		"Can't Listen To Sura "
																				+ sora.getName(getBaseContext())
																				+ " Please check Inernet Conection")
																.setPositiveButton(
																		"OK",
																		new DialogInterface.OnClickListener()
																		{
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which)
																			{

																				dialog.cancel();

																			}
																		}).show();
														Typeface font = Typeface.createFromAsset(getBaseContext()
																.getAssets(),
																"ge-dinarone.ttf");
														TextView tt = (TextView) alertbox
																.findViewById(android.R.id.message);
														tt.setTypeface(font);
													}
													else
													{

														// playSong ignores the 0 and plays the key stored
														// above, resuming at the stored position.
														playSong(0);
														Toast.makeText(
																getApplicationContext(),
																"Play sura in offline mode",
																Toast.LENGTH_SHORT).show();
													}

												}
												else
												{
													// Wrap-around to key 1, played through PlayMusic,
													// which rebinds everything through initView before
													// playSong.
													currentSongIndex = 1;
													int index = 1;
													StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);

													String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
													creader = currentReader;
													String recitation = StoreManager
															.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
													Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
															.get(currentReader);
													Recitation rt2 = r.getRecitations().get(recitation);
													Sora sora = rt2.getSoras().get(index);
													if (sora == null)
													{
														while (rt2.getSoras().get(index, null) == null)
															index = (index + 1) % 115;
														StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
														sora = rt2.getSoras().get(index);
													}
													String url = sora.getUrl(AndroidBuildingMusicPlayerActivity.this.getBaseContext());
													String[] temp = url.split("/");
													String filename = temp[temp.length - 1];
													File file = new File(Environment
															.getExternalStorageDirectory()
															+ "/Quranex/"
															+ creader + "/" + filename);
													if (!file.exists())
													{
														AlertDialog alertbox = new AlertDialog.Builder(
																AndroidBuildingMusicPlayerActivity.this)
																.setTitle("Error While playing")
																.setMessage(
																		"Can't Listen To Sura "
																				+ sora
																				.getName(AndroidBuildingMusicPlayerActivity.this
																						.getBaseContext())
																				+ " Please check Inernet Conection")
																.setPositiveButton(
																		"OK",
																		new DialogInterface.OnClickListener()
																		{
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which)
																			{

																				dialog.cancel();

																			}
																		}).show();
														Typeface font = Typeface
																.createFromAsset(
																		AndroidBuildingMusicPlayerActivity.this
																				.getBaseContext()
																				.getAssets(),
																		"ge-dinarone.ttf");
														TextView tt = (TextView) alertbox
																.findViewById(android.R.id.message);
														tt.setTypeface(font);
													}
													else
													{
														PlayMusic play = new PlayMusic();
														play.execute();
														Toast.makeText(
																getApplicationContext(),
																"Play sura in offline mode",
																Toast.LENGTH_SHORT).show();
													}

												}

									
									
									
					
				}

			}
		});
		/**
		 * Back button click event Plays previous song by currentSongIndex - 1
		 * */
		btnPrevious.setOnClickListener(new View.OnClickListener()
		{

			// The scan sets currentSongIndex to cusora's 1-based position. Online, it is
			// decremented, stored and streamed, and 1 wraps to 114. Offline, positions above 1
			// step back one key and play locally if the file exists; otherwise key 114 is stored
			// and played through PlayMusic.
			@Override
			public void onClick(View arg0)
			{
				// find the index of the sora currently playing
				int i = 1;
				for (Sora sor : soras)
				{
					if (sor.getName(AndroidBuildingMusicPlayerActivity.this
							.getBaseContext()).equals(cusora))
					{
						currentSongIndex = i;
					}
					i++;
				}
				if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
				{
					if (currentSongIndex > 1)
					{
						currentSongIndex = currentSongIndex - 1;
						// PlayMusicsp streams this key, and a missing one is replaced by the next
						// existing key.
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						setResult(RESULT_OK);
						PlayMusicsp p = new PlayMusicsp();
						p.execute();

					}
					else
					{
						// play last song
						currentSongIndex = 114;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);
						setResult(RESULT_OK);
						PlayMusicsp p = new PlayMusicsp();
						p.execute();
					}

				}
				else
				{
		
					// For example, position 5 stores key 4; position 1 or 0 jumps to key 114.
					if (currentSongIndex > 1)
					{
						int cre = currentSongIndex - 1;
						StoreManager.setCurrentSora(cre,AndroidBuildingMusicPlayerActivity.this);
						String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
						creader = currentReader;
						String recitation = StoreManager
								.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
						Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
								.get(currentReader);
						Recitation rt2 = r.getRecitations().get(recitation);
						Sora sora = rt2.getSoras().get(cre);
						if (sora == null)
						{
							int index = cre;
							while (rt2.getSoras().get(index, null) == null)
								index = (index + 1) % 115;
							StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
							sora = rt2.getSoras().get(index);
						}
						String url = sora.getUrl(getBaseContext());
						String[] temp = url.split("/");
						String filename = temp[temp.length - 1];
						File file = new File(Environment.getExternalStorageDirectory()
								+ "/Quranex/" + creader + "/" + filename);
						if (!file.exists())
						{
							AlertDialog alertbox = new AlertDialog.Builder(
									AndroidBuildingMusicPlayerActivity.this)
									.setTitle("Error While playing")
									.setMessage(
											"Can't Listen To Sura "
													+ sora.getName(getBaseContext())
													+ " Please check Inernet Conection")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog, int which)
												{

													dialog.cancel();

												}
											}).show();
							Typeface font = Typeface.createFromAsset(getBaseContext()
									.getAssets(), "ge-dinarone.ttf");
							TextView tt = (TextView) alertbox
									.findViewById(android.R.id.message);
							tt.setTypeface(font);
						}
						else
						{

							playSong(0);
							Toast.makeText(getApplicationContext(),
									"Play sura in offline mode",
									Toast.LENGTH_SHORT).show();
						}

					}
					else
					{
						// play last song
						currentSongIndex = 114;
						// Key 114 is stored so PlayMusic's playSong, which reads the stored key,
						// plays it.
						int currentSora = currentSongIndex;
						StoreManager.setCurrentSora(currentSongIndex,AndroidBuildingMusicPlayerActivity.this);

						String currentReader = StoreManager.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);
						creader = currentReader;
						String recitation = StoreManager
								.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
						Reciter r = Reciter.GetReciters(AndroidBuildingMusicPlayerActivity.this)
								.get(currentReader);
						Recitation rt2 = r.getRecitations().get(recitation);
						Sora sora = rt2.getSoras().get(currentSora);
						if (sora == null)
						{
							int index = currentSora;
							while (rt2.getSoras().get(index, null) == null)
								index = (index + 1) % 115;
							StoreManager.setCurrentSora(index,AndroidBuildingMusicPlayerActivity.this);
							sora = rt2.getSoras().get(index);
						}
						String url = sora.getUrl(AndroidBuildingMusicPlayerActivity.this.getBaseContext());
						String[] temp = url.split("/");
						String filename = temp[temp.length - 1];
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Quranex/"
								+ creader + "/" + filename);
						if (!file.exists())
						{
							AlertDialog alertbox = new AlertDialog.Builder(
									AndroidBuildingMusicPlayerActivity.this)
									.setTitle("Error While playing")
									.setMessage(
											"Can't Listen To Sura "
													+ sora
													.getName(AndroidBuildingMusicPlayerActivity.this
															.getBaseContext())
													+ " Please check Inernet Conection")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{

													dialog.cancel();

												}
											}).show();
							Typeface font = Typeface
									.createFromAsset(
											AndroidBuildingMusicPlayerActivity.this
													.getBaseContext()
													.getAssets(),
											"ge-dinarone.ttf");
							TextView tt = (TextView) alertbox
									.findViewById(android.R.id.message);
							tt.setTypeface(font);
						}
						else
						{
							PlayMusic play = new PlayMusic();
							play.execute();
							Toast.makeText(getApplicationContext(),
									"Play sura in offline mode",
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});
		// Offers the same three download choices as the exite menu item, but only while a network
		// is reported; otherwise it shows a toast.
		btnmore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (CheckNetwork.isInternetAvailable(AndroidBuildingMusicPlayerActivity.this))
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(AndroidBuildingMusicPlayerActivity.this);
					ab.setTitle("Choose operation");
					ab.setItems(new String[] { AndroidBuildingMusicPlayerActivity.this.getString(R.string.ds),
							AndroidBuildingMusicPlayerActivity.this.getString(R.string.dss),
							AndroidBuildingMusicPlayerActivity.this.getString(R.string.dm) },
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									switch (which)
									{
										case 0:
											AlertDialog alertbox = new AlertDialog.Builder(
													AndroidBuildingMusicPlayerActivity.this)
													.setTitle(
															"Confirm Download")
													.setMessage(
															"Do you want download "
																	+ cusora
																	+ "?")
													.setPositiveButton(
															"Cancel",
															new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which)
																{

																	dialog.cancel();

																}
															})
													.setNegativeButton(
															"Ok",
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which)
																{

																	// Same download flow as the menu: the file is
																	// checked under Quranex/<reader>, DownloadService is
																	// started if it is absent, and deletion is offered
																	// if it is present.
																	isdownload = true;
																	int currentSora = StoreManager
																			.getCurrentSora(AndroidBuildingMusicPlayerActivity.this);

																	String crem = StoreManager
																			.getCurrentReader(AndroidBuildingMusicPlayerActivity.this);

																	String rtt = StoreManager
																			.getCurrentRecitation(AndroidBuildingMusicPlayerActivity.this);
																	Reciter rem = Reciter
																			.GetReciters(AndroidBuildingMusicPlayerActivity.this)
																			.get(crem);
																	Recitation rtm = rem.getRecitations()
																			.get(rtt);
																	Sora soram = rtm.getSoras()
																			.get(currentSora);
																	String urlm = soram
																			.getBaseUrl();
																	String[] temp = urlm
																			.split("/");
																	String filename = temp[temp.length - 1];
																	File file = new File(
																			Environment.getExternalStorageDirectory()
																					+ "/Quranex/"
																					+ creader
																					+ "/"
																					+ filename);
																	if (!file.exists())
																	{

																		Intent i = new Intent(
																				AndroidBuildingMusicPlayerActivity.this,
																				DownloadService.class);
																		i.putExtra(
																				"op",
																				2);
																		i.putExtra(
																				"url",
																				soram.getBaseUrl());
																		i.putExtra(
																				"filename",
																				soram
																						.getFilename());
																		i.putExtra(
																				"name",
																				rem.getName(AndroidBuildingMusicPlayerActivity.this)
																						+ " "
																						+ rtm.getName(AndroidBuildingMusicPlayerActivity.this)
																						+ " "
																						+ soram.getName(AndroidBuildingMusicPlayerActivity.this));
																		startService(i);
																	}
																	else
																	{
																		isdownload = false;
																		AlertDialog alertbox = new AlertDialog.Builder(
																				AndroidBuildingMusicPlayerActivity.this)
																				.setTitle(
																						"Sura Downloaded")
																				.setMessage(
																						"This sura already downloaded do you want to delete it?")
																				.setPositiveButton(
																						"Cancel",
																						new DialogInterface.OnClickListener()
																						{
																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which)
																							{

																								dialog.cancel();

																							}
																						})
																				.setNegativeButton(
																						"Ok",
																						new DialogInterface.OnClickListener()
																						{
																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which)
																							{
																								file.delete();
																							}
																						})
																				.show();
																	}
																}
															}).show();
											break;
										case 1:
											// Choice 1 opens soralistdo for a result with code
											// 100, which onActivityResult handles.
											isdownload = true;
											Intent i = new Intent(
													getApplicationContext(),
													soralistdo.class);
											startActivityForResult(i, 100);
											break;
										case 2:
											isdownload = true;
											Intent ito = new Intent(
													AndroidBuildingMusicPlayerActivity.this,
													DownloadSoraListActivity.class);
											startActivity(ito);
											break;
									}
								}
							});
					ab.create().show();

				}
				else
				{
					Toast.makeText(
							getApplicationContext(),
							"Download sura availble only if internet availble",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		/**
		 * Button Click event for Repeat button Enables repeat flag to true
		 * */
		btnRepeat.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (isRepeat)
				{
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "Repeat Off",
							Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}
				else
				{
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "Repeat on",
							Toast.LENGTH_SHORT).show();
					// make shuffle to false
					isShuffle = false;
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
			}
		});

		/**
		 * Button Click event for Shuffle button Enables shuffle flag to true
		 * */
		btnShuffle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (isShuffle)
				{
					isShuffle = false;
					Toast.makeText(getApplicationContext(), "Shuffle Off",
							Toast.LENGTH_SHORT).show();
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
				else
				{
					// make shuffle to true
					isShuffle = true;
					Toast.makeText(getApplicationContext(), "Shuffle On",
							Toast.LENGTH_SHORT).show();
					// make repeat to false
					isRepeat = false;
					btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}
			}
		});

		/**
		 * Button Click event for Play list click event Launches list activity
		 * which displays list of songs
		 * */
		btnPlaylist.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(getApplicationContext(),
						SoraListActivity.class);
				startActivityForResult(i, 100);
			}
		});

	}

    /**
     * When the user leaves through home or a similar action, posts an ongoing notification with
     * the reciter's name as title and cusora as text, opening NotificationDummyActivity.
     * Cancelling and then notifying with the same id keeps a single notification, and onResume
     * clears it.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        String cre = StoreManager.getCurrentReader(this);
        creader = cre;
        Reciter r = Reciter.GetReciters(this).get(cre);
        NotificationCompat.Builder br = new NotificationCompat.Builder(this);
        br.setContentTitle(r.getName(this));
        br.setContentText(cusora);
        br.setSmallIcon(R.drawable.s_im);
        br.setOngoing(true);
        Intent intent = new Intent(this, NotificationDummyActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for request code 0 and replaces its
        // extras with this intent's.
        br.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT ));
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyManager.cancel(101525);
        mNotifyManager.notify(101525, br.build());
    }


    /**
     * Pauses the banner only; the MediaPlayer keeps playing while the activity is paused.
     */
    @Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Moves the whole task to the background instead of finishing, so the activity and its player
	 * stay alive.
	 */
	@Override
	public void onBackPressed()
	{
		moveTaskToBack(true);
	}
}
