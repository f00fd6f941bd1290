/*
 * Map overlay item placed at the track's getGeoPoint00 position and titled with its ID, with no
 * snippet; it keeps the WTZStormTrack so a tap handler can get it back.
 */
package com.cysarix.www;

import com.google.android.maps.OverlayItem;

public class WTZStormTrackOverlayItem extends OverlayItem {
	private WTZStormTrack track;

	public WTZStormTrackOverlayItem(WTZStormTrack track) {
		super(track.getGeoPoint00(), track.getID(), null);
		this.track = track;
	}

	public WTZStormTrack getTrack() { return track;	}
	
}
