/*
 * Drives the player along a user's path. Before each test, every bundled song is registered with
 * ShadowMediaPlayer at a fixed 10-second length, the home screen's button is tapped, and the
 * player is built from the intent that tap sent. Helpers read the player's media player, labels
 * and play-button image and open its popup menu, so tests only tap views and check what is played,
 * shown, started or stored. Time passes only when a test idles the main looper.
 */
package com.syravo.radhekrishnasongs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 1 to 13 of the player, started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSongsPlayerTest {
	/**
	 * Raw songs in playlist order; index i here must be title i in SongLoader, since assertPlaying
	 * checks both with one index.
	 */
	static final int[] SONGS = {R.raw.aarti_kunj_bihari_ki, R.raw.baaje_re_muraliya_baaje,
			R.raw.bada_natkhat_hai, R.raw.choti_choti_gaiya, R.raw.hare_krishna,
			R.raw.maiya_mori_mai_nahi_makhan_khayo, R.raw.maiyaa_yashoda,
			R.raw.om_jai_shree_radhe_jai_shree_krishna, R.raw.ramanand_sagars_shree_krishna,
			R.raw.shlok_naham_vasami_vaikunthe, R.raw.shlok_vasudev_sutam_devam,
			R.raw.vasudev_sutam_devam_kans_charunmardnam, R.raw.yashomati_maiya_se_bole};
	/**
	 * Length in milliseconds given to every song, so the total label reads 0:10.
	 */
	static final int DURATION = 10000;

	ActivityController<RingtoneSongsPlayer> controller;
	RingtoneSongsPlayer player;

	/** The host's part: ShadowMediaPlayer learns each song's URI. */
	@Before
	public void openPlayer() {
		// ShadowMediaPlayer knows lengths only per data source, so each key must be built the same
		// way as the URI the player plays.
		for (int id : SONGS) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri(id)),
					new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		}
		// Going through the home screen's button gives the player the exact intent the app sends,
		// not one built here.
		Activity home = Robolectric.buildActivity(AppFirstClass.class).setup().get();
		home.findViewById(R.id.btnOpenPlayer).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(RingtoneSongsPlayer.class, started).setup();
		player = controller.get();
	}

	/**
	 * assertPlaying compares the player's data source with this URI, so it must keep this
	 * resource-by-id form.
	 */
	static Uri uri(int id) {
		return Uri.parse("android.resource://com.syravo.radhekrishnasongs/" + id);
	}

	MediaPlayer mediaPlayer() {
		// Reads the player's private field by name; renaming that field breaks every test that
		// calls this.
		return ReflectionHelpers.getField(player, "mediaPlayer");
	}

	/**
	 * Song index is current only if the source, playing state, SongLoader title and pause image
	 * all match.
	 */
	void assertPlaying(int index) {
		ShadowMediaPlayer shadow = shadowOf(mediaPlayer());
		assertEquals(DataSource.toDataSource(player, uri(SONGS[index])), shadow.getDataSource());
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(new SongLoader().getSongList().get(index).get("songTitle"), text(R.id.songTitle));
		assertEquals(R.drawable.pause, buttonImage());
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	int buttonImage() {
		return shadowOf(((ImageView) player.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		player.findViewById(id).performClick();
	}

	@Test
	public void launcherOpensPlayer() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syravo.radhekrishnasongs");
		assertEquals(AppFirstClass.class.getName(), launch.getComponent().getClassName());
		assertEquals(RingtoneSongsPlayer.class, player.getClass());
	}

	@Test
	public void openingPlaysFirstSongAndFollowsPlayback() {
		assertPlaying(0);
		assertEquals("Aarti Kunj Bihari Ki", text(R.id.songTitle));
		// Moves the clock 2.5 s into the 10 s song; labels and bar then change with no tap, so the
		// player updates them while playing.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("0:10", text(R.id.songTotalDurationLabel));
		assertEquals("0:02", text(R.id.songCurrentDurationLabel));
		assertEquals(20, ((SeekBar) player.findViewById(R.id.songProgressBar)).getProgress());
	}

	@Test
	public void playButtonPausesAndResumes() {
		click(R.id.btnPlay);
		assertFalse(mediaPlayer().isPlaying());
		assertEquals(R.drawable.play, buttonImage());
		click(R.id.btnPlay);
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(R.drawable.pause, buttonImage());
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() {
		// With thirteen songs, previous from 0 wraps to 12 and next from 12 returns to 0.
		click(R.id.btnPrevious);
		assertPlaying(12);
		click(R.id.btnNext);
		assertPlaying(0);
		click(R.id.btnNext);
		assertPlaying(1);
		click(R.id.btnPrevious);
		assertPlaying(0);
	}

	@Test
	public void completionPlaysNextThenWrapsToFirst() {
		// Idling past the 10 s length lets the shadow finish the song and fire completion, which
		// moves to song 1.
		ShadowLooper.idleMainLooper(DURATION + 100, TimeUnit.MILLISECONDS);
		assertPlaying(1);
		// Two steps back from 1 reach 12, the last song, so the next completion must wrap to 0.
		click(R.id.btnPrevious);
		click(R.id.btnPrevious);
		ShadowLooper.idleMainLooper(DURATION + 100, TimeUnit.MILLISECONDS);
		assertPlaying(0);
	}

	@Test
	public void releasingTheBarSeeksToItsPercent() {
		SeekBar bar = player.findViewById(R.id.songProgressBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// setProgress alone fires no tracking callbacks, so start and stop are called around it as
		// a drag would; 50 of 10 s is 5 s, and 1.1 s later the label reads 0:06.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(50);
		listener.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals("0:06", text(R.id.songCurrentDurationLabel));
		assertEquals(60, bar.getProgress());
	}

	@Test
	public void playlistRowPlaysThatSongAndCancelKeepsIt() {
		// Each pass opens the list for request 100, taps a row and passes the list's result code
		// and data back with receiveResult.
		for (int row : new int[] {7, 2}) {
			click(R.id.btnPlaylist);
			ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
			assertEquals(100, request.requestCode);
			SongsListClass list = Robolectric.buildActivity(SongsListClass.class, request.intent).setup().get();
			ListView view = list.getListView();
			assertEquals(13, view.getAdapter().getCount());
			// getView builds the row as the list would, so its txtTopValue text can be checked
			// before the click.
			View rowView = view.getAdapter().getView(row, null, view);
			assertEquals(new SongLoader().getSongList().get(row).get("songTitle"),
					((TextView) rowView.findViewById(R.id.txtTopValue)).getText().toString());
			view.performItemClick(rowView, row, row);
			assertTrue(list.isFinishing());
			shadowOf(player).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			assertPlaying(row);
		}
		click(R.id.btnPlaylist);
		// A cancel with no data must leave song 2, the last choice, playing.
		shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertPlaying(2);
	}

	PopupWindow openMenu() {
		click(R.id.btnRingtone);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens a fresh menu on each call, because a tapped row closes the popup.
	 */
	void tapMenu(int row) {
		((ViewGroup) openMenu().getContentView()).getChildAt(row).performClick();
	}

	byte[] song(int index) throws IOException {
		return player.getResources().openRawResource(SONGS[index]).readAllBytes();
	}

	@Test
	public void menuShowsFiveItemsAndTapCloses() {
		PopupWindow popup = openMenu();
		assertTrue(popup.isShowing());
		ViewGroup rows = (ViewGroup) popup.getContentView();
		String[] titles = {"Save", "Ring", "Alarm", "Notification", "Privacy Policy"};
		int[] icons = {R.drawable.save, R.drawable.ringtones, R.drawable.alarm, R.drawable.noti, R.drawable.privacy};
		// Five rows in fixed order; each icon is the row's left compound drawable, index 0.
		assertEquals(5, rows.getChildCount());
		for (int i = 0; i < 5; i++) {
			TextView row = (TextView) rows.getChildAt(i);
			assertEquals(titles[i], row.getText().toString());
			assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
		}
		rows.getChildAt(0).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void saveWritesSongWithPermissionAndAsksWithout() throws IOException {
		// Without storage permission, Save asks for WRITE_EXTERNAL_STORAGE.
		tapMenu(0);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(player).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// After granting, Save writes the current song, now index 1, under its title in the Radhe
		// Krishna Songs folder and shows a toast.
		click(R.id.btnNext);
		tapMenu(0);
		File saved = new File(Environment.getExternalStorageDirectory(), "Radhe Krishna Songs/Baaje Re Muraliya Baaje.mp3");
		assertArrayEquals(song(1), Files.readAllBytes(saved.toPath()));
		assertEquals("Saved in SD Card !!", ShadowToast.getTextOfLatestToast());
	}

	/** The device's MediaStore: Robolectric's own deletes only by row id, and throws for a path. */
	static class MediaStoreHost extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() { return true; }
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids count from 1 in insert order, so the third insert gets id 3, which ties each
			// default sound to its own row.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public String getType(Uri uri) { return "audio/mpeg"; }
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void ringAlarmNotificationSetTheSystemSound() throws IOException {
		MediaStoreHost mediaStore = new MediaStoreHost();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the write-settings op at its default mode, the outcome rests on the WRITE_SETTINGS
		// permission, not yet granted, so the first tap must open this package's write-settings
		// screen and insert no row.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		tapMenu(1);
		Intent settings = shadowOf(player).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:com.syravo.radhekrishnasongs"), settings.getData());
		assertTrue(mediaStore.rows.isEmpty());

		// Once granted, rows 1 to 3 each copy song 0 to the same ringtones file, add one row
		// pointing at it, and make that row, id i+1, the default for their type.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
		String[] toasts = {"Ringtone", "Alarm", "Notification"};
		File copy = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Aarti Kunj Bihari Ki.mp3");
		for (int i = 0; i < 3; i++) {
			tapMenu(i + 1);
			assertEquals("The Song is set as " + toasts[i] + "!", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(song(0), Files.readAllBytes(copy.toPath()));
			assertEquals(copy.getAbsolutePath(), mediaStore.rows.get(i).getAsString(MediaStore.MediaColumns.DATA));
			assertEquals(i + 1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(player, types[i])));
		}
	}

	@Test
	public void privacyPolicyOpensItsAddress() {
		tapMenu(4);
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(player.getString(R.string.privacy)), view.getData());
	}

	@Test
	public void homeBringsBackFirstScreen() {
		click(R.id.home_btn);
		Intent home = shadowOf(player).getNextStartedActivity();
		assertEquals(AppFirstClass.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP must be set so the activities above the home screen, the player among them,
		// are cleared.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void leavingPausesAndBackReleases() {
		MediaPlayer mediaPlayer = mediaPlayer();
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
		controller.resume();
		// Playback is restarted by hand so the back press below acts on a playing player.
		mediaPlayer.start();
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		ShadowLooper.idleMainLooper();
		// No task remains on the main looper, so nothing, such as the progress updates, keeps
		// posting after the back press.
		assertEquals(Duration.ZERO, shadowOf(player.getMainLooper()).getNextScheduledTaskTime());
	}
}
