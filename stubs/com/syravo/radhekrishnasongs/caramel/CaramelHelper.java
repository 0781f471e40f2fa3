/*
 * Stand-in for the hook of an outside (ad) service that is not part of this app and is not rebuilt
 * here. The player tells it of each track change by next or previous; it does nothing.
 */
package com.syravo.radhekrishnasongs.caramel;

public class CaramelHelper {
	public static void onTrackChanged() {
	}
}
