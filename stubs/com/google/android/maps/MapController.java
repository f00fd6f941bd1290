/*
 * Stand-in for MapController of the Google Maps v1 add-on, which no registry serves:
 * moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public boolean zoomIn() {
		return mapView.setZoomLevel(mapView.getZoomLevel() + 1);
	}
}
