package com.syravo.radhekrishnasongs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the bundled songs, one map a song holding its title under "songTitle". The order must
 * match songResIds in RingtoneSongsPlayer, which reads both with the same index.
 */
public class SongLoader {
	private static final String[] TITLES = {
			"Aarti Kunj Bihari Ki",
			"Baaje Re Muraliya Baaje",
			"Bada Natkhat Hai",
			"Choti Choti Gaiya",
			"Hare Krishna",
			"Maiya Mori Mai Nahi Makhan Khayo",
			"Maiyaa Yashoda",
			"Om Jai Shree Radhe Jai Shree Krishna",
			"Ramanand Sagars Shree Krishna",
			"Shlok Naham Vasami Vaikunthe",
			"Shlok Vasudev Sutam Devam",
			"Vasudev Sutam Devam Kans Charunmardnam",
			"Yashomati Maiya Se Bole"
	};

	public ArrayList<HashMap<String, String>> getSongList() {
		ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
		for (String title : TITLES) {
			HashMap<String, String> song = new HashMap<String, String>();
			song.put("songTitle", title);
			songs.add(song);
		}
		return songs;
	}
}
