/*
 * Plays a fixed set of bundled raw tracks and can copy the current one to external storage or make
 * it the default ringtone, alarm or notification. onCreate wires the views, the MediaPlayer and a
 * five-item MenuPopup, then starts track 0. playSong is the only loader; it also sets
 * currentSongResId and songTitle, which the menu actions use for reading and naming files. A
 * Handler reposts progressUpdater every 100 ms to sync the seek bar and time labels, while seek,
 * back and completion callbacks stop or restart that loop. Skipping wraps at both ends.
 */
package com.syravo.radhekrishnasongs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syravo.radhekrishnasongs.caramel.CaramelHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RingtoneSongsPlayer extends Activity implements
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	int selectedIndex;
	private ImageView playButton;
	private ImageView ringtoneButton;
	private ImageView nextButton;
	private ImageView previousButton;
	private ImageView playlistButton;

	private SeekBar progressBar;
	private TextView currentDurationLabel;
	private TextView totalDurationLabel;
	// Media Player
	private MediaPlayer mediaPlayer;
	private TextView titleView;
	// Handler to update UI timer, progress bar etc,.
	private Handler handler = new Handler();
	private SongLoader songLoader;
	private TimeFormatter timeFormatter;
	private ImageView homeButton;
	private String songTitle;
	/**
	 * Index shared by songList and songResIds; both must list tracks in the same order, since
	 * playSong takes the title from one and the audio from the other.
	 */
	private int currentTrackIndex = 0;
	MenuPopup ringtoneMenu;
	AudioManager audioManager;
	private static final int REQUEST_STORAGE_PERMISSION = 123;
	/**
	 * Raw resource id of the track last passed to playSong; the save and system-sound actions copy
	 * from it.
	 */
	private int currentSongResId;

	String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	// List of available songs
	private ArrayList<HashMap<String, String>> songList = new ArrayList<HashMap<String, String>>();
	/**
	 * Position i here must match title i in songList; adding a track means adding it at the same
	 * place in both.
	 */
	private int[] songResIds = {R.raw.aarti_kunj_bihari_ki,
			R.raw.baaje_re_muraliya_baaje,
			R.raw.bada_natkhat_hai,
			R.raw.choti_choti_gaiya,
			R.raw.hare_krishna,
			R.raw.maiya_mori_mai_nahi_makhan_khayo,
			R.raw.maiyaa_yashoda,
			R.raw.om_jai_shree_radhe_jai_shree_krishna,
			R.raw.ramanand_sagars_shree_krishna,
			R.raw.shlok_naham_vasami_vaikunthe,
			R.raw.shlok_vasudev_sutam_devam,
			R.raw.vasudev_sutam_devam_kans_charunmardnam,
			R.raw.yashomati_maiya_se_bole
	};


	/**
	 * Keys on result code 100, not the request code; the picked index arrives in the "songIndex"
	 * extra. Missing data or extras throw inside the try and are only logged, so the current track
	 * keeps playing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check if the result code is 100
		if (resultCode == 100) {
			try {
				currentTrackIndex = data.getExtras().getInt("songIndex");
				// play selected song
				playSong(currentTrackIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The updater is removed before release, so progressUpdater never queries a released player.
	 */
	public void onBackPressed() {
		try {
			handler.removeCallbacks(progressUpdater);
			mediaPlayer.pause();
			mediaPlayer.release();
			finish();
			super.onBackPressed();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Auto-advance: the last index wraps to 0, e.g. with 13 titles index 12 goes to 0, otherwise
	 * index + 1. The index is updated after playSong, which catches its own load errors, so it
	 * moves on even when loading fails.
	 */
	public void onCompletion(MediaPlayer player) {
		try {
			// play next song
			if (currentTrackIndex < (songList.size() - 1)) {
				playSong(currentTrackIndex + 1);
				currentTrackIndex = currentTrackIndex + 1;
			} else {
				// play first song
				playSong(0);
				currentTrackIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ringtone_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		RelativeLayout layoutSongThumbnail = findViewById(R.id.songThumbnail);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_HORIZONTAL);
		l.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// All player buttons
		playButton = findViewById(R.id.btnPlay);
		nextButton = findViewById(R.id.btnNext);
		previousButton = findViewById(R.id.btnPrevious);
		playlistButton = findViewById(R.id.btnPlaylist);
		ringtoneButton = findViewById(R.id.btnRingtone);
		homeButton = findViewById(R.id.home_btn);
		progressBar = findViewById(R.id.songProgressBar);
		titleView = findViewById(R.id.songTitle);
		currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = findViewById(R.id.songTotalDurationLabel);
		// Mediaplayer
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		songLoader = new SongLoader();
		timeFormatter = new TimeFormatter();
		// Listeners - when playing next song etc
		progressBar.setOnSeekBarChangeListener(this);
		mediaPlayer.setOnCompletionListener(this);
		songList = songLoader.getSongList();
		// By default play first song when the activity is started
		playSong(0);

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		MenuItem saveItem = new MenuItem();
		saveItem.setTitle("Save");
		saveItem.setIcon(getResources().getDrawable(R.drawable.save));

		MenuItem ringItem = new MenuItem();
		ringItem.setTitle("Ring");
		ringItem.setIcon(getResources().getDrawable(R.drawable.ringtones));


		MenuItem alarmItem = new MenuItem();
		alarmItem.setTitle("Alarm");
		alarmItem.setIcon(getResources().getDrawable(R.drawable.alarm));


		MenuItem notificationItem = new MenuItem();
		notificationItem.setTitle("Notification");
		notificationItem.setIcon(getResources().getDrawable(R.drawable.noti));

		MenuItem privacyPolicyItem = new MenuItem();
		privacyPolicyItem.setTitle("Privacy Policy");
		privacyPolicyItem.setIcon(getResources().getDrawable(R.drawable.privacy));

		// Cases 0 to 4 in the listener below follow the order of these five addItem calls;
		// reordering them changes which action each item runs.
		ringtoneMenu = new MenuPopup(this);
		ringtoneMenu.addItem(saveItem);
		ringtoneMenu.addItem(ringItem);
		ringtoneMenu.addItem(alarmItem);
		ringtoneMenu.addItem(notificationItem);
		ringtoneMenu.addItem(privacyPolicyItem);
		ringtoneMenu.setOnItemSelectedListener(new MenuPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				switch (index) {
					case 0:
						// Saves to <external storage>/<app_name>/<songTitle>.mp3. mkdirs() returns
						// false when the folder already exists, so isDirectory() lets an existing
						// folder through.
						if (hasStoragePermission()) {
							try {
								final String dir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
								File saveDirectory = new File(dir);
								if (saveDirectory.mkdirs() || saveDirectory.isDirectory()) {
									String fileName = songTitle + ".mp3";
									writeRawResource(currentSongResId, dir + File.separator + fileName);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							requestStoragePermission();
						}
						break;
					case 1:
						// Cases 1 to 3 pass the menu index straight to setAsSystemSound, which
						// maps 1, 2 and 3 to ringtone, alarm and notification; the toast appears
						// only on a true result.
						if (hasStoragePermission()) {
							try {
								boolean success = setAsSystemSound(currentSongResId, index);
								if (success) {
									Toast.makeText(RingtoneSongsPlayer.this, "The Song is set as Ringtone!", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							requestStoragePermission();
						}

						break;
					case 2:
						if (hasStoragePermission()) {
							try {
								boolean success = setAsSystemSound(currentSongResId, index);
								if (success) {
									Toast.makeText(RingtoneSongsPlayer.this, "The Song is set as Alarm!", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							requestStoragePermission();
						}
						break;
					case 3:
						if (hasStoragePermission()) {
							try {
								boolean success = setAsSystemSound(currentSongResId, index);
								if (success) {
									Toast.makeText(RingtoneSongsPlayer.this, "The Song is set as Notification!", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							requestStoragePermission();
						}
						break;

					case 4:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy))));
						break;

				}

			}
		});

		// Button click event
		playButton.setOnClickListener(playPauseClickListener);
		ringtoneButton.setOnClickListener(ringtoneClickListener);
		nextButton.setOnClickListener(nextClickListener);
		previousButton.setOnClickListener(previousClickListener);
		playlistButton.setOnClickListener(playlistClickListener);
		homeButton.setOnClickListener(homeClickListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pauses whenever the activity leaves the foreground but releases only when it is
			// finishing, so a paused activity keeps its prepared player.
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				if (isFinishing()) {
					mediaPlayer.release();
				}

			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Refreshes both time labels and sets the bar to whole-second percent, e.g. 45,300 ms of
	 * 180,000 ms gives 45 of 180 s = 25. It reposts itself every 100 ms; an exception skips the
	 * repost and ends the loop until startProgressUpdates runs again.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			try {
				long totalDuration = mediaPlayer.getDuration();
				long currentDuration = mediaPlayer.getCurrentPosition();
				totalDurationLabel.setText(timeFormatter.milliSecondsToTimer(totalDuration));
				currentDurationLabel.setText(timeFormatter.milliSecondsToTimer(currentDuration));
				int progress = timeFormatter.getProgressPercentage(currentDuration, totalDuration);
				progressBar.setProgress(progress);
				// Running this thread after 100 milliseconds
				handler.postDelayed(this, 100);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void onResume() {
		super.onResume();

	}

	/**
	 * Halts the updater during a drag so it doesn't pull the thumb back to the playing position.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		try {
			// remove message Handler from updating progress bar
			handler.removeCallbacks(progressUpdater);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the 0 to 100 thumb value back to milliseconds, e.g. 50 on a 180,000 ms track gives 90 s
	 * = 90,000 ms, seeks there and restarts the loop; removeCallbacks first clears any pending
	 * run.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			handler.removeCallbacks(progressUpdater);
			int totalDuration = mediaPlayer.getDuration();
			int currentPosition = timeFormatter.progressToTimer(seekBar.getProgress(), totalDuration);

			// forward or backward to certain seconds
			mediaPlayer.seekTo(currentPosition);

			// update timer progress again
			startProgressUpdates();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left empty: the seek is applied only when the touch ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();

	}

	/**
	 * Shows the save/ringtone menu anchored to the tapped button.
	 */
	private View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ringtoneMenu.show(view);
			ringtoneMenu.setStyle(3);
		}
	};
	/**
	 * Decides from the player's own playing state and swaps the icon to match: pause icon while
	 * playing, play icon while paused.
	 */
	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (mediaPlayer.isPlaying()) {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
						// Changing button image to play button
						playButton.setImageResource(R.drawable.play);
					}
				} else {
					// Resume song
					if (mediaPlayer != null) {
						mediaPlayer.start();
						// Changing button image to pause button
						playButton.setImageResource(R.drawable.pause);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Sums checkCallingOrSelfPermission over every entry; granted is 0 and denied is -1, so the
	 * sum equals PERMISSION_GRANTED only when each one is granted.
	 */
	private boolean hasStoragePermission() {
		Integer result = 0;
		for (String permission : storagePermissions) {
			result += checkCallingOrSelfPermission(permission);
		}
		return result.equals(PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Runtime requests exist only from API 23, so below that the call is skipped.
	 */
	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(storagePermissions, REQUEST_STORAGE_PERMISSION);
		}
	}

	/**
	 * Request code 100 here; onActivityResult acts on the result code and the returned index.
	 */
	private View.OnClickListener playlistClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent i = new Intent(RingtoneSongsPlayer.this,
					SongsListClass.class);
			startActivityForResult(i, 100);

		}
	};
	/**
	 * With CLEAR_TOP, an AppFirstClass already in the task is brought forward and the activities
	 * above it, this one included, are finished.
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				Intent intent = new Intent(getApplicationContext(),
						AppFirstClass.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Steps back one track, wrapping from 0 to the last songList index.
	 * CaramelHelper.onTrackChanged runs only on manual skips, not on auto-advance in onCompletion.
	 */
	private View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (currentTrackIndex > 0) {
					playSong(currentTrackIndex - 1);
					currentTrackIndex = currentTrackIndex - 1;
				} else {
					playSong(songList.size() - 1);
					currentTrackIndex = songList.size() - 1;
				}
				CaramelHelper.onTrackChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Same wrap rule as onCompletion, where the last index goes to 0, plus the CaramelHelper call.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// check if next song is there or not
				if (currentTrackIndex < (songList.size() - 1)) {
					playSong(currentTrackIndex + 1);
					currentTrackIndex = currentTrackIndex + 1;
				} else {
					// play first song
					playSong(0);
					currentTrackIndex = 0;
				}
				CaramelHelper.onTrackChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};


	/**
	 * reset() lets the shared player be reloaded from any state. Audio is loaded through an
	 * android.resource URI built from the package name and resource id and is prepared
	 * synchronously before start. Only argument, state and I/O errors are caught; an index beyond
	 * songResIds throws ArrayIndexOutOfBoundsException to the caller.
	 */
	public void playSong(int songIndex) {
		try {
			currentSongResId = songResIds[songIndex];
			Uri songUri = Uri.parse("android.resource://com.syravo.radhekrishnasongs/" + currentSongResId);

			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, songUri);

			mediaPlayer.prepare();
			mediaPlayer.start();
			// Displaying Song title
			songTitle = songList.get(songIndex).get("songTitle");
			titleView.setText(songTitle);
			playButton.setImageResource(R.drawable.pause);
			// set Progress bar values
			progressBar.setProgress(0);
			// Max 100 because progressUpdater reports a percentage.
			progressBar.setMax(100);
			startProgressUpdates();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first run is scheduled here; progressUpdater reposts itself after that.
	 */
	public void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * The index picks the default to set: 1 ringtone, 2 alarm, 3 notification. Work is done only
	 * on API 23+ with write-settings permission; without it the system screen is opened. Returns true
	 * only when the sound was set.
	 */
	public boolean setAsSystemSound(int songResId, int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(this)) {
				InputStream in;
				int size = 0;
				byte[] buffer = null;
				in = this.getBaseContext().getResources()
						.openRawResource(songResId);
				try {
					// get the size
					size = in.available();
					buffer = new byte[size];

					// read the bytes in the stream
					in.read(buffer);
					in.close();

				} catch (IOException e) {
					return false;
				}

				// Target is <external storage>/media/audio/ringtones/<songTitle>.mp3; folders are
				// created if absent, and an existing file of that name is overwritten.
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/media/audio/ringtones/";
				String filename = songTitle + ".mp3";
				if (!new File(path).exists()) {
					new File(path).mkdirs();
				}

				FileOutputStream save = null;
				try {
					save = new FileOutputStream(path + filename);
					save.write(buffer);
					save.flush();
					save.close();
				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e) {
					try {
						save.close();
					} catch (IOException ignored) {
					}
					return false;
				}

				try {
					// Asks the media scanner to index the file, then registers it in MediaStore
					// directly with flags for ringtone, notification, alarm and music use.
					this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://" + path + filename)));
					File soundFile = new File(path, filename);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "saintotitle");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values.put(MediaStore.Audio.Media.ARTIST, "cssounds");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					values.put(MediaStore.Audio.Media.IS_MUSIC, true);

					// Deleting any row with the same path before the insert leaves one row per
					// file when the action repeats; the inserted row's URI becomes the new
					// default.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile
							.getAbsolutePath());
					// Insert it into the database
					this.getContentResolver().delete(
							uri,
							MediaStore.MediaColumns.DATA + "=\""
									+ soundFile.getAbsolutePath() + "\"", null);
					Uri newUri = this.getContentResolver().insert(uri, values);
					// Any index other than 1, 2 or 3 falls through to return false, even though
					// the file was written and registered.
					if (index == 2) {
						RingtoneManager.setActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_ALARM, newUri);
						return true;
					} else if (index == 3) {
						RingtoneManager.setActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_NOTIFICATION, newUri);
						return true;
					} else if (index == 1) {
						RingtoneManager.setActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_RINGTONE, newUri);
						return true;
					}
				} catch (Exception e) {

					e.printStackTrace();
					return false;

				}

			} else {
				// Opens the system screen where the user can grant write-settings to this package
				// and returns false; the user must then choose the menu item again.
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}

		return false;
	}


	/**
	 * Streams the resource to path in 1024-byte chunks. If the output can't be opened, the input
	 * is closed and the error rethrown; otherwise finally closes both streams. The toast shows
	 * only after a full copy.
	 */
	private void writeRawResource(int resourceId, String path) throws IOException {

		InputStream ins = getResources().openRawResource(resourceId);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
		} catch (IOException e) {
			ins.close();
			throw e;
		}

		int size;
		byte[] buf = new byte[1024];

		try {

			while ((size = ins.read(buf)) > 0) fos.write(buf, 0, size);
			Toast.makeText(this, "Saved in SD Card !!", Toast.LENGTH_SHORT).show();
		} finally {

			ins.close();
			fos.close();

		}

	}
}
