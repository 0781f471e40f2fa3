/*
 * A plain data holder for one menu entry: an icon, an optional bitmap, a title and a selected
 * flag, each read and written through a getter and setter pair.
 */
package com.syravo.radhekrishnasongs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class MenuItem {
    private Drawable icon;
	private Bitmap bitmap;
	private String title;
	private boolean selected;
	public MenuItem() {}
    public void setTitle(String title) {
        this.title = title;
    }
	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}
	/**
	 * Sets only the icon; title, bitmap and selected keep their defaults of null, null and false.
	 */
	public MenuItem(Drawable icon) {
		this.icon = icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
