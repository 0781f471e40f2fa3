package com.syravo.radhekrishnasongs;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The playlist: lists every song title. A tapped row ends the screen with result code 100 and the
 * row's index in the "songIndex" extra.
 */
public class SongsListClass extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<HashMap<String, String>> songList = new SongLoader().getSongList();
		String[] titles = new String[songList.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = songList.get(i).get("songTitle");
		}
		setListAdapter(new SongTitleAdapter(this, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("songIndex", position);
		setResult(100, data);
		finish();
	}
}
