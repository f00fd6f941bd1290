package com.cysarix.www;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The user's location on the map view as a dot that blinks: each updateDrawable() switches to the
 * other of its two pictures, which is drawn centred on the location.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {
	private static final String TAG = "FixedMyLocationOverlay";

	private final Drawable[] drawables;
	private int current;

	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		drawables = new Drawable[] {
				centered(context.getResources().getDrawable(R.drawable.circle_large_blue)),
				centered(context.getResources().getDrawable(R.drawable.circle_small_blue)) };
	}

	private static Drawable centered(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h / 2, w / 2, h / 2);
		return drawable;
	}

	public void updateDrawable() {
		current = (current + 1) % drawables.length;
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		canvas.save();
		canvas.translate(p.x, p.y);
		drawables[current].draw(canvas);
		canvas.restore();
	}
}
