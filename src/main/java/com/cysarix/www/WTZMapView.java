package com.cysarix.www;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

//
// An auxilliary subclass of MapView
//

public class WTZMapView extends MapView {
	
	public static final String TAG = "WTZMapView";
	
	// A MapView with extended dispatchDraw(Canvas) functionality
	// Overriding dispatchDraw() was a bit sloppy. If it ever matters,
	// implement extended MapsOverLay to achieve same functionality more cleanly.
	private WTZActivity mapActivity;
	/**
	 * Starts at -1 so the first draw always reports a zoom change.
	 */
	private int previousZoomLevel = -1;

	private boolean isAnimatingRadar;
	private boolean hasRadarToggledOn;
	private boolean hasStormToggledOn;
	private boolean hasWWAToggledOn;

	/**
	 * mapActivity is set only when hosted in a WTZActivity. dispatchDraw calls it unconditionally,
	 * so this view requires that host.
	 */
	public WTZMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof WTZActivity){
			mapActivity = (WTZActivity)context;
		}
		isAnimatingRadar = false;
		hasRadarToggledOn = true;
		hasStormToggledOn = true;
		hasWWAToggledOn = true;
	}
	
	public WTZMapView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		if(context instanceof WTZActivity){
			mapActivity = (WTZActivity)context;
		}
		isAnimatingRadar = false;
		hasRadarToggledOn = true;
		hasStormToggledOn = true;
		hasWWAToggledOn = true;
	}
	
	public WTZMapView(Context context, String apiKey) {
		super(context, apiKey);
		if(context instanceof WTZActivity){
			mapActivity = (WTZActivity)context;
		}
		isAnimatingRadar = false;
		hasRadarToggledOn = true;
		hasStormToggledOn = true;
		hasWWAToggledOn = true;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// MapView offers no zoom callback here, so every draw compares the level to catch changes.
		if (previousZoomLevel != getZoomLevel()) {
			previousZoomLevel = getZoomLevel();
			mapActivity.onZoomLevelChange();
		}
		super.dispatchDraw(canvas);
	}

	private long touchTime = 0;

	// LONG PRESS LISTENER BEGIN

	private Timer longpressTimer = new Timer(); //timer handling

	static final int LONGPRESS_THRESHOLD = 500; //we will consider a long-press of 500ms so that we don't
												//disturb the normal 'hold to panMap' style java's mapview uses

	private OnLongpressListener longpressListener; //user's longpress listener

	private GeoPoint lastMapCenter; //map-center at an instant

	public interface OnLongpressListener {
		public void onLongpress(MapView view, GeoPoint longpressLocation);
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		//call the longpress handler...see below
		handleLongpress(event);
		handleDoubleTap(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isBeingTouched = true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// With several fingers down, one lifting does not end the touch.
			if(event.getPointerCount() == 1){
				isBeingTouched = false;
			}	

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isBeingTouched = false;
			invalidate();
		}

		return super.onTouchEvent(event);
	}
	
	public boolean isAnimatingRadar(){
		return isAnimatingRadar;
	}
	
	public void setAnimatingRadar(boolean isAnimatingRadar){
		this.isAnimatingRadar = isAnimatingRadar;
	}

	public boolean isRadarToggledOn() {
		return hasRadarToggledOn;
	}

	public void setRadarToggledOn(boolean hasRadarToggledOn) {
		this.hasRadarToggledOn = hasRadarToggledOn;
	}

	public boolean isStormToggledOn() {
		return hasStormToggledOn;
	}

	public void setStormToggledOn(boolean hasStormToggledOn) {
		this.hasStormToggledOn = hasStormToggledOn;
	}

	public boolean isWwaToggledOn() {
		return hasWWAToggledOn;
	}

	public void setWwaToggledOn(boolean hasWWAToggledOn) {
		this.hasWWAToggledOn = hasWWAToggledOn;
	}
	
	public boolean isBeingTouched() {
		return isBeingTouched;
	}

	public void setBeingTouched(boolean isBeingTouched) {
		this.isBeingTouched = isBeingTouched;
	}
	
	private boolean isBeingTouched;	 
	
	//  A stateless method: it reads the motionEvent, updates touchTime, and
	// tells the MapController if you just double tapped.
	private void handleDoubleTap(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(event.getPointerCount() == 1){	// 1 == single-finger action
				// No support for multi-finger actions w/ double taps.
				if(System.currentTimeMillis() - touchTime < 250){
					GeoPoint doubleTapLocation = getProjection().
												fromPixels((int)event.getX(), (int)event.getY());
					getController().animateTo(doubleTapLocation);
					getController().zoomIn(); 
				}
				touchTime = System.currentTimeMillis();	
			}
		}
	}
	
	/**
	 * A long press fires once 500 ms pass after a down without a map pan, lift, cancel, or second finger.
	 * A listener must be set first, because the task calls it without a null check.
	 */
	private void handleLongpress(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
        	//user has touched the screen, restart the timer
        	// The framework recycles the event once this returns, so the press point is read now.
        	final float rawX = event.getRawX();
        	final float rawY = event.getRawY();
        	longpressTimer = new Timer();
        	longpressTimer.schedule(new TimerTask() {
        	  	// This runs on the Timer's background thread, not the UI thread, and so does the
        	  	// listener.
        	  	@Override public void run() {
        	  		//timer has come to an end, so the user was able to resist the panning 
        	  		//scroll successfully, so raise the longpress!
        	  		int[] xy = new int[2];
        	  		getLocationOnScreen(xy);
        	  		// Raw coordinates are screen-relative. Subtracting the view's screen offset
        	  		// gives the view pixels that fromPixels expects.
        	  		GeoPoint gp = getProjection().fromPixels((int)(rawX 
        	  							- xy[0]), (int)(rawY - xy[1]));
        	  		longpressListener.onLongpress(WTZMapView.this, gp);
        	  	}
            }, LONGPRESS_THRESHOLD);
        	lastMapCenter = getMapCenter();
        }
        
        if(event.getAction() == MotionEvent.ACTION_MOVE){
        	//if moved out, remove the longpressTimer
        	if(!getMapCenter().equals(lastMapCenter)){
        		longpressTimer.cancel();
        	}
        	lastMapCenter = getMapCenter();
        }
        
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        	//user has lifted her finger, or the gesture was cancelled, so no need of long-press now
        	longpressTimer.cancel();
        }
        
        if(event.getPointerCount()>1){
        	//user has touched with more than one finger
        	longpressTimer.cancel();
        }
      }
	
	//LONG PRESS LISTENER END
}
