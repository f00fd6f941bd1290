package com.cysarix.www;

import android.graphics.drawable.Drawable;

/**
 * The storm cells of the newest frame on the map view. A tap on one hands it to the activity's
 * onStormTrackOverlayTap.
 */
public class WTZItemizedStormCellOverlay extends WTZItemizedOverlay<WTZStormTrackOverlayItem> {
	private static final String TAG = "WTZItemizedStormCellOverlay";

	public WTZItemizedStormCellOverlay(Drawable defaultMarker, WTZActivity activity) {
		super(defaultMarker, activity);
	}

	@Override
	protected boolean onTap(int index) {
		activity.onStormTrackOverlayTap(items.get(index));
		return true;
	}
}
