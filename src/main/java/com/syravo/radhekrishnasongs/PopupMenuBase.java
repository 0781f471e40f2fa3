/*
 * Wraps a PopupWindow so that subclasses only supply a content view and an optional background.
 * The constructor creates the window and installs a touch interceptor that closes it on outside
 * taps. setContentView stores the view and hands it to the window. build() must come after a
 * content view is set; it runs the onBuild hook and then applies the background, size and touch
 * settings.
 */
package com.syravo.radhekrishnasongs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupMenuBase {
	protected PopupWindow popupWindow;
	protected View contentView;
	protected Context context;
	protected Drawable background = null;
	protected WindowManager windowManager;

	public PopupMenuBase(Context context) {
		this.context = context;

		popupWindow = new PopupWindow(context);

		// A touch outside the popup dismisses it and is consumed; every other event returns false
		// and reaches the content as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	protected void onDismissed() {
	}
	protected void onBuild() {
	}

	/**
	 * Fails fast when no content view was given, so subclasses must call setContentView before
	 * build. onBuild runs first, so a subclass can still change background or contentView there.
	 */
	protected void build() {
		if(contentView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		onBuild();
		// The window always gets a background, an empty BitmapDrawable when none was set.
		if(background == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(background);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setContentView(contentView);
	}
	public void setContentView(final View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}
	/**
	 * Inflates with a null parent, so the layout root's own layout params are not applied; the
	 * result goes through the View overload.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(layoutResID, null));
	}
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	public void dismiss() {
		popupWindow.dismiss();
	}
}
