/*
 * Presents one WTZRadarData as an animation on the map by holding the frame being shown, its
 * timestamp and the matching storm track list. It starts from the newest frame and moves to
 * another on each update call. The corner points are read from the data once, at construction, and
 * turned into north-east and south-west LatLng values, while opacity is kept as an alpha value.
 * draw is empty, and the private helpers compute a small triangle around a given vertex.
 */
package com.cysarix.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class WTZRadarOverlay extends Overlay
{
	public static final int DEFAULT_STROKE_WIDTH = 6;
	public static final int ALPHA_OPAQUE = 255;
	private static final String TAG = "WTZRadarOverlay";
	
	private GeoPoint nw;
	private GeoPoint se;
	
	/**
	 * Opacity from 0 to ALPHA_OPAQUE; the initial 217 gives a transparency of 1 - 217/255, about
	 * 0.15.
	 */
	private int alpha;
	private Bitmap currentImage;
	
	private WTZTimeStamp currentTimeStamp;
	private WTZRadarData siteData;
	private boolean updating;
	private WTZStormTrackList currentStormTrackList;
	
	public WTZRadarOverlay(WTZRadarData radarData)
	{
		super();
		
		this.siteData = radarData;
		this.currentTimeStamp = siteData.getMostRecentTimeStamp();
		this.currentImage = siteData.getImage(currentTimeStamp);
		this.currentStormTrackList = siteData.getStormTrackList(currentTimeStamp);
		// Captured once, so the data's corners must be set before the overlay is built; later
		// changes on the data are not seen here.
		this.nw = radarData.getLocUpperLeft();
		this.se = radarData.getLocLowerRight();
		
		this.alpha = 217;
		
		updating = false;
	}
	
	public boolean currentImageIsMostRecent()
	{
		boolean isMostRecent = false;
		// True only when both timestamps exist and are equal.
		if (this.currentTimeStamp != null && siteData != null && siteData.getMostRecentTimeStamp() != null)
			if (this.currentTimeStamp.equals(siteData.getMostRecentTimeStamp()))
				isMostRecent = true;
		
		return isMostRecent;
	}
	
	public static int colorForStormTrack(WTZStormTrack st)
	{
		int color = Color.WHITE;
		
		// Checked in priority order, so a cell that is both tornadic and mesocyclonic gets red.
		if (st.isTornadic())
			color = Color.RED;
		else if (st.isMesocyclonic())
			color = Color.YELLOW;
		else if (st.isProbabilityOfHail())
			color = Color.argb(255, 30, 144, 225);
		else
			color = Color.WHITE;
		
		return color;
	}
	
	
	/*
	 * Steps back to the previous timestamp (wrapping around) until one with an image is found, or
	 * every frame has been tried.
	 */
	protected void update()
	{
		updating = true;
		
		currentImage = null;
		// Bounds the search to one full cycle; with three timestamps and no bitmaps the loop stops
		// after three steps, back at the starting timestamp with a null image.
		int framesLeft = siteData.getTimeStamps().size();
		while (currentImage == null && framesLeft-- > 0)
		{
			currentTimeStamp = siteData.getNextTimeStamp(currentTimeStamp);
			
			currentImage = siteData.getImage(currentTimeStamp);
		}
		
		// Null when no storm track list has the new timestamp.
		currentStormTrackList = siteData.getStormTrackList(currentTimeStamp);		
		
		if (currentTimeStamp == null || currentImage == null)
		{
			Log.d(TAG, "Received null for next timestamp/image");
		}
		
		updating = false;
	}
	
	public boolean isUpdating()
	{
		return updating;
	}
	
	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow)
	{		
		// do nothing
	}
	
	/**
	 * Counts frames that have a bitmap, not timestamps.
	 */
	public int numFramesAvailable()
	{
		return siteData.size();
	}
	
	public WTZRadarData getSiteData()
	{
		return siteData;
	}

	public Bitmap getCurrentImage()
	{
		return currentImage;
	}
	
	/**
	 * North-east corner takes its latitude from the north-west point and its longitude from the
	 * south-east point, each converted from microdegrees, e.g. 35123456 becomes about 35.123456 as
	 * a float.
	 */
	public LatLng getNELatLng()
	{
		float latFloat = ((float)nw.getLatitudeE6()) / 1000000;
		float lngFloat = ((float)se.getLongitudeE6()) / 1000000;
		LatLng latLng = new LatLng(latFloat, lngFloat);
		
		return latLng;
	}
	
	/**
	 * South-west corner combines the south-east latitude with the north-west longitude.
	 */
	public LatLng getSWLatLng()
	{
		float latFloat = ((float)se.getLatitudeE6()) / 1000000;
		float lngFloat = ((float)nw.getLongitudeE6()) / 1000000;
		LatLng latLng = new LatLng(latFloat, lngFloat);
		
		return latLng;
	}
	
	public int getAlpha()
	{
		return alpha;
	}
	
	public void setAlpha(int newAlpha)
	{
		alpha = newAlpha;
	}
	
	public float getTransparency()
	{
		// Maps an alpha of 255 to 0 and an alpha of 0 to 1.
		return 1 - ((float)alpha / ALPHA_OPAQUE);
	}
	
	public WTZTimeStamp getCurrentTimeStamp()
	{
		return currentTimeStamp;
	}
	
	public String getSiteID()
	{
		return siteData.getSite().getSiteID();
	}
	
	public String getMode()
	{
		String modeOfOperationLabel = "Precipitation";
		if (siteData.isClearAirMode())
		{
			modeOfOperationLabel = "Clear Air";
		}
		
		return modeOfOperationLabel;
	}
	
	public WTZStormTrackList getCurrentStormTrackList()
	{
		return currentStormTrackList;
	}
	
	
	
	/**
	 * Visits the two side points, then the tip, and closes back to the first side.
	 */
	private Path pathForArrowHead(Point openPoint, Point vertexOfTheArrow)
	{
		Path path = new Path();
		Point[] points = pointsForArrowHead(openPoint, vertexOfTheArrow);
		
		path.moveTo(points[0].x, points[0].y);
		path.lineTo(points[1].x, points[1].y);
		path.lineTo(points[2].x, points[2].y);
		path.close();
		
		return path;
	}

	private Point[] pointsForArrowHead(Point openPoint, Point vertexOfTheArrow)
	{
		// base length used to size the arrow head
		double arrowSize = 6;
		
		Point[] points = new Point[3];
		
		double transformedDirection[] = new double[2];
		
		double vectorLength = 1;
		// A vertical line has no slope, so the unit vector along y is used instead, pointing from
		// the vertex toward openPoint.
		if (openPoint.x - vertexOfTheArrow.x == 0)
		{
			transformedDirection[0] = 0;
			transformedDirection[1] = 1;
			
			if (openPoint.y - vertexOfTheArrow.y < 0)
				transformedDirection[1] *= -1;
		}
		else
		{
			// The direction is taken as (1, slope), whose length sqrt(1 + slope²) is divided out
			// after the rotation.
			double angularCoefficient = ((double)(openPoint.y - vertexOfTheArrow.y)) / (openPoint.x - vertexOfTheArrow.x);
			transformedDirection[0] = 1;
			transformedDirection[1] = angularCoefficient;
			vectorLength = Math.sqrt(Math.pow(transformedDirection[0], 2) + Math.pow(transformedDirection[1], 2));
		}
		// rotate the vector by 90 degrees
		double swap = transformedDirection[0];
		transformedDirection[0] = -1 * transformedDirection[1];
		transformedDirection[1] = swap;
		
		// now normalize the vector
		transformedDirection[0] /= vectorLength;
		transformedDirection[1] /= vectorLength;
		
		// now multiply it by the size of the arrow head
		transformedDirection[0] *= arrowSize;
		// Half the base width: 6 times 0.8 gives 4.8 pixels on each side of the vertex.
		transformedDirection[0] *= 0.8;
		transformedDirection[1] *= arrowSize;
		transformedDirection[1] *= 0.8;
		
		// the perpendicular vector applied on both sides of the vertex gives the two side points;
		// rotating it back by 90 degrees gives the direction of the tip
		
		Point sidePoint1, sidePoint2;
		sidePoint1 = new Point((int)(vertexOfTheArrow.x + transformedDirection[0] + 0.5), (int)(vertexOfTheArrow.y + transformedDirection[1] + 0.5));
		sidePoint2 = new Point((int)(vertexOfTheArrow.x - transformedDirection[0] + 0.5), (int)(vertexOfTheArrow.y - transformedDirection[1] + 0.5));
		
		// Chooses the rotation that turns the tip away from openPoint; in this branch the side
		// points are also swapped, which only changes the order in which the path visits them.
		if (openPoint.x - vertexOfTheArrow.x >= 0)
		{
			swap = transformedDirection[0];
			transformedDirection[0] = -1 * transformedDirection[1];
			transformedDirection[1] = swap;
			
			Point tempPoint = sidePoint1;
			sidePoint1 = sidePoint2;
			sidePoint2 = tempPoint;
		}
		else
		{
			swap = transformedDirection[0];
			transformedDirection[0] = transformedDirection[1];
			transformedDirection[1] = -1 * swap;
		}
		
		// The perpendicular already has length 4.8, so this leaves the tip 4.8 × 3 = 14.4 pixels
		// from the vertex.
		transformedDirection[0] *= arrowSize;
		transformedDirection[0] /= 2;
		
		transformedDirection[1] *= arrowSize;
		transformedDirection[1] /= 2;
		
		// Adding 0.5 before the cast rounds to nearest for non-negative coordinates. Example:
		// openPoint (0,0) and vertex (10,0) give sides (10,5) and (10,-4) and tip (24,0), pointing
		// away from openPoint.
		Point topPoint = new Point((int)(vertexOfTheArrow.x + transformedDirection[0] + 0.5), (int)(vertexOfTheArrow.y + transformedDirection[1] + 0.5));
		
		points[0] = sidePoint1;
		points[1] = sidePoint2;
		points[2] = topPoint;
		
		return points;
	}
}
