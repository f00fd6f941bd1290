/*
 * Map overlay tied to one WTZWarningsData snapshot. draw leaves the canvas unchanged. getColor and
 * getPath turn a warning into a colour by type and a closed screen-space Path from its polygon.
 * isExpired reports data that is more than 60 seconds old. callForDelayedRedraw starts a one-shot
 * timer that nudges the map center to force a redraw, then sets followUpRequested.
 */
package com.cysarix.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class WTZWarningsOverlay extends Overlay
{
	private static final String TAG = "WTZWarningsOverlay";
	
	private WTZWarningsData data;
	
	private int numDraws;
	private Timer timer;
	private TimerTask task;
	
	private boolean isUpdating;
	
	private int lastSpan;
	private GeoPoint lastCenter;
	private GeoPoint upperLeftGeoPoint;
	private GeoPoint lowerRightGeoPoint;
	
	/**
	 * Alpha on the 0-255 scale; 30 gives a faint fill.
	 */
	private static final int FILL_ALPHA = 30; 
	private static final int ALPHA_OPAQUE = 255;
	private static final float DEFAULT_STROKE_WIDTH = 4.0f;
	private static final long SECS_TILL_EXPIRED = 60;

	private boolean followUpRequested;
	private int lastReDrawZoomLevel;
	
	private Bitmap bmap;

	
	public WTZWarningsOverlay( WTZWarningsData data) {
		this.data = data; 
		isUpdating = false;
		lastSpan = 0;
		lastReDrawZoomLevel = 0;
		lastCenter = new GeoPoint(0,0);
		upperLeftGeoPoint = null;
		followUpRequested = false;
		timer = null;
		numDraws = 0;
	}

	@Override
	public void draw(Canvas canvas, MapView mv, boolean shadow) 
	{
	}
	

	
	private void callForDelayedRedraw(final MapView mv, long dTime) {
		
		
		Log.d(TAG, "Scheduling task");
		// A daemon timer does not keep the process alive. Each call makes a new Timer and
		// overwrites the field.
		timer = new Timer("drawtimer", true);
		task = new TimerTask()
		{
			@Override
  		  public void run()
  		  {
				// nudge the map center slightly to force a redraw
				GeoPoint g = mv.getMapCenter();				 
				// One unit here is one millionth of a degree of latitude: enough to trigger a
				// redraw without any visible shift.
				GeoPoint g2 = new GeoPoint(g.getLatitudeE6()+1,g.getLongitudeE6());
				MapController contr = mv.getController();
				contr.setCenter(g2);				
				// Cancelling from inside its own task lets that task finish and then stops the
				// timer thread.
				if( timer != null )
					timer.cancel();
				timer = null;
				followUpRequested = true;
	  			Log.d(TAG, "Task complete");

  		  }
		};			
		timer.schedule(task, dTime);
		
	}
	


	/**
	 * No data counts as expired. Whole seconds are truncated, so data 60.9 s old gives 60, which
	 * is not over SECS_TILL_EXPIRED, while 61 s is expired.
	 */
	public boolean isExpired() {
		boolean ret = true;
		
		if (data != null) {
			Date now = new Date();
			long nowInMs = now.getTime();
			long createdInMs = data.getCreateDate().getTime();
		
			long diffInSecs = (nowInMs - createdInMs)/1000;
			if (diffInSecs > SECS_TILL_EXPIRED) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}


	public boolean isUpdating() {
		return isUpdating;
	}


	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}


	public WTZWarningsData getData() {
		
		return data;
	}
	public void setData(WTZWarningsData data) {
		
		this.data = data;
	}
	
	/**
	 * Tornado is red, severe thunderstorm yellow and flash flood green; any other type is white.
	 */
	private int getColor(WTZWarning warning) {
		
		if (warning.getType() == WTZWarning.TORNADO ) {
			return Color.RED;
		} else if (warning.getType() == WTZWarning.SEVERE_T_S) {
			return Color.YELLOW;
		} else if (warning.getType() == WTZWarning.FLASH_FLOOD) {
			return Color.GREEN;
		} 
		return Color.WHITE;
				
	}
	
	private Path getPath( WTZWarning warning, MapView mapView) {
		Date now = new Date();
		Path toReturn = new Path();
			ArrayList<WTZGeoPoint> gPoints = warning.getPoints();
			Iterator<WTZGeoPoint> it;
			it = gPoints.iterator();

			// The first vertex starts the path and each later one adds a line. close() joins the
			// last vertex back to the first. Warnings from WTZWarningFactory have at least three
			// points.
			Point p = it.hasNext() ? mapView.getProjection().toPixels(it.next(),null) : null;
			toReturn.moveTo(p.x, p.y);
			while(it.hasNext()) {
				// Passing null makes toPixels allocate a new Point for each vertex.
				p = mapView.getProjection().toPixels(it.next(),null);
				toReturn.lineTo(p.x,p.y);
			}
			toReturn.close();
		return toReturn;
	}
	

}
