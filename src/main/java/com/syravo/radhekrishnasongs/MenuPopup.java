package com.syravo.radhekrishnasongs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup of rows, one a MenuItem with its icon and title in the order they were added. A tapped
 * row reports its index to the listener and closes the popup.
 */
public class MenuPopup extends PopupMenuBase {
	// The platform's own animations that setStyle picks from by index.
	private static final int[] ANIMATIONS = {android.R.style.Animation,
			android.R.style.Animation_Dialog, android.R.style.Animation_Toast,
			android.R.style.Animation_Translucent};

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private final LinearLayout rows;
	private OnItemSelectedListener listener;

	public MenuPopup(Context context) {
		super(context);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		setContentView(rows);
		setBackground(new ColorDrawable(Color.WHITE));
	}

	public void addItem(MenuItem item) {
		final int index = rows.getChildCount();
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.BLACK);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setCompoundDrawablePadding(16);
		row.setPadding(16, 8, 32, 8);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemSelected(index);
				}
				dismiss();
			}
		});
		rows.addView(row);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		build();
		popupWindow.showAsDropDown(anchor);
	}

	public void setStyle(int style) {
		popupWindow.setAnimationStyle(ANIMATIONS[style]);
	}
}
