package com.cysarix.www;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extends MapActivity so the MapView overlays (site pins, user location, radar, warnings, storm
 * cells) keep working next to the GoogleMap, and takes the GoogleMap callbacks itself: getMapAsync
 * in onResume reports here, long presses open a detail screen, and marker taps choose a site or a
 * storm track.
 */
public class WTZActivity extends MapActivity
	implements GoogleMap.OnMarkerClickListener,
	GoogleMap.OnMapLongClickListener,
	OnMapReadyCallback {
	
    private static final String TAG = "WTZActivity";

    /**
     * Compared with the resultCode, not the requestCode, in onActivityResult; a child screen that
     * finishes with this result and int LAT/LON extras in scaled degrees becomes the saved map
     * center.
     */
    public static final int RESULT_CODE_RADAR_FOR_LOCATION = 1001;

    /**
     * Static, so the count is shared by every instance of the activity; it is only incremented
     * inside the log line at the start of each radar data download.
     */
    private static int numDRITExecutions = 0;

    /**
     * Used as the string default of the "animation_frames_pref_key" preference, which is stored as
     * a string and parsed; displayDataForSite reads timeStamps[i] for each frame, so the value
     * must stay at or below MAX_NUM_TIMESTAMPS.
     */
    private static final int DEFAULT_NUM_FRAMES_TO_ANIMATE = 6;
    /**
     * Default of the int preference "animation_interval_key"; AnimationTimer sleeps this long per
     * frame and three times as long on the newest frame, so 900 gives 900 ms per frame and 2700 ms
     * on the newest.
     */
    private static final int DEFAULT_ANIMATION_INTERVAL = 900;
    /**
     * Size of the array processTimeStamps fills; parsing stops after this many stamps even if the
     * response holds more, and unfilled slots stay null.
     */
    private static final int MAX_NUM_TIMESTAMPS = 20;
    private static final String DEFAULT_RADAR_OPACITY_STRING = "166";  // 166 = 0.65 * 255
    /**
     * Fixed period of the user location redraw thread; unlike the animation interval it is not
     * read from preferences.
     */
    private static final int DEFAULT_USER_LOC_ANIM_INTERVAL = 900;
    /**
     * Zoom used by onResume2 when settings.xml holds no "zoom_level"; onCreate falls back to 4
     * instead, so a first start moves the camera at zoom 4 and onResume2 then animates it to 9.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 9;

    /**
     * Serves both as the Handler message id for animation frames and as the request code for the
     * locations list; the two never meet, since onActivityResult dispatches on resultCode.
     */
    private static final int MAGIC_NUMBER = 82;

    /**
     * Must differ from UPDATEANIMATIONIDENTIFIER so handleMessage can tell the two timer threads
     * apart.
     */
    private static final int UPDATEUSERLOCANIMATIONIDENTIFIER = 83;
    private static final int UPDATEANIMATIONIDENTIFIER = MAGIC_NUMBER;

    /**
     * Null until the first onMapReady; onMapReady uses it to tell the first call from later ones,
     * and onPause uses it to skip teardown when onCreate2 has not run.
     */
    private GoogleMap gMap;

    /**
     * Each start creates a new Thread around the shared AnimationTimer; stopping interrupts it
     * after the field is set to null.
     */
    private Thread animationThread;
    private Thread userLocAnimationThread;

    /**
     * The three toggles start true in onCreate and gate addGroundOverlayForRadarOverlay,
     * drawStormTracksForRadarOverlay and drawWWAPolygons respectively.
     */
    private boolean wwaToggledOn;
    private boolean radarToggledOn;
    private boolean stormToggledOn;

    /**
     * Created on the main thread in onCreate2, so handleMessage runs on the UI thread even though
     * both timer threads send to it.
     */
    private Handler updateHandler;
    private WTZMapView mapView;
    private AnimationTimer animationTimer;
    private UserLocationAnimationTimer userLocAnimationTimer;
    private FixedMyLocationOverlay userLocationOverlay;

    /**
     * Time stamps per site, filled by processTimeStamps and read first by displayDataForSite.
     */
    private WTZTimeStampsCache timeStampsCache;
    /**
     * Radar images and storm tracks per site; displayDataForSite clears it before a fresh
     * download, and onProgressUpdate adds to it once the first frame and its corner location are
     * in.
     */
    private WTZRadarDataCache radarDataCache;
    /**
     * Assigned in addRadarSiteOverlays and again in addRadarSiteMarkers, the second list replacing
     * the first; nearestSite and displayDataForSite read it.
     */
    private WTZRadarSiteArrayList sites;

    /**
     * Set by addRadarOverlay and cleared by removeWTZRadarOverlay; while null the Handler ignores
     * every message, the time label is not updated and the animate button only shows a toast.
     */
    private WTZRadarOverlay currentRadarOverlay;
    private WTZWarningsOverlay warningsOverlay;

    private LocationManager locationManager;
    private WTZLocationListener locationListener;
    private TextView infoTextView;
    private TextView timeTextView;
    /**
     * Set first in getRadarDataForSite; every download task and processTimeStamps compares its
     * site against this value and drops results for any other site.
     */
    private String currentSiteID;
    private ProgressDialog progressDialog;
    private Dialog stormTrackDialog;
    /**
     * Newest time stamp shown when the refresh button was pressed; displayDataForSite compares the
     * displayed stamp with it to decide on the "Data is current" toast and then resets it to null.
     */
    private WTZTimeStamp timeStampAtRefreshRequest;
    private WTZItemizedStormCellOverlay currentItemizedStormCellOverlay;
    /**
     * getRadarDataForSite sets this to true; otherwise both flags change only through the public
     * setters.
     */
    private boolean requestingRadarImage;
    private boolean requestingAnimImages;


    /**
     * Loaded in addRadarSiteOverlays and shared by the site itemized overlay; onZoomLevelChange
     * rescales its bounds in place.
     */
    private Drawable drawableRadarSitePin;

    /**
     * Whole-number zoom read from settings.xml and written back rounded in saveMapSnapShot; zoomTo
     * always uses this field.
     */
    private int zoomLevel;

    /**
     * Radar image of the shown frame on the GoogleMap; removeCurrentGroundOverlay removes it and
     * sets the field to null.
     */
    private GroundOverlay currentGroundOverlay;
    /**
     * Lines of the drawn storm tracks; removeCurrentPolylines takes them off the map but leaves
     * the list, so callers either assign a new list or keep appending.
     */
    private List<Polyline> currentPolylines;
    /**
     * Warning polygons of the last drawWWAPolygons call, or null after removeCurrentWWAPolygons.
     */
    private List<Polygon> currentWWAPolygons;
    /**
     * Maps every storm track marker to its track for the tappable start marker, and to null for
     * the "NO_TAP" path and arrowhead markers; the keys drive removal and the values feed the tap
     * dialog.
     */
    private HashMap<Marker, WTZStormTrack> currentSTMarkerHash;
    /**
     * Scaled integer degrees; only onMapReady reads it, to place the first camera.
     */
    private GeoPoint mapCenter;

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() += light");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
        
        // With readAgain false the XML defaults are written only when defaults have not been
        // applied before, so user changes are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);
        
        mapView = findViewById(R.id.mapview);

        // All three layers start visible on every creation; their states are not saved in
        // preferences.
        radarToggledOn = true;
        stormToggledOn = true;
        wwaToggledOn = true;

         // "settings.xml" holds the map snapshot (center, zoom, last user position) apart from the
         // default preferences, which hold the user settings.
         SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);

        /* Construct the GeoPoint mapCenter for the center spec of onMapReady()
           google.maps.LatLng[ , ] expects decimal degrees
          and the GeoPoint class stores coordinates as scaled integer degrees
          so set & retrieve latitude & longitude to & from these settings as scaled
          integer degrees ( * 1E6), and construct the GeoPoint object accordingly
        */
        int lat = settings.getInt("center_lat_key", 39500000);  // lat to decimal degrees x 1E6 = integer degrees
        int lon = settings.getInt("center_lon_key", -98350000);  // lon to decimal degrees x 1E6 = integer degrees
        this.mapCenter = new GeoPoint(lat, lon);  // <lat> & <lon> in scaled integer degrees
        // Example: with nothing saved the first camera goes to 39.5, -98.35 at zoom 4.
        this.zoomLevel = settings.getInt("zoom_level", 4);

        mapView.getController();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onResume asks for the map at every resume: the setup runs once, later resumes redo only onResume2()
        if (this.gMap != null) {
            onResume2();
            return;
        }
        this.gMap = googleMap;
        if (gMap == null) {
            Log.d(TAG, "Why is gMap null?!");
        }

        gMap.setOnMapLongClickListener(this);

        Log.d(TAG, "mapCenter.LatE6: " + mapCenter.getLatitudeE6());
        Log.d(TAG, "mapCenter.LonE6: " + mapCenter.getLongitudeE6());

        // Example: the default 39500000 and -98350000 become 39.5 and -98.35 decimal degrees.
        double lat = mapCenter.getLatitudeE6() / 1e6;  // decimal degrees
        double lon = mapCenter.getLongitudeE6() / 1e6;  // decimal degrees
        Log.d(TAG, "lat as double: " + lat);
        Log.d(TAG, "lon as double: " + lon);
        Log.d(TAG, "this.zoomLevel: " + this.zoomLevel);
        LatLng latLng = new LatLng(lat, lon);

        // moveCamera jumps without animation, so the first view is the saved one; onResume2 then
        // animates from there with zoomTo.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, this.zoomLevel));
        Log.d(TAG, "cameraPos.zoom: " + gMap.getCameraPosition().zoom);

        // Must follow the assignment of gMap, because onCreate2 and the onResume2 it calls both
        // use the map.
        onCreate2();
    }

    /** Setup that needs the GoogleMap, run once the map is ready */
    private void onCreate2() {
        // Order matters here: addRadarSiteOverlays fills sites, locationManager and
        // userLocationOverlay are created, and both caches and the Handler exist before the final
        // onResume2, which uses all of them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Site pins go onto both maps; the GoogleMap markers carry the site ID as title, which
        // onMarkerClick hands to getRadarDataForSite.
        this.addRadarSiteOverlays(mapView);
        this.addRadarSiteMarkers();
        gMap.setOnMarkerClickListener(this);

        // The map's own blue dot is shown, but its button is hidden; findMeButtonAction toggles
        // this layer instead.
        gMap.setMyLocationEnabled(true);  // allow app to enable location; no change if already enabled
        gMap.getUiSettings().setTiltGesturesEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(false);
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
         
        Log.d(TAG, "Setting up loc svcs... START");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  // Context.LOCATION_SERVICE = "location"
        Log.d(TAG, "Setting up loc svcs... HAVE LOC MNGR: " + this.locationManager);
        locationListener = new WTZLocationListener();
        Log.d(TAG, "Setting up loc svcs... HAVE LOC LSTNR: " + this.locationListener);
        userLocationOverlay = new FixedMyLocationOverlay(this, mapView);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(userLocationOverlay);

        timeStampAtRefreshRequest = null;

        // The interval is read once here; since onCreate2 runs once per map, a changed preference
        // takes effect only with a new activity.
        animationTimer = new AnimationTimer(prefs.getInt("animation_interval_key", DEFAULT_ANIMATION_INTERVAL));
        userLocAnimationTimer = new UserLocationAnimationTimer(DEFAULT_USER_LOC_ANIM_INTERVAL);
        // One handler serves both timers: animation messages advance the radar frame and redraw
        // the image and storm tracks, user location messages redraw the location drawable.
        updateHandler = new Handler() {

            private boolean displayingDefaultUserLocationDrawable;

            @Override
            public void handleMessage(Message msg) {
                // Every message is dropped while no radar overlay is shown, including the user
                // location updates.
                if (currentRadarOverlay != null) {
                    switch (msg.what) {
                        case UPDATEANIMATIONIDENTIFIER:
                                // A message can arrive after the animate button stopped animation,
                                // so the flag is checked again on the UI thread.
                                if (mapView.isAnimatingRadar()) {
                                    currentRadarOverlay.update();
                                    updateTimeTextView();
                                    Log.d(TAG, "handleMessage(): Calling invalidate()");
                                    mapView.invalidate();
                                    // Remove before add keeps a single ground overlay; new
                                    // polyline list and marker map are assigned because the remove
                                    // helpers leave the old ones filled or cleared but still in
                                    // use.
                                    removeCurrentGroundOverlay();
                                    addGroundOverlayForRadarOverlay(currentRadarOverlay);
                                    removeCurrentPolylines();
                                    currentPolylines = new ArrayList<>();
                                    removeCurrentStormTrackMarkers();
                                    currentSTMarkerHash = new HashMap<>();
                                    drawStormTracksForRadarOverlay(currentRadarOverlay);
                                }
                            break;
                        case UPDATEUSERLOCANIMATIONIDENTIFIER:
                            if (userLocationOverlay.isMyLocationEnabled()) {
                                userLocationOverlay.updateDrawable();
                                mapView.invalidate();
                            }
                            break;
                        default:
                            Log.wtf(TAG, "Handler received unknown message");
                            break;
                    }
                    super.handleMessage(msg);
                }
            }
        };

        // Long press on the MapView, handled like onMapLongClick: warnings containing the point
        // open the warnings detail screen, otherwise the forecast screen opens.
        mapView.setOnLongpressListener(new WTZMapView.OnLongpressListener() {
            @Override
            public void onLongpress(final MapView view, final GeoPoint location) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Long press detected at " + location);
                        
                        ArrayList<WTZWarning> localWarnings = new ArrayList<>();
                        
                        // Every link of the chain may be null or empty before the warnings
                        // download has finished; then no warning is matched and the forecast
                        // screen opens.
                        if (warningsOverlay != null && warningsOverlay.getData() != null && warningsOverlay.getData().getWarnings() != null
                        	&& warningsOverlay.getData().getWarnings().size() >= 1) {
                        	ArrayList<WTZWarning> warnings = warningsOverlay.getData().getWarnings();
                        	for (WTZWarning warning : warnings) {
                        		if (warning.contains(location)) {
                        			localWarnings.add(warning);
                        		}
                        	}
                        }
                        
                        Intent intent;
                        if (localWarnings.size() > 0) {
                        	intent = new Intent(WTZActivity.this, WTZWarningsDetailActivity.class);
                        	// Extras are NUM_WARNINGS plus one ID per match, numbered from 0; two
                        	// matches give ID0 and ID1.
                        	intent.putExtra("NUM_WARNINGS", localWarnings.size());
                        	for (int i = 0; i < localWarnings.size(); i++) {
                        		intent.putExtra("ID" + i, localWarnings.get(i).getId());
                        	}
                        } else {
                        	intent = new Intent(WTZActivity.this, WTZForecastActivity.class);
                        }
                        // LAT and LON go out as doubles in decimal degrees, e.g. 39500000 becomes
                        // 39.5.
                        intent.putExtra("LAT", location.getLatitudeE6() / 1e6);  // decimal degrees
                        intent.putExtra("LON", location.getLongitudeE6() / 1e6);  // decimal degrees
                        startActivity(intent);
                    }
                });
            }
        });
        
        // Created before onResume2 because displayDataForSite reads both caches straight away.
        timeStampsCache = new WTZTimeStampsCache();
        radarDataCache = new WTZRadarDataCache();

        infoTextView = findViewById(R.id.textViewIDInfo);
        timeTextView = findViewById(R.id.textViewIDTimeStamp);
        // Shown only until onResume2 reaches getRadarDataForSite, which overwrites it with the
        // chosen site ID.
        infoTextView.setText("Select a radar site");
        onResume2();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        // A dialog left showing from an earlier run is dismissed before the activity becomes
        // visible.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
            Log.d(TAG, "PD:: Dismissing progressDialog: " + 320);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        // The rest of the resume work happens in onResume2(), once the map is ready
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Called at every resume; onMapReady runs the full setup only the first time and onResume2
        // afterwards.
        mapFragment.getMapAsync(this);
        // Both dialogs are closed on resume; onPause closes them as well.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (stormTrackDialog != null) {
            stormTrackDialog.dismiss();
        }
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    private void onResume2() {
        Log.d(TAG, "onResume2()");
        // Retrieve settings...
        SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Any value other than "STANDARD", including the "SATELLITE" default, gives the hybrid map
        // type.
        String mapType = prefs.getString("map_type_pref_key", "SATELLITE");
        if (mapType.equals("STANDARD")) {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        
        if (currentRadarOverlay != null) {
        	// Reapplies the opacity preference to the existing overlay so a change made in the
        	// preferences screen shows at once; a non-numeric stored value would throw from
        	// parseInt.
        	int opacity = Integer.parseInt(prefs.getString("radar_opacity_pref_key", DEFAULT_RADAR_OPACITY_STRING));
            currentRadarOverlay.setAlpha(opacity);
        }

        boolean enabled = true;
        Log.d(TAG,"Attempting request for location updates.");
        // Asks the GPS provider for updates at most every 10 s or 10 m; only
        // IllegalArgumentException, thrown for an unknown provider, falls back to the network
        // provider, while any other exception is logged and no provider is asked.
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
        } catch (IllegalArgumentException e){
            enabled = false;
        } catch (Exception e) {
            Log.d(TAG, "GPS_PROVIDER not available. Exception thrown: " + e.getMessage());
        }
        if (!enabled) {
            // try the network provider
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
            } catch (IllegalArgumentException e){
                // provider not available, ignore
            } catch (Exception e) {
                Log.d(TAG, "NETWORK_PROVIDER not available. Exception thrown: " + e.getMessage());
            }
        }
        Log.d(TAG, "Setting up loc svcs... HAVE REQUESTED UPDATES");

        // A new user location thread is started on every resume; onPause interrupts the one from
        // the previous resume.
        userLocationOverlay.enableMyLocation();
        userLocAnimationThread = new Thread(userLocAnimationTimer);
        userLocAnimationThread.start();

        // The overlay's fix comes first; the last known location is asked from GPS when fine
        // permission is granted, else from the network when coarse permission is granted.
        GeoPoint myLocation = userLocationOverlay.getMyLocation();
        Location location = null;
        if (this.hasPermission("android.permission.ACCESS_FINE_LOCATION"))
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        else if (this.hasPermission("android.permission.ACCESS_COARSE_LOCATION"))
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // These defaults double as a marker for no saved position: the check below compares
        // against exactly these numbers, so a saved center of exactly 39.5, -98.35 is also treated
        // as unsaved.
        int lat = settings.getInt("center_lat_key", 39500000);  // lat #0 in decimal degrees x 1E6 = integer degrees
        int lon = settings.getInt("center_lon_key", -98350000);  // lon #0 in decimal degrees x 1E6 = integer degrees
        this.zoomLevel = settings.getInt("zoom_level", DEFAULT_ZOOM_LEVEL);

        // Package up the resulting position in a GeoPoint Object
        GeoPoint gpoint = null;

        if (lat == 39500000 && lon == -98350000) {
            Log.d(TAG, "1");
            // No previous position found, center on user location if possible, if not the approximate center of coterminous USA
            if (myLocation != null) {
                Log.d(TAG, ".1");
                lat = myLocation.getLatitudeE6();
                lon = myLocation.getLongitudeE6();
                // The user position is recorded in settings.xml under its own keys; the center
                // keys are left alone and are written by saveMapSnapShot on pause.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("last_known_user_lat", lat);
                editor.putInt("last_known_user_lon", lon);
                editor.commit();
                gpoint = myLocation;
            } else if (location != null) {
                Log.d(TAG, ".2");
                // Example: a latitude of 35.2 becomes 35200000, with the cast truncating toward
                // zero.
                lat = (int)(location.getLatitude() * 1E6);
                lon = (int)(location.getLongitude() * 1E6);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("last_known_user_lat", lat);
                editor.putInt("last_known_user_lon", lon);
                editor.commit();
                gpoint = new GeoPoint(lat, lon);
            } else {
                Log.d(TAG, ".3");
                gpoint = new GeoPoint(lat, lon);
            }
        } else {
            Log.d(TAG, "2");
            // Use the accessed previous position
            gpoint = new GeoPoint(lat, lon);
        }
        // The displayed site is always the one nearest the chosen point, even when the point came
        // from the saved center.
        this.getRadarDataForSite(this.nearestSite(gpoint));

        this.zoomTo(this.latlngForGeoPoint(gpoint), this.zoomLevel);
        // Adds an empty warnings overlay only when none exists; the download is started later by
        // updateWarnings.
        this.addWarningsOverlay();
        if (mapView.isAnimatingRadar()) {
            // onPause stopped the animation; it goes on where it was
            animationThread = new Thread(animationTimer);
            animationThread.start();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        // onPause can come before the map callback; without gMap there is no overlay, listener or
        // thread to stop and no camera to save.
        if (gMap == null) {
            // Paused before the map was ready: onCreate2() has set up nothing to stop or save yet
            super.onPause();
            return;
        }
        userLocationOverlay.disableMyLocation();
        // Stops location updates so the listener is not called while paused; onResume2 asks for
        // them again.
        locationManager.removeUpdates(locationListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (stormTrackDialog != null) {
            stormTrackDialog.dismiss();
        }

        // Saved before the threads stop so the next onCreate and onResume2 restore this center and
        // zoom.
        saveMapSnapShot();
        
        // The field is cleared before the interrupt so no later code works with the dying thread.
        Thread moribund = userLocAnimationThread;
        userLocAnimationThread = null;
        if (moribund != null) {
        	moribund.interrupt();
        }
        // stopAnimation interrupts the thread but leaves the MapView animating flag set, which
        // onResume2 uses to restart animation.
        if (animationThread != null) {
            stopAnimation();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart()");
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() \"Good bye.\"");
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Dispatches on resultCode, so any child screen returning RESULT_CODE_RADAR_FOR_LOCATION
    	// counts, whatever requestCode it was started with.
    	switch (resultCode) {
    		case RESULT_CODE_RADAR_FOR_LOCATION:
    			Bundle extras = data.getExtras();
    			if (extras != null) {
    				// Read as ints in scaled degrees; a missing key gives 0, so extras without LAT
    				// and LON store 0, 0, which is not the unsaved marker and centers the map
    				// there.
    				int lat = extras.getInt("LAT");
    				int lon = extras.getInt("LON");
    				
    				// Drops LAT and LON from the intent that started this activity.
    				this.getIntent().removeExtra("LAT");
    				this.getIntent().removeExtra("LON");
    				
    		        SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);
    		        SharedPreferences.Editor settingsEditor = settings.edit();
    		        // onActivityResult runs before onResume, so the next onResume2 reads this
    		        // center and loads the site nearest to it.
    		        settingsEditor.putInt("center_lat_key", lat);
    		        settingsEditor.putInt("center_lon_key", lon);
    		        settingsEditor.commit();
    		        Log.d(TAG, "Received LAT/LON extras from Intent: " + lat + ", " + lon);
    			}
    			break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity needs this answer; no route is drawn on this map.
        return false;
    }

    public void onZoomLevelChange() {
        // The zoom is truncated here, e.g. 9.8 gives 9.
        zoomLevel = (int) (gMap.getCameraPosition().zoom);
        Log.d(TAG, "onZoomLevelChange() zoom level = " + zoomLevel);
        double scale=1;
        // Scale comes from the MapView zoom: 1 to 4 give 1/8, 5 gives 1/4, 6 gives 1/2, 7 gives
        // 3/4, 8 to 20 full size; any other level logs and keeps 1.
        switch (mapView.getZoomLevel()) {
        case 1:
        case 2:
        case 3:
        case 4:
            scale = 0.125;
            break;
        case 5:
            scale = 0.25;
            break;
        case 6:
            scale = 0.5;
            break;
        case 7:
            scale = 0.75;
            break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
            scale = 1;
            break;
        default:
            Log.wtf(TAG, "Unexpected zoom level");
            break;
        }
        int w = drawableRadarSitePin.getIntrinsicWidth();
        int h = drawableRadarSitePin.getIntrinsicHeight();
        // Bounds are centered on the pin position; example: a 40 x 60 pin at scale 0.25 gets
        // bounds -5, -7, 5, 7, since 7.5 truncates to 7.
        drawableRadarSitePin.setBounds((int) (w * -0.5 * scale), (int) (h * -0.5 * scale),
                (int) (w *  0.5 * scale), (int) (h *  0.5 * scale));
    }

    public WTZMapView getMapView() {
        return mapView;
    }

    public String getCurrentSiteID() {
        return currentSiteID;
    }

    public void setCurrentSiteID(String currentSiteID) {
        this.currentSiteID = currentSiteID;
    }

    public boolean isRequestingRadarImage() {
        return requestingRadarImage;
    }

    public void setRequestingRadarImage(boolean requestedRadarImage) {
        this.requestingRadarImage = requestedRadarImage;
    }

    public boolean isRequestingAnimImages() {
        return requestingAnimImages;
    }

    public void setRequestingAnimImages(boolean requestedAnimImages) {
        this.requestingAnimImages = requestedAnimImages;
    }

    /**
     * Only logs callbacks; the fix built in onLocationChanged goes to the log and nowhere else,
     * while positions are read from userLocationOverlay and gMap.
     */
    private class WTZLocationListener implements LocationListener {
        public static final String TAG = "WTZLocationListener";

        public void onLocationChanged(Location argLocation) {
            Log.d(TAG, "onLocationChanged()");
            GeoPoint geoPoint = new GeoPoint((int) (argLocation.getLatitude() * 1E6), (int) (argLocation.getLongitude() * 1E6));
            Log.d(TAG, geoPoint + "");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled()");
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled()");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged()");
        }
    }

    protected void onSiteOverlayTap(String siteID, GeoPoint siteLocation) {
        // Invoked on tap of a radar site icon; nothing to do here
    }

    private void getRadarDataForSite(String site) {
    	// The site ID is set first so any download still running for the previous site stops at
    	// its next check.
    	setCurrentSiteID(site);
        // With appendToDefault false the info label shows just the site ID, and the time label is
        // blanked until a frame is drawn.
        updateInfoTextViewForCurrentSite(site, false);
        updateTimeTextView("");
        
        this.setRequestingRadarImage(true);
        // Radar and storm cell overlays go now; the ground overlay, lines and markers are removed
        // by displayDataForSite once cached data is ready to draw.
        this.removeWTZRadarOverlay();
        this.removeItemizedStormCellOverlay();
        this.displayDataForSite(site);
    }

    private void displayDataForSite(String site) {
        // Callbacks from downloads land here too, so nothing happens when the user has picked
        // another site meanwhile.
        if (TextUtils.equals(site, this.currentSiteID)) {
            WTZTimeStamp[] timeStamps = timeStampsCache.get(site);
            // Missing stamps start WTZDownloadTimeStampsTask; its onPostExecute passes the text to
            // processTimeStamps, which fills the cache and calls this method again.
            if (timeStamps == null) {
                // Have no time stamps to work with, need to download them, which
                // will cause us to download data for the found time stamps
                Log.d(TAG, "displayDataForSite(" + site + ") Cache does not have current time stamps. Creating download task.");
                WTZDownloadTimeStampsTask tsTask = new WTZDownloadTimeStampsTask();
                tsTask.execute(site);
            } else {
                // We have found time stamps to work with, so...
                Log.d(TAG, "displayDataForSite(" + site + ") retrieved time stamps from cache.");
                
                WTZRadarData data = radarDataCache.get(site);
                if (data == null) {
                    // Have no radar data to work with, need to download
                    Log.d(TAG, "displayDataForSite(" + site + ") Cache does not have current data. Creating download tasks.");
                    // The whole cache is emptied, not just this site, so it holds only the site
                    // being downloaded.
                    radarDataCache.clear();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                    final String animFramesPrefKey = "animation_frames_pref_key";
                    String animFramesPrefStr = "" + DEFAULT_NUM_FRAMES_TO_ANIMATE;

                    // The frame count preference is a string and is parsed; one null image slot is
                    // queued for each of the newest stamps, counting from index 0.
                    int numImages = Integer.parseInt(prefs.getString(animFramesPrefKey, animFramesPrefStr));
                    data = new WTZRadarData(this.sites.getSiteByID(site));
                    // Add images for all of the time stamps we've got
                    Log.d(TAG, "Ready to add " + numImages + " null images/tracks");
                    for (int i = 0; i < numImages; i++) {
                    	Log.d(TAG, "Adding images: " + (i + 1));
                        // Add a null image to be downloaded
                        data.addImage(null, timeStamps[i]);
                    }
                    // The dialog stays until onProgressUpdate reports progress for this site.
                    showProgressDialog("Retrieving radar data...");
                    WTZDownloadRadarDataTask driTask = new WTZDownloadRadarDataTask();
                    driTask.execute(data);
                } else {
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                	final String animFramesPrefKey = "animation_frames_pref_key";
                	String animFramesPrefStr = "" + DEFAULT_NUM_FRAMES_TO_ANIMATE;

                	int numFramesToAnimate = Integer.parseInt(prefs.getString(animFramesPrefKey, animFramesPrefStr));

                    // We have radar data, but is it current?
                    WTZTimeStamp newestImageTS = data.getMostRecentTimeStamp();
                    // Index 0 is taken as the newest stamp; only when it is newer than the newest
                    // image is anything downloaded.
                    if (timeStamps[0].isMoreRecentThan(newestImageTS)) {
                        // The most recent time stamp is more recent than
                        // that of the image we already have, so download time!

                        // Need to determine how many more images we need
                        // to download

                        int numImagesToAdd = 1;
                        // Counts every non-null stamp newer than the newest image; example: if
                        // stamps 0 and 1 are newer, the count starts at 1 for stamp 0 and the loop
                        // adds 1 for stamp 1, giving 2 new slots.
                        for (int i = 1; i < timeStamps.length; i++) {
                            if ((timeStamps[i] != null) && (timeStamps[i].isMoreRecentThan(newestImageTS))) {
                                numImagesToAdd++;
                            }
                        }
                        Log.d(TAG, "Adding " + numImagesToAdd + " null image(s) to be downloaded");
                        // Add images for all of the time stamps we need
                        for (int i = 0; i < numImagesToAdd; i++) {
                            // Add a null image to be downloaded
                            data.addImage(null, timeStamps[i]);
                        }
                        // After the new slots are added the data is cut back to the frame count
                        // preference.
                        data.trim(numFramesToAnimate);
                        WTZDownloadRadarDataTask driTask = new WTZDownloadRadarDataTask();
                        driTask.execute(data);
                        showProgressDialog("Retrieving radar data...");
                    } else {
                        // While animating with fewer frames than wanted, another download pass
                        // fetches the missing images, while the cached ones are drawn now.
                        if (mapView.isAnimatingRadar() && data.size() < numFramesToAnimate) {
                        	WTZDownloadRadarDataTask driTask = new WTZDownloadRadarDataTask();
                            driTask.execute(data);
                            showProgressDialog("Retrieving radar data...");
                        }
                        
                        Log.d(TAG, "displayDataForSite(" + site + ") retrieved images from cache.");

                        // Old overlay, ground image, lines and markers are removed before the new
                        // overlay is built from the cached data, keeping one of each on the map.
                        removeWTZRadarOverlay();
                        // Starts a warnings download only when there is no overlay or it has
                        // expired.
                        updateWarnings();
                        removeCurrentGroundOverlay();
                        removeCurrentPolylines();
                        removeCurrentStormTrackMarkers();
                        WTZRadarOverlay radarOverlay = new WTZRadarOverlay(data);
                        addGroundOverlayForRadarOverlay(radarOverlay);
                        drawStormTracksForRadarOverlay(radarOverlay);
                        // The radar overlay is added after drawing because addRadarOverlay sets
                        // currentRadarOverlay, which the Handler and updateTimeTextView need.
                        addRadarOverlay(radarOverlay);
                        
                        // Refresh toast
                        if (timeStampAtRefreshRequest != null) {
                            // The toast appears only when the displayed stamp is not newer than
                            // the one saved at refresh; newer data shows without a toast.
                            if (radarOverlay.getCurrentTimeStamp().isMoreRecentThan(timeStampAtRefreshRequest)) {
                            } else { // Data is current
                                Toast toast = Toast.makeText(this, "Data is current", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        timeStampAtRefreshRequest = null;
                        
                        // While animating, storm tracks are drawn per frame by the Handler, so the
                        // static storm cell overlay is added only when animation is off.
                        if (mapView.isAnimatingRadar() == false) {
                            addItemizedStormCellOverlay(mapView);
                        }
                        updateTimeTextView();
                        updateLegend(data.isClearAirMode());
                        Log.d(TAG, "displayDataForSite(): Calling invalidate()");
                        mapView.invalidate();
                    }
                }
            }
        }
    }
    
    private void updateInfoTextViewForCurrentSite(String text, boolean appendToDefault) {
    	// With true the label reads the current site ID, " | ", then the text; with false it shows
    	// the text alone.
    	if (appendToDefault == true) {
        	infoTextView.setText(currentSiteID + " | " + text);
    	} else {
            infoTextView.setText(text);
    	}
    }

    private void updateTimeTextView() {
        if (currentRadarOverlay != null) {
            int count = 0;
            // Spins until the overlay is no longer updating and counts the spins for the log.
            while (currentRadarOverlay.isUpdating()) {
                count++;
            }
            if (count > 0) {
                Log.d(TAG, "Counted to " + count + " while overlay updated");
            }
            
            WTZTimeStamp timeStamp = currentRadarOverlay.getCurrentTimeStamp();
            GregorianCalendar cal = timeStamp.asGregorianCalendar();
            
            Date time = cal.getTime();
            // Formats with the device time format, so 12 or 24 hour display follows the user
            // setting.
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(
                    getApplicationContext());
            String timeString = dateFormat.format(time);
            
            timeTextView.setText(timeString);
        }
    }

    private void updateTimeTextView(String timeText) {
        timeTextView.setText(timeText);
    }

    private void updateLegend(boolean isClearAirMode) {
            // The dBZ legend is set whatever the clear-air flag says.
            View view = findViewById(R.id.color_scale);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.legend_dbz));
    }
    
    private void addRadarSiteOverlays(MapView mapView) {
        List<Overlay> mapOverlays = mapView.getOverlays();
        drawableRadarSitePin = getResources().getDrawable(R.drawable.pin);
        // One itemized overlay holds an item per radar site, each titled with its site ID and
        // placed at its GeoPoint.
        WTZItemizedRadarSiteOverlay itemizedOverlay = new WTZItemizedRadarSiteOverlay(drawableRadarSitePin, this);
        sites = new WTZRadarSiteArrayList(this);
        for (WTZRadarSite site : sites) {
            OverlayItem overlayitem = new OverlayItem(site.getGeoPoint(), site.getSiteID(), null);
            itemizedOverlay.addOverlay(overlayitem);
        }
        mapOverlays.add(itemizedOverlay);
    }

    private void addRadarSiteMarkers() {
        // Builds a fresh site list and adds one pin marker per site titled with its site ID; any
        // titled marker outside the storm track titles is taken as a site by onMarkerClick.
        sites = new WTZRadarSiteArrayList(this);
        for (WTZRadarSite site : sites) {
            gMap.addMarker(new MarkerOptions()
                    .title(site.getSiteID())
                    .position(site.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        }
    }
    
    private void addItemizedStormCellOverlay(MapView mapView) {
        Log.d(TAG, "addItemizedStormCellOverlay()");
        List<Overlay> mapOverlays = mapView.getOverlays();
        WTZRadarData radarData = null;
        WTZStormTrackList stormTrackList = null;
        if (currentRadarOverlay != null) {
            radarData = currentRadarOverlay.getSiteData();
        }
        if (radarData != null) {
            // Storm cells always come from the newest time stamp, not from the frame shown.
            stormTrackList = radarData.getStormTrackList(radarData.getMostRecentTimeStamp());
        }
    	if (stormTrackList != null) {
    		Log.d(TAG, "Have current stormTrackList");
    		Drawable drawable = getResources().getDrawable(R.drawable.storm_track_base_white);
	        WTZItemizedStormCellOverlay itemizedOverlay = new WTZItemizedStormCellOverlay(drawable, this);
	        Iterator<WTZStormTrack> stormTrackListItr = stormTrackList.iterator();
	        while (stormTrackListItr.hasNext()) {
	        	WTZStormTrack track = stormTrackListItr.next();
	        	WTZStormTrackOverlayItem item = new WTZStormTrackOverlayItem(track);
	        	// Tornadic and mesocyclonic tracks both get the yellow base, hail tracks blue and
	        	// all others white.
	        	if (track.isTornadic()) {
	        		drawable = getResources().getDrawable(R.drawable.storm_track_base_yellow);
	        	} else if (track.isMesocyclonic()) {
	        		drawable = getResources().getDrawable(R.drawable.storm_track_base_yellow);
	        	} else if (track.isProbabilityOfHail()) {
	        		drawable = getResources().getDrawable(R.drawable.storm_track_base_blue);
	        	} else {
	        		drawable = getResources().getDrawable(R.drawable.storm_track_base_white);
	        	}
	        	int w = drawable.getIntrinsicWidth();
	        	int h = drawable.getIntrinsicHeight();
	        	new Rect(-w/2, -h/2, w/2, h/2);
	        	item.setMarker(drawable);
	        	itemizedOverlay.addOverlay(item);
	        }
	        // The overlay is kept and added only when it holds at least one track; with no track
	        // list the field is reset to null.
	        if (itemizedOverlay.size() > 0) {
	        	currentItemizedStormCellOverlay = itemizedOverlay;
	        	mapOverlays.add(currentItemizedStormCellOverlay);
	        }
    	} else {
    		currentItemizedStormCellOverlay = null;
    	}
    }

    private void addRadarOverlay(WTZRadarOverlay r) {
        List<Overlay> mapOverlays = mapView.getOverlays();
        currentRadarOverlay = r;
        
        // Apply overlay settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Opacity is read from the string preference and parsed each time an overlay is added.
        int opacity = Integer.parseInt(prefs.getString("radar_opacity_pref_key", DEFAULT_RADAR_OPACITY_STRING));
    	currentRadarOverlay.setAlpha(opacity);

        updateInfoTextViewForCurrentSite(currentRadarOverlay.getMode() + " mode", true);
        // MapView draws overlays in list order, so inserting at the warnings index puts the radar
        // under the warnings; when warnings are missing (-1) or first (0), the radar is appended
        // on top.
        int warningsOverlayIndex = mapOverlays.indexOf(warningsOverlay);
        if (warningsOverlayIndex > 0) {
        	mapOverlays.add(warningsOverlayIndex, currentRadarOverlay);
        } else {
        	mapOverlays.add(currentRadarOverlay);
        }
    }
    
    private void addWarningsOverlay() {
        if (warningsOverlay == null) {
	    	// Starts with null data; WTZDownloadWarningsTask fills it later.
	    	warningsOverlay = new WTZWarningsOverlay(null);
	    	List<Overlay> overlays = mapView.getOverlays();
	    	overlays.add(warningsOverlay);
	        Log.d(TAG, "addWarningsOverlay(): Calling invalidate()");
            mapView.invalidate();
        }
    }

    private void removeWTZRadarOverlay() {
        List<Overlay> mapOverlays = mapView.getOverlays();
        // The field is reset so the Handler and updateTimeTextView stop using the removed overlay.
        mapOverlays.remove(currentRadarOverlay);
        currentRadarOverlay = null;
    }
    
    private void removeWarningsOverlay() {
    	if (warningsOverlay != null) {
    		List<Overlay> mapOverlays = mapView.getOverlays();
            mapOverlays.remove(warningsOverlay);
            warningsOverlay = null;
    	}
    }
    
    private void removeItemizedStormCellOverlay() {
        List<Overlay> mapOverlays = mapView.getOverlays();
        mapOverlays.remove(currentItemizedStormCellOverlay);
        currentItemizedStormCellOverlay = null;
    }

    /**
     * Takes the lines off the map but keeps the list; callers assign a new one or append to it.
     */
    private void removeCurrentPolylines() {
        if (currentPolylines != null) {
            for (Polyline p : currentPolylines) 
                p.remove();
        }
    }
    
    private void removeCurrentWWAPolygons() {
    	if (currentWWAPolygons != null) {
    		for (Polygon p : currentWWAPolygons)
    			p.remove();
    		// The list is set to null, so drawWWAPolygons always starts with a new list.
    		currentWWAPolygons = null;
    	}
    }

    private void removeCurrentStormTrackMarkers() {
        if (currentSTMarkerHash != null) {
            Set<Marker> markers = currentSTMarkerHash.keySet();
            for (Marker m : markers) {
                Log.d(TAG, "REMOVING");
                m.remove();
            }
            // The map is cleared, not replaced, so drawStormTracksForRadarOverlay can keep filling
            // the same instance.
            currentSTMarkerHash.clear();
        }
    }
    
    private void removeCurrentGroundOverlay() {
    	if (currentGroundOverlay != null) {
    		currentGroundOverlay.remove();
    		currentGroundOverlay = null;
    	}
    }

    private void processTimeStamps(String timeStampsString, String site) {
        Log.d(TAG, "processTimeStamps(...)");
        // A result for a site no longer selected is dropped without touching the cache.
        if (site.equals(currentSiteID)) {
            WTZTimeStamp[] results = new WTZTimeStamp[MAX_NUM_TIMESTAMPS];
            int counter = 0;

            // Fewer than 13 characters means no stamp, which covers the empty string returned
            // after a failed read.
            if (timeStampsString != null && timeStampsString.length() >= 13) {
                // Time stamps are 13 characters each, followed by a separator
                while (timeStampsString.length() > 12 && counter < MAX_NUM_TIMESTAMPS) {
                    // Each stamp is 13 characters plus one separator; example: two stamps in 28
                    // characters give substring 0 to 13, then substring(14) leaves 14, the second
                    // stamp, then an empty string that ends the loop.
                    String timeStampString = timeStampsString.substring(0, 13);
                    results[counter++] = new WTZTimeStamp(timeStampString);
                    // A separator must follow each stamp or substring(14) would run past the end;
                    // retrieveTextViaConnection appends a newline after every line, which provides
                    // it.
                    timeStampsString = timeStampsString.substring(14); // Advance
                }
                timeStampsCache.add(results, site);
                Log.d(TAG, "Added to cache:\n" + results);
                // Calling back into displayDataForSite now that the cache holds stamps moves on to
                // the radar data download.
                this.displayDataForSite(site);
            } else {
            	int length;
            	String toastString;
                // No network gives the long toast and a plain label; a working network means the
                // site has no data, so the label keeps the site ID prefix.
                if (!this.isAnInternetConnection()) {
                	length = Toast.LENGTH_LONG;
                	toastString = "Network unavailable. Please verify that you have a good wifi or mobile connection, and try again";
                	updateInfoTextViewForCurrentSite("Network unavailable", false);
                } else {
                	length = Toast.LENGTH_SHORT;
                	toastString = "No data available - select an alternate radar site";
                	updateInfoTextViewForCurrentSite(toastString, true);
                }
            	Toast toast = Toast.makeText(this, toastString, length);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
            }
        }
    }

    private String retrieveTextViaConnection(HttpURLConnection c) {
        // Null in gives null out, which processTimeStamps treats like no data.
        if (c == null) {
            return null;
        }

        String str = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Every line gets a trailing newline, which processTimeStamps relies on as the
                // stamp separator.
                str += line + "\n";
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            c.disconnect();
        }
        return str;
    }

    private void showProgressDialog(String message) {
        // Does nothing while the activity is finishing or a dialog is already showing, so repeated
        // download starts never stack dialogs.
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Exceptions from dismiss are printed and swallowed so a dismiss after the window is
            // gone does not end the app.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showStormTrackDialog(WTZStormTrack t) {
        if (!isFinishing()) {
            // Kept in a field so onPause and onResume can dismiss it.
            stormTrackDialog = new Dialog(this);
            stormTrackDialog.setContentView(R.layout.storm_track_dialog);
            stormTrackDialog.setCancelable(true);
            stormTrackDialog.setTitle("Storm Cell: " + t.getID());
            Button button = stormTrackDialog.findViewById(R.id.stormTrackInfoOKButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stormTrackDialog.dismiss();
                }
            });
            TextView cellSpeedText = stormTrackDialog.findViewById(R.id.cellSpeedValueTextView);
            // Adds 0.5 before truncating to round half up: 12.5 mph shows 13 and 12.4 mph shows
            // 12.
            int roundedSpeed = (int) (t.getMPH() + 0.5);
            cellSpeedText.setText(roundedSpeed + " mph");
            TextView tvsText = stormTrackDialog.findViewById(R.id.tvsValueTextView);
            tvsText.setText(t.getTVS() + "");
            TextView mesoText = stormTrackDialog.findViewById(R.id.mesoValueTextView);
            mesoText.setText(t.getMeso() + "");
            TextView hailProbText = stormTrackDialog.findViewById(R.id.hailProbValueTextView);
            hailProbText.setText(t.getHailProbability() + " %");
            TextView severeHailText = stormTrackDialog.findViewById(R.id.severeHailValueTextView);
            severeHailText.setText(t.getSevereHailProbability() + " %");
            TextView maxHailSizeText = stormTrackDialog.findViewById(R.id.maxHailSizeValueTextView);
            maxHailSizeText.setText(t.getMaxHailSizeInInches() + " inches");
            TextView vilText = stormTrackDialog.findViewById(R.id.vilValueTextView);
            vilText.setText(t.getVIL() + " kg/m^2");
            TextView reflectivityText = stormTrackDialog.findViewById(R.id.reflectivityValueTextView);
            reflectivityText.setText(t.getReflectivityInDBZ() + " dBZ");
            TextView maxHeightText = stormTrackDialog.findViewById(R.id.maxHeightValueTextView);
            maxHeightText.setText(t.getMaxHeightInFeet() + " feet");
            TextView echoTopsText = stormTrackDialog.findViewById(R.id.echoTopsValueTextView);
            echoTopsText.setText(t.getEchoTopsInFeet() + " feet");
            stormTrackDialog.show();
        }
    }

    private void stopAnimation() {
        // Callers make sure animationThread is set; it is cleared before the interrupt so a
        // restart creates a new thread.
        Thread moribund = animationThread;
        animationThread = null;
        moribund.interrupt();
    }

    private class AnimationTimer implements Runnable {
        private int intervalInMillis;

        public AnimationTimer(int intervalInMillis) {
            this.intervalInMillis = intervalInMillis;
        }

        @Override
        public void run() {
            // Sends a frame message, then sleeps; an interrupt during sleep is caught and the flag
            // restored, so the loop condition ends the thread.
            while (!Thread.currentThread().isInterrupted()) {
                Message m = new Message();
                m.what = UPDATEANIMATIONIDENTIFIER;
                updateHandler.sendMessage(m);
                try {
                    Thread.sleep(intervalInMillis);
                    // Linger longer on the most recent frame
                    if (currentRadarOverlay != null && currentRadarOverlay.currentImageIsMostRecent()) {
                    	Thread.sleep(intervalInMillis * 2);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private class WTZDownloadTimeStampsTask extends AsyncTask<String, Integer, String> {
        public static final String TAG = "WTZDownloadTimeStampsTask";
        /**
         * Kept so onPostExecute can pass the site the stamps belong to to processTimeStamps.
         */
        private String siteID;

        @Override
        protected String doInBackground(String... siteID) {
            Log.i(TAG, "doInBackground() BEGIN");
            this.siteID = siteID[0];
            HttpURLConnection c = null;
            String timeStampsString = "";
            // The query asks for 20 stamps, matching MAX_NUM_TIMESTAMPS.
            String urlString = "https://www.radar-service.example/apphub/RAD_" + this.siteID + "_N0Q_RLAB?method=query&list=20&deviceid=android_test_id";
            try {
                URL url = new URL(urlString);
                c = WTZConnector.getConnectionWithAuthorization(url);
                timeStampsString = retrieveTextViaConnection(c);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL leaves the empty string, which processTimeStamps reports as no data.
            return timeStampsString;
        }
        
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + values[0]);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }
        
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute():\n" + result + "End onPost...");
            // Runs on the UI thread, so processTimeStamps can update views and start further
            // tasks.
            processTimeStamps(result, siteID);
        }
    }
    
    private class WTZDownloadWarningsTask extends AsyncTask<WTZWarningsOverlay, Integer, WTZWarningsOverlay> {
        public static final String TAG = "WTZDownloadWarningsTask";

        @Override
        protected WTZWarningsOverlay doInBackground(WTZWarningsOverlay... wwaOverlay) {
            Log.i(TAG, "doInBackground() BEGIN");
            WTZWarningsOverlay overlay = wwaOverlay[0];
            // isUpdating guards against two downloads for one overlay; a skipped run returns null
            // so onPostExecute leaves the flag alone.
            if (!overlay.isUpdating()) {
            	overlay.setUpdating(true);
                HttpURLConnection c = null;
                String warningsString = "";
                String urlString = "https://www.radar-service.example/apphub/DB_WWA";
                try {
                    URL url = new URL(urlString);
                    c = WTZConnector.getConnectionWithAuthorization(url);
                    warningsString = retrieveTextViaConnection(c);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Parsing into WTZWarningsData runs on the background thread; the text may be
                // empty or null after a failed read.
                overlay.setData(new WTZWarningsData(warningsString));
            } else {
            	overlay = null;
            }
            return overlay;
        }
        
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + values[0]);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }
        
        
        @Override
        protected void onPostExecute(WTZWarningsOverlay wwaOverlay) {
            super.onPostExecute(wwaOverlay);
            Log.i(TAG, "onPostExecute():\n" + wwaOverlay + "End onPost...");
            // Only the run that did the download clears the flag; the map is redrawn and polygons
            // rebuilt in both cases.
            if (wwaOverlay != null) {
            	Log.d(TAG, "Setting overlay isUpdating to false");
            	wwaOverlay.setUpdating(false);
            }
            Log.d(TAG, "onPostExecute(): Calling invalidate()");
            mapView.invalidate();
            drawWWAPolygons();
        }
    }

    private class WTZDownloadRadarDataTask extends AsyncTask<WTZRadarData, WTZRadarData, WTZRadarData> {
        public static final String TAG = "WTZDownloadRadarImageTask";

        @Override
        protected WTZRadarData doInBackground(WTZRadarData... radarData) {
            Log.i(TAG, "doInBackground(" + ++numDRITExecutions + ") -- Download radar image -- BEGIN");
            WTZRadarData data = radarData[0];
            ArrayList<WTZTimeStamp> timeStamps = data.getTimeStamps();
            // Only the newest frame is fetched unless the map is animating.
            int numDownloads = 1;
            // If animating, let's populate all of the ones we need,
            // otherwise, we just need the most recent image
            if (mapView.isAnimatingRadar()) {
                numDownloads = timeStamps.size();
            }
            // Download the images for the passed time stamps that
            // haven't been downloaded yet

            for (int i = 0; i < numDownloads; i++) {
                // Stops the whole pass once the user has moved to another site.
                if (data.getSite().getSiteID().equals(currentSiteID)) {
                    // Still want data for this site, so keep going
                    if (data.getImage(timeStamps.get(i)) == null) {
                        HttpURLConnection connector = null;
                        Bitmap bitmap = null;
                        
                        String urlString = "https://wxpro.radar-service.example/wxhub/RadarReproj?type=N0Q&site=" + data.getSite().getSiteID() + "&target=" + timeStamps.get(i).getValue() + "&ext=png";
                        Log.d(TAG, "URL: " + urlString);
                        try {
                            URL url = new URL(urlString);
                            connector = WTZConnector.getConnectionWithAuthorization(url);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // ARGB_8888 keeps the image's alpha channel.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bitmap = BitmapFactory.decodeStream(connector.getInputStream(), null, options);
                            if (bitmap == null) {
                                Log.d(TAG, "bitmap is null");
                            } 
                        } catch (MalformedURLException e) {
                            Log.e(TAG, "Malformed URL in doInBackground(..)");
                        } catch (IOException e) {
                            Log.e(TAG, e + "");
                        }
                        // Without a connection the pass ends at once and no progress is published
                        // for this frame.
                        if (connector == null) {
                        	return data;
                        }
                        if (i == 0) { // Only want to do this once, for the most recent image
                            String modeString = connector.getHeaderField("Opmode");
                            // Any Opmode header other than "CLEAR AIR", including a missing one,
                            // turns clear-air mode off.
                            if (modeString != null && modeString.equals("CLEAR AIR")) {
                                data.setClearAirMode(true);
                            } else {
                                data.setClearAirMode(false);
                            }
                            String upperLeftLocationString = connector.getHeaderField("Topleftlatlon");
                            String lowerRightLocationString = connector.getHeaderField("Bottomrightlatlon");
                            
                            Log.d(TAG, "From header as string: NW: " + upperLeftLocationString);
                            Log.d(TAG, "From header as string: SE: " + lowerRightLocationString);
                            
                            GeoPoint upperLeftLocation = null;
                            GeoPoint lowerRightLocation = null;
                            if (upperLeftLocationString != null) {
                            	upperLeftLocation = WTZGeoPointFactory.parseString(upperLeftLocationString);
                            }
                            if (upperLeftLocationString != null) {
                            	lowerRightLocation = WTZGeoPointFactory.parseString(lowerRightLocationString);
                            }
                            // Corners are stored only when both parse, so the data keeps its
                            // earlier corners otherwise.
                            if (upperLeftLocation != null && lowerRightLocation != null) {
                                data.setLocUpperLeft(upperLeftLocation);
                                data.setLocLowerRight(lowerRightLocation);
                            }
                        }
                        connector.disconnect();
                        
                        // Add image to data
                        Log.d(TAG, "Downloaded image for " + timeStamps.get(i));
                        // The bitmap is added even when decoding gave null.
                        data.addImage(bitmap, timeStamps.get(i));
                        
                        Log.d(TAG, "Downloading new stormTrackList for: " + timeStamps.get(i));
                        String stormTrackString = "";
                        // Storm tracks are fetched for the same stamp right after its image, with
                        // their own connection.
                        urlString = "https://wxpro.radar-service.example/wxhub/RAD_" + data.getSite().getSiteID() + "_N0Q_STM?target=" + timeStamps.get(i) + "&targetdelta=4&compress=0";
                        Log.d(TAG, "URL: " + urlString);
                        BufferedReader in = null;
                        try {
                            URL url = new URL(urlString);
                            connector = WTZConnector.getConnectionWithAuthorization(url);
                            in = new BufferedReader(new InputStreamReader(connector.getInputStream()));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stormTrackString += line + "\n";
                            }
                        } catch (MalformedURLException e) {
                            Log.e(TAG, "MUE: " + e.toString());
                        } catch (IOException e) {
                            Log.e(TAG, "IOE: " + e.toString());
                        } catch (Exception e) {
                            Log.e(TAG, "E: " + e.toString());
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "Exception trying to close BufferedReader");
                                }
                            } else {
                                Log.e(TAG, "BufferedReader for stormTrackList is null!!!");
                            }
                        }
                        // The list is built even from an empty string after a failed read, and
                        // whatever comes back, null included, is added.
                        WTZStormTrackList stormTrackList = WTZStormTrackListFactory.getStormTrackList(stormTrackString, data.getSite(), timeStamps.get(i));
                        if (stormTrackList != null) {
                        	Log.d(TAG, "Downloaded " + stormTrackList.size() + " storm tracks for " + timeStamps.get(i));
                        } else {
                        	Log.e(TAG, "Received a null stormTrackList. That shouldn't happen!!!");
                        }
                        data.addStormTrackList(stormTrackList);
                        
                        // Progress is published after each frame, so onProgressUpdate can show the
                        // first one before the rest arrive.
                        this.publishProgress(data);
                    }
                } else {
                	Log.d(TAG, "Breaking from doInBackground() for " + data.getSite().getSiteID());
                	break;
                }
            }
            return data;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(WTZRadarData... values) {
            super.onProgressUpdate(values);
            WTZRadarData data = values[0];
            // Progress for a site no longer selected is ignored.
            if (data.getSite().getSiteID().equals(currentSiteID)) {
	            int numImages = data.size();
	            // Once the data has size 1 and a known upper-left corner it is cached and
	            // displayed right away; other progress only dismisses the dialog.
	            if (numImages == 1 && data.getLocUpperLeft() != null) {
	            		radarDataCache.add(data);
	            		dismissProgressDialog();
	    	            Log.d(TAG, "PD:: Dismissing progressDialog: " + 1955);
	            		displayDataForSite(data.getSite().getSiteID());
	            } else {
            		dismissProgressDialog();
    	            Log.d(TAG, "PD:: Dismissing progressDialog: " + 1959);
	            }
	            Log.i(TAG, "onProgressUpdate(): " + numImages);
            } else {
            	Log.d(TAG, "Breaking from onProgressUpdate() for " + data.getSite().getSiteID());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }


        @Override
        protected void onPostExecute(WTZRadarData result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute(): " + result.toString());
            // After the pass, refresh redraws warnings and runs getRadarDataForSite for the
            // current site again, which draws from the caches when they hold that site's data.
            refresh();
        }
    }

    /**
     * Same loop as AnimationTimer at a fixed interval and with no extra pause; onPause interrupts
     * it and onResume2 starts a new one.
     */
    private class UserLocationAnimationTimer implements Runnable {
        private int intervalInMillis;

        public UserLocationAnimationTimer(int intervalInMillis) {
            this.intervalInMillis = intervalInMillis;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Message m = new Message();
                m.what = UPDATEUSERLOCANIMATIONIDENTIFIER;
                updateHandler.sendMessage(m);
                try {
                    Thread.sleep(intervalInMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    private String nearestSite(GeoPoint gp) {
        Location location = new Location("");
        location.setLatitude(gp.getLatitudeE6() / 1E6);
        location.setLongitude(gp.getLongitudeE6() / 1E6);
        // Starts from the first site, so the list must not be empty; the strict less-than keeps
        // the earlier site on a tie.
        String nearestSiteString = sites.get(0).getSiteID();
        float shortestDistance = sites.get(0).distanceTo(location);
        for (WTZRadarSite site : sites) {
            if (site.distanceTo(location) < shortestDistance) {
                shortestDistance = site.distanceTo(location);
                nearestSiteString = site.getSiteID();
            }
        }
        Log.d(TAG, "Nearest site to " + location + ": " + nearestSiteString); 
        return nearestSiteString;
    }
    
    private void refresh() {
        // Draw warning polygons
    	drawWWAPolygons();
    	// Get radar data, handles drawing of currently received warnings
    	// as new warnings are handled by updateWarnings()
    	this.getRadarDataForSite(currentSiteID);
    }
    
    private void updateWarnings() {
    	Log.d(TAG, "updateWarnings()");
        // A new overlay and download are needed only when there is none or it has expired;
        // otherwise the current polygons stay.
        if (warningsOverlay == null || warningsOverlay.isExpired()) {
            // New overlay needed, remove the old one
            this.removeWarningsOverlay();
            this.addWarningsOverlay();
            // The task takes the overlay just added, fills its data in the background, then draws
            // the polygons.
            WTZDownloadWarningsTask dwTask = new WTZDownloadWarningsTask();
            WTZWarningsOverlay[] overlays = new WTZWarningsOverlay[1];
            overlays[0] = warningsOverlay;
            dwTask.execute(overlays);
        }
    }
    
    private boolean isAnInternetConnection() {
    	boolean connectionPresent = false;
    	try {
			ConnectivityManager connMgr = (ConnectivityManager) 
	        getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi is checked first; if it is available the mobile info is never touched.
			if (wifi.isAvailable() || mobile.isAvailable()) {
				Log.d(TAG, "Network available");
				connectionPresent = true;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
        return connectionPresent;
    }

    private void saveMapSnapShot() {
        // Save map settings...
        SharedPreferences settings = getSharedPreferences("settings.xml", MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        LatLng center = gMap.getCameraPosition().target;
        // Stored as scaled ints truncated toward zero; example: a center latitude of 39.5 is saved
        // as 39500000.
        settingsEditor.putInt("center_lat_key", (int) (center.latitude * 1E6));
        settingsEditor.putInt("center_lon_key", (int) (center.longitude * 1E6));
        // Adding 0.5 before the cast rounds the zoom: 9.6 saves 10, 9.4 saves 9.
        this.zoomLevel = (int)(gMap.getCameraPosition().zoom + 0.5);
        settingsEditor.putInt("zoom_level", this.zoomLevel);
        settingsEditor.commit();
    }

    private boolean hasPermission(String PERMISSION) {
       Context context = this.getApplicationContext();
       // Checks this process or the caller; only PERMISSION_GRANTED counts as granted.
       int res = context.checkCallingOrSelfPermission(PERMISSION);
       Log.d(TAG, "checking permission " + PERMISSION + " got " + res);
       return (res == PackageManager.PERMISSION_GRANTED);
    }
    
    // Return LatLng with degree latitude and longitude from GeoPoint with
    // degree * 1E6 latitude and longitude
    private LatLng latlngForGeoPoint(GeoPoint gp) {
        return new LatLng(gp.getLatitudeE6() / 1E6, gp.getLongitudeE6() / 1E6);
    }
    
    private GeoPoint geoPointForLatlng(LatLng latlng) {
        // Casting truncates toward zero: 35.1234567 gives 35123456 and -98.3500009 gives
        // -98350000.
        return new GeoPoint((int)(latlng.latitude * 1E6), (int)(latlng.longitude * 1E6));
    }

    private void addGroundOverlayForRadarOverlay(WTZRadarOverlay radarOverlay) {
        // Nothing is drawn with the radar layer off or no overlay; callers remove the old ground
        // overlay first.
        if (radarOverlay != null && radarToggledOn == true) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int opacity = Integer.parseInt(prefs.getString("radar_opacity_pref_key", DEFAULT_RADAR_OPACITY_STRING));
            radarOverlay.setAlpha(opacity);
            updateInfoTextViewForCurrentSite(radarOverlay.getMode() + " mode", true);
            Log.d(TAG, "       Alpha: " + radarOverlay.getAlpha());
            Log.d(TAG, "Transparency: " + radarOverlay.getTransparency());
            // The image spans the overlay's south-west to north-east corners, with transparency
            // taken from the overlay after its alpha is set from the preference.
            GroundOverlayOptions goOptions =
                    new GroundOverlayOptions()
                    .transparency(radarOverlay.getTransparency())
                    .image(BitmapDescriptorFactory.fromBitmap(radarOverlay.getCurrentImage()))
                    .positionFromBounds(new LatLngBounds(
                            radarOverlay.getSWLatLng(),
                            radarOverlay.getNELatLng()
                            )
                    );
            currentGroundOverlay = gMap.addGroundOverlay(goOptions); 
        }
    }

    private void drawStormTracksForRadarOverlay(WTZRadarOverlay radarOverlay) {
        if (stormToggledOn == true) {
            // Tracks of the frame the overlay currently shows, so animation draws each frame's
            // tracks.
            WTZStormTrackList stormTrackList = radarOverlay.getCurrentStormTrackList();
            if (stormTrackList != null) {
                if (currentPolylines == null) {
                    currentPolylines = new ArrayList<>();
                }
                if (currentSTMarkerHash == null) {
                    currentSTMarkerHash = new HashMap<>();
                }
                for (WTZStormTrack st : stormTrackList) {
                    if (st == null) {
                        // A null track ends the drawing of all tracks after it.
                        return;
                    }
                    PolylineOptions polyLineOpts = new PolylineOptions();
                    // A track with a 60 minute point gets a black line at default width, then the
                    // same options recolored, set to width 5.8 and added again; the second line
                    // therefore has the points start, 60, start, 60.
                    if (st.getGeoPoint60() != null) {
                        polyLineOpts.color(Color.BLACK);
                        LatLng latlngCoord = this.latlngForGeoPoint(st.getGeoPoint00());
                        polyLineOpts.add(latlngCoord);
                        latlngCoord = this.latlngForGeoPoint(st.getGeoPoint60());
                        polyLineOpts.add(latlngCoord);
                        currentPolylines.add(gMap.addPolyline(polyLineOpts));
                        polyLineOpts.color(colorForStormTrack(st));
                        latlngCoord = this.latlngForGeoPoint(st.getGeoPoint00());
                        polyLineOpts.add(latlngCoord);
                        latlngCoord = this.latlngForGeoPoint(st.getGeoPoint60());
                        polyLineOpts.add(latlngCoord);
                        polyLineOpts.width(5.8f);
                        currentPolylines.add(gMap.addPolyline(polyLineOpts));
                    }
                    GeoPoint smallMarkerLoc = st.getGeoPoint00();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.circle_large_white);
                    BitmapDescriptor bitmapInter = BitmapDescriptorFactory.fromResource(R.drawable.circle_small_white);
                    BitmapDescriptor bitmapArrowhead = BitmapDescriptorFactory.fromResource(R.drawable.arrowhead_white);
                    // Colors come from the polyline options; without a 60 minute point they stay
                    // at the default black, so the default branch leaves the markers white.
                    switch (polyLineOpts.getColor()) {
                        case Color.RED:
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.circle_large_red);
                            bitmapInter = BitmapDescriptorFactory.fromResource(R.drawable.circle_small_red);
                            bitmapArrowhead = BitmapDescriptorFactory.fromResource(R.drawable.arrowhead_red);
                            break;
                        case Color.YELLOW:
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.circle_large_yellow);
                            bitmapInter = BitmapDescriptorFactory.fromResource(R.drawable.circle_small_yellow);
                            bitmapArrowhead = BitmapDescriptorFactory.fromResource(R.drawable.arrowhead_yellow);
                            break;
                        case Color.BLUE:
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.circle_large_blue);
                            bitmapInter = BitmapDescriptorFactory.fromResource(R.drawable.circle_small_blue);
                            bitmapArrowhead = BitmapDescriptorFactory.fromResource(R.drawable.arrowhead_blue);
                            break;
                        default:
                            // If color is white (or anything else that somehow occurs) no reassignment necessary
                            break;
                    }
                    if (smallMarkerLoc != null) {
                        // Only the start marker carries a "STORM_TRACK" title and its track, which
                        // onMarkerClick uses to open the dialog.
                        Marker m = gMap.addMarker(new MarkerOptions()
                                .title("STORM_TRACK: " + st.getID())
                                .position(this.latlngForGeoPoint(st.getGeoPoint00()))
                                .icon(bitmap)
                                .anchor(0.5f, 0.5f));
                        currentSTMarkerHash.put(m, st);
                    }
                    // The 15, 30 and 45 minute points are small "NO_TAP" markers, stored with null
                    // so removal still finds them.
                    if (st.getGeoPoint15() != null) {
                        Marker m = gMap.addMarker(new MarkerOptions()
                                .title("NO_TAP")
                                .position(this.latlngForGeoPoint(st.getGeoPoint15()))
                                .icon(bitmapInter)
                                .anchor(0.5f, 0.5f));
                        currentSTMarkerHash.put(m, null);
                    }
                    if (st.getGeoPoint30() != null) {
                        Marker m = gMap.addMarker(new MarkerOptions()
                                .title("NO_TAP")
                                .position(this.latlngForGeoPoint(st.getGeoPoint30()))
                                .icon(bitmapInter)
                                .anchor(0.5f, 0.5f));
                        currentSTMarkerHash.put(m, null);
                    }
                    if (st.getGeoPoint45() != null) {
                        Marker m = gMap.addMarker(new MarkerOptions()
                                .title("NO_TAP")
                                .position(this.latlngForGeoPoint(st.getGeoPoint45()))
                                .icon(bitmapInter)
                                .anchor(0.5f, 0.5f));
                        currentSTMarkerHash.put(m, null);
                    }
                    if (st.getGeoPoint60() != null) {
                        // Draw the arrowhead
                        float degreesClockwiseFromNorth = st.getDegreesClockwiseFromNorth();
                        Marker m = gMap.addMarker(new MarkerOptions()
                                .title("NO_TAP")
                                .position(this.latlngForGeoPoint(st.getGeoPoint60()))
                                .icon(bitmapArrowhead)
                                .anchor(0.5f, 0.5f)
                                .rotation(degreesClockwiseFromNorth));
                        currentSTMarkerHash.put(m, null);
                    }
                }
            }
        }
    }
    
    private void drawWWAPolygons() {
        Log.d(TAG, "drawWWAPolygons()");
    	// With warnings off nothing is removed here; toggleWarnings removes the polygons before
    	// calling.
    	if (wwaToggledOn == true) {
    		Log.d(TAG, "drawWWAPolygons(): toggled ON");
    		// Old polygons go first, so each call leaves exactly the polygons of the current data.
    		this.removeCurrentWWAPolygons();
    		currentWWAPolygons = new ArrayList<>();
            WTZWarningsData data = null;
    		if (warningsOverlay != null) {
    			data = warningsOverlay.getData();
    			Log.d(TAG, "drawWWAPolygons(): warningsOverlay is not null");
    		}
    		if (data != null) {
    			Log.d(TAG, "drawWWAPolygons(): data is not null");
    			ArrayList<WTZWarning> warnings = data.getWarnings();
    			Log.d(TAG, "drawWWAPolygons(): There are currently " + warnings.size() + " warnings");
    			for (WTZWarning warning : warnings) {
                    int strokeColor, fillColor;
                    switch (warning.getType()) {
                        // Flash flood draws green, tornado red and every other type yellow, each
                        // with an opaque stroke and a fill at alpha 100 of 255, about 39 percent.
                        case WTZWarning.FLASH_FLOOD: strokeColor = Color.argb(255, 0, 255, 0); fillColor = Color.argb(100, 0, 255, 0); break;
                        case WTZWarning.TORNADO: strokeColor = Color.argb(255, 255, 0, 0); fillColor = Color.argb(100, 255, 0, 0); break;
                        default: strokeColor = Color.argb(255, 255, 255, 0); fillColor = Color.argb(100, 255, 255, 0); break;
                    }
					ArrayList<WTZGeoPoint> geopoints = warning.getPoints();
					PolygonOptions polygonOpts = new PolygonOptions();
					for (GeoPoint gp : geopoints) {
						polygonOpts.add(latlngForGeoPoint(gp));
					}
					polygonOpts.strokeColor(strokeColor);
					polygonOpts.fillColor(fillColor);
					polygonOpts.strokeWidth(5f);
					Polygon polygon = gMap.addPolygon(polygonOpts);
    				currentWWAPolygons.add(polygon);   		    	
                }
    		}
    	}
    }
    
    private int colorForStormTrack(WTZStormTrack st) {
    	int color = Color.WHITE;
        // Precedence is tornadic, then mesocyclonic, then hail; a track with none of these stays
        // white.
        if (st.isTornadic()) {
            color = Color.RED;
        } else if (st.isMesocyclonic()) {
            color = Color.YELLOW;
        } else if (st.isProbabilityOfHail()) {
            color = Color.BLUE;
        }
        return color;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
		// Same matching as the MapView long press, starting from the GoogleMap's LatLng converted
		// to scaled degrees.
		GeoPoint location = geoPointForLatlng(latLng);
        Log.d(TAG, "Long press detected at " + latLng);

		ArrayList<WTZWarning> localWarnings = new ArrayList<>();

		if (warningsOverlay != null && warningsOverlay.getData() != null && warningsOverlay.getData().getWarnings() != null
				&& warningsOverlay.getData().getWarnings().size() >= 1) {
			ArrayList<WTZWarning> warnings = warningsOverlay.getData().getWarnings();
			for (WTZWarning warning : warnings) {
				if (warning.contains(location)) {
					localWarnings.add(warning);
				}
			}
		}

		Intent intent;
		if (localWarnings.size() > 0) {
			intent = new Intent(WTZActivity.this, WTZWarningsDetailActivity.class);
			intent.putExtra("NUM_WARNINGS", localWarnings.size());
			for (int i = 0; i < localWarnings.size(); i++) {
				intent.putExtra("ID" + i, localWarnings.get(i).getId());
			}
		} else {
			intent = new Intent(WTZActivity.this, WTZForecastActivity.class);
		}
		intent.putExtra("LAT", location.getLatitudeE6() / 1e6);  // decimal degrees
		intent.putExtra("LON", location.getLongitudeE6() / 1e6);  // decimal degrees
		startActivity(intent);
    }
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes every tap, so the map never shows its own info window or moves
        // the camera for a marker.
        if (marker.getTitle().contains("NO_TAP")) {
            // Do nothing
        } else if (marker.getTitle().contains("STORM_TRACK")) {
            // The lookup finds the start marker's track in currentSTMarkerHash.
            WTZStormTrack st = currentSTMarkerHash.get(marker);
            this.showStormTrackDialog(st);
        } else if (marker.getTitle() != null && marker.getTitle().length() > 0) {
            // Any other titled marker is a radar site
        	zoomTo(marker.getPosition(), zoomLevel);
            getRadarDataForSite(marker.getTitle());
        }
    	return true;
    }
    
	protected void onStormTrackOverlayTap(WTZStormTrackOverlayItem stOverlayItem) {
		// Storm cell taps are handled only with animation off and the MapView storm layer on.
		if (mapView.isAnimatingRadar() == false && mapView.isStormToggledOn() == true) {
            showStormTrackDialog(stOverlayItem.getTrack());
		}
	}
	
	public void returnToCysaRix(View v) {
		onBackPressed();
	}
	
	public void toggleRadar(View v) {
		Log.d(TAG, "toogleRadar()");
		// Flipping the flag first lets addGroundOverlayForRadarOverlay see the new state.
		this.setRadarToggledOn(!isRadarToggledOn());
		ImageButton b = (ImageButton) v;
		if (this.isRadarToggledOn()) {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.radar_active));
		} else {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.radar));
		}
        Log.d(TAG, "toggleRadar(): Calling invalidate()");
		mapView.invalidate();
        // The image is always removed and added back only when the layer is on and an overlay
        // exists.
        removeCurrentGroundOverlay();
        if (currentRadarOverlay != null && radarToggledOn == true) {
            addGroundOverlayForRadarOverlay(currentRadarOverlay);
        }
	}
	
	public void toggleStormtracks(View v) {
		Log.d(TAG, "toggleStormtracks()");
		this.setStormToggledOn(!isStormToggledOn());
		ImageButton b = (ImageButton) v;
		if (this.isStormToggledOn()) {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.stormtracks_active));
		} else {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.stormtracks));
		}
        Log.d(TAG, "toggleStormtracks(): Calling invalidate()");
		mapView.invalidate();
        // Lines and markers are removed whether the layer goes on or off, then redrawn only when
        // it is on.
        if (currentPolylines != null) removeCurrentPolylines();
        if (currentSTMarkerHash != null) removeCurrentStormTrackMarkers();
        if (currentRadarOverlay != null && stormToggledOn == true) {
            drawStormTracksForRadarOverlay(currentRadarOverlay);
        }
	}
    
    public void toggleWarnings(View v) {
		Log.d(TAG, "toggleWarnings()");
		this.setWwaToggledOn(!isWwaToggledOn());
		ImageButton b = (ImageButton) v;
		if (this.isWwaToggledOn()) {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.warnings_active));
		} else {
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.warnings));
		}
        Log.d(TAG, "toggleWarnings(): Calling invalidate()");
		mapView.invalidate();
        // Polygons are always removed; drawWWAPolygons redraws them only when the layer is on.
        removeCurrentWWAPolygons();
        drawWWAPolygons();
    }
	
	public void preferencesButtonAction(View v) {
		Log.d(TAG, "preferencesButtonAction()");
		if (currentRadarOverlay != null && radarDataCache != null) {
			// Emptying the cache means the display after returning from preferences downloads
			// again with the current frame count.
			radarDataCache.clear();
		}
		
		Intent i = new Intent(this, WTZUserPreferencesActivity.class);
		startActivity(i);
	}
	
	public void findMeButtonAction(View v) {
		Log.d(TAG, "findMeButtonAction()");
		// Toggles the MyLocation layer: pressing while the user location is on screen turns it off,
		// otherwise the map moves to the user location
		if (gMap.isMyLocationEnabled() == true) {
            Location myLoc = gMap.getMyLocation();
            GeoPoint myLocation = (myLoc != null)
                    ? new GeoPoint((int)(myLoc.getLatitude() * 1E6), (int)(myLoc.getLongitude() * 1E6)) : null;
			Log.d(TAG, "myLocation: " + myLocation);
            Point screenPoint = (myLocation != null)
                    ? gMap.getProjection().toScreenLocation(latlngForGeoPoint(myLocation)) : null;
            // The location counts as on screen when its projected point falls within the MapView
            // width and height.
            if (screenPoint != null && (screenPoint.x >= 0 && screenPoint.x <= mapView.getWidth()) && (screenPoint.y >= 0 && screenPoint.y <= mapView.getHeight()))  {
		        gMap.setMyLocationEnabled(false);
            } else {
                if (myLocation != null) {
                    LatLng LL = latlngForGeoPoint(myLocation);
                    this.zoomTo(LL, this.zoomLevel);
                    // The nearest site to the user is loaded after the camera starts moving there.
                    this.getRadarDataForSite(this.nearestSite(myLocation));
                } else {
                    Log.d(TAG, "Handle: getMyLocation() returned null");
                    infoTextView.setText("No location data available");
                }
            }
		} else {
		    // MyLocation was disabled, so we want to reenable it when the button is pressed
            gMap.setMyLocationEnabled(true);
            // Right after enabling the layer the map may have no fix yet, which gives the message
            // below.
            Location myLoc = gMap.getMyLocation();
			GeoPoint myLocation = (myLoc != null)
                    ? new GeoPoint((int)(myLoc.getLatitude() * 1E6), (int)(myLoc.getLongitude() * 1E6)) : null;
			if (myLocation != null) {
				LatLng LL = latlngForGeoPoint(myLocation);
				this.zoomTo(LL, this.zoomLevel);
				this.getRadarDataForSite(this.nearestSite(myLocation));
			} else {
				Log.d(TAG, "Handle: getMyLocation() returned null");
				infoTextView.setText("No location data available for your device");
			}
		}
	}
	
	public void locationsListButtonAction(View v) {
		Log.d(TAG, "locationsListButtonAction()");
		Intent locationsIntent = new Intent(this, WTZLocationsListActivity.class);
		// onActivityResult dispatches on resultCode, so this request code is not checked there.
		startActivityForResult(locationsIntent, MAGIC_NUMBER);
	}

	public void toggleLocalReports(View v) {
		Log.d(TAG, "toggleLocalReports()");
	}
	
	public void refreshButtonAction(View v) {
		Log.d(TAG, "refreshButtonAction()");
		if (currentSiteID == null) {
			Toast toast = Toast.makeText(this, R.string.refresh_without_site_message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
         	toast.show();
		} else {
			if (currentRadarOverlay != null) {
				// Re-initialize with newest time stamp
				timeStampAtRefreshRequest = currentRadarOverlay.getSiteData().getMostRecentTimeStamp();
				Log.d(TAG, "Got refresh timestamp: " + timeStampAtRefreshRequest.toString());
			}
			refresh();
		}
	}
	
	public void infoButtonAction(View v) {
		Log.d(TAG, "infoButtonAction()");
		Intent i = new Intent(this, WTZInformationListActivity.class);
		startActivity(i);
	}

	public void animateButtonAction(View v) {
		if (currentRadarOverlay != null) {
            // If we're currently animating, toggleing will stop the animation
            this.mapView.setAnimatingRadar(!this.mapView.isAnimatingRadar());
            if (mapView.isAnimatingRadar()) {
                ImageButton b = findViewById(R.id.animateButton);
                b.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_active));
                this.refresh();
                animationThread = new Thread(animationTimer);
                animationThread.start();
                // Storm cells are drawn per frame by the Handler while animating, so the static
                // overlay is removed.
                this.removeItemizedStormCellOverlay();
            } else {
            	// When stopping, the saved frame image is redrawn from the cache and the storm
            	// cell overlay comes back.
            	if (animationThread != null) {
                    ImageButton b = findViewById(R.id.animateButton);
                    b.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_active));
                    this.stopAnimation();
                    this.displayDataForSite(this.currentSiteID);
                    this.addItemizedStormCellOverlay(mapView);
            	}
                Log.d(TAG, "Stopping animation");
            }
		} else {
			Toast toast = Toast.makeText(this, R.string.refresh_without_site_message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
        Log.d(TAG, "animateButtonAction(): animating = " + mapView.isAnimatingRadar());
    }
    
    public void zoomTo(LatLng latLng, int zoomLevel) {
        // Moves the map to the location using the current zoom level, animated over 1 sec
        int animationDurationMs = 1000;
        // Uses the zoomLevel field rather than the parameter; every caller passes that field
        // anyway.
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, this.zoomLevel), animationDurationMs, null);
    }

    /**
     * The three toggles are read and flipped by the toolbar buttons; the drawing methods read the
     * fields directly.
     */
    public boolean isRadarToggledOn() {
        return radarToggledOn;
    }

    public void setRadarToggledOn(boolean radarToggledOn) {
        this.radarToggledOn = radarToggledOn;
    }

    public boolean isStormToggledOn() {
        return stormToggledOn;
    }

    public void setStormToggledOn(boolean stormToggledOn) {
        this.stormToggledOn = stormToggledOn;
    }
    
    public boolean isWwaToggledOn() {
    	return wwaToggledOn;
    }
    
    public void setWwaToggledOn(boolean warningsToggledOn) {
    	this.wwaToggledOn = warningsToggledOn;
    }
}
