package com.syravo.radhekrishnasongs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: shows the app's name and opens the player. The player's home button brings it
 * back with CLEAR_TOP.
 */
public class AppFirstClass extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_first_class);
		findViewById(R.id.btnOpenPlayer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AppFirstClass.this, RingtoneSongsPlayer.class));
			}
		});
	}
}
