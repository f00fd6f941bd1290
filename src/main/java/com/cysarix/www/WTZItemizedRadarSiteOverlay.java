package com.cysarix.www;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

/**
 * The radar sites on the map view, each item titled with its site ID. A tap on one hands its ID
 * and location to the activity's onSiteOverlayTap.
 */
public class WTZItemizedRadarSiteOverlay extends WTZItemizedOverlay<OverlayItem> {
	private static final String TAG = "WTZItemizedRadarSiteOverlay";

	public WTZItemizedRadarSiteOverlay(Drawable defaultMarker, WTZActivity activity) {
		super(defaultMarker, activity);
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = items.get(index);
		activity.onSiteOverlayTap(item.getTitle(), item.getPoint());
		return true;
	}
}
