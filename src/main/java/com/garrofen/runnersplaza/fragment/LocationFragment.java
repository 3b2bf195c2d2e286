/*
 * Shows a map of the place named in the fragment arguments and offers actions to jump to it, frame
 * it with the device's last known position, or open navigation to it. Once the MapView delivers
 * its map, the fragment enables or requests location permission and starts a background geocode of
 * the name. The geocode result becomes the target position and the single marker that the menu
 * actions and map callbacks later move around. The map, marker and target are shared fields, and
 * the map and marker are cleared when the view is destroyed, so every step checks that the map
 * still exists before drawing.
 */
package com.garrofen.runnersplaza.fragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garrofen.runnersplaza.R;
import com.garrofen.runnersplaza.utils.AndroidUtil;
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for the map's marker, info window and my-location button events, so all
 * map state stays in one object's fields.
 */
public class LocationFragment extends Fragment implements LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {

    private final static String TAG = "LocationFragment";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult only handles
     * results carrying this value.
     */
    private final static int REQUEST_CODE_LOCATION_PERMISSIONS = 100;
    /**
     * Request code passed to the Play services error dialog when a user-resolvable problem is
     * shown on resume.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    /**
     * Argument key for the place name that is geocoded into the target position and also used as
     * the search text when no position is found.
     */
    public static final String BUNDLE_KEY_ADDRESS = "bundle_key_address";
    private AppCompatActivity activity;
    private MapView mapView;
    private GoogleMap mMap;
    /**
     * The one marker on the map, created the first time a geocode result arrives, and null before
     * that and after the view is destroyed.
     */
    private Marker myMarker;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Place name from the arguments; stays null when the fragment is created without arguments or
     * without this key.
     */
    private String locationName;
    /**
     * Geocoded position of the named place; stays null until a geocode succeeds, and the menu
     * actions fall back to messages or name search while it is null.
     */
    private LatLng targetLatLng;
    private ProgressDialog progressDialog;

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // activity is already set here because onAttach runs before onCreate, and the maps library
        // is initialised before any map is requested.
        MapsInitializer.initialize(activity);
        if (getArguments() != null) {
            locationName = getArguments().getString(BUNDLE_KEY_ADDRESS);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * Only inflates the layout; the map is wired up in onViewCreated once the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapView);
        // The MapView must receive the lifecycle calls itself. onCreate is forwarded here, start,
        // resume, pause and stop in the matching callbacks, and destroy with the view.
        mapView.onCreate(savedInstanceState);
        // Built here because it needs the attached activity; it cannot be cancelled by the user
        // and is dismissed in onStop.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        // The map arrives asynchronously in onMapReady, so mMap stays null until then and every
        // map action checks for it.
        mapView.getMapAsync(this);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.location);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // mapView is null if the view was never created, so each forwarded lifecycle call is
        // guarded.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Runs on every resume, so a Play services problem is reported again each time the user
        // comes back until it is resolved.
        checkPlayServices();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
        // Reports this screen by its simple class name each time the fragment becomes visible.
        GaAnalyticsUtil.sendScreen(activity, getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        progressDialog.dismiss();
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // The map and its marker go with the view, so the next view's map gets its own marker.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mMap = null;
        myMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged " + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items other menus placed here, so only this fragment's location
        // actions appear.
        menu.clear();
        inflater.inflate(R.menu.menu_location, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item with a title is reported to analytics before it is handled, including the home
        // button.
        if (!TextUtils.isEmpty(item.getTitle())) {
            GaAnalyticsUtil.sendFunctionEvent(activity, item.getTitle().toString());
        }
        if (android.R.id.home == item.getItemId()) {
            AndroidUtil.finish(getFragmentManager());
        } else if (R.id.action_destination == item.getItemId()) {
            Log.i(TAG, "targetButtonOnClickListener");
            // Without a geocoded target there is nowhere to go, so only a message is shown.
            if (targetLatLng == null) {
                Toast.makeText(activity, R.string.no_race_event_location, Toast.LENGTH_SHORT).show();
            } else {
                moveCamera(targetLatLng);
            }
        } else if (R.id.action_range == item.getItemId()) {
            Log.i(TAG, "distanceButtonOnClickListener");
            if (isMapReady()) {
                // Without coarse location permission nothing happens and no message is shown.
                if (ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // The missing target is reported before the missing device
                                    // position when both are absent.
                                    if (targetLatLng == null || location == null) {
                                        String message = targetLatLng == null ? activity.getString(R.string.no_race_event_location) : activity.getString(R.string.no_my_location);
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
                                        // Builds a box spanning both points so the camera shows
                                        // the target and the device at once, with 10 pixels of
                                        // padding.
                                        LatLngBounds bounds = getLatLngBounds(targetLatLng, start);
                                        if (mMap != null) {
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                                        }
                                        moveMarker(targetLatLng);
                                    }
                                }
                            });
                }
            }
        } else if (R.id.action_navigation == item.getItemId()) {
            Log.i(TAG, "navigationButtonOnClickListener");
            // Without coordinates, navigation falls back to searching the place by its name.
            if (targetLatLng == null) {
                goToMapByName();
            } else {
                goToMapByLocation();
            }
        }
        // Every item counts as handled, including ones matched by no branch.
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Registers the fragment for the three map events, then either turns on the my-location
        // layer or asks for permission.
        Log.i(TAG, "onConnected");
        mMap = googleMap;
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        checkPermission();
        // Geocoding starts once the map exists, so its result always has a map to mark.
        new NameToLocationTask(this).execute(locationName);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs the location it receives; no field or map state changes.
        Log.i(TAG, "onLocationChanged = " + location);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Log.i(TAG, "onMyLocationButtonClick");
        // Moves the single marker to the device's last known position; if no position is known,
        // nothing changes.
        if (isMapReady()) {
            if (ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    moveMarker(latLng);
                                }
                            }
                        });
            }
        }
        // Returning true consumes the click, so the map does not also move the camera to the
        // device.
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true stops the map's default handling, so the camera stays put and only the
        // info window opens.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.i(TAG, "onInfoWindowClick " + marker);
        // Clicking another marker's info window moves the single marker onto it and copies its
        // snippet; clicking the single marker's own info window only logs its snippet.
        if (myMarker != null) {
            if (marker.equals(myMarker)) {
                Log.i(TAG, "value " + marker.getSnippet());
            } else {
                myMarker.setPosition(marker.getPosition());
                myMarker.setSnippet(marker.getSnippet());
                myMarker.showInfoWindow();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // Either permission is enough, because the user may grant only approximate location.
            // Holding either one turns on the layer, as in checkPermission.
            if (grantResults.length > 0 && (grantResults[0] == PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PERMISSION_GRANTED))) {
                if (ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
                ) {
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                    }
                }
            } else {
                Toast.makeText(activity, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkPermission() {
        // Both permissions are requested only when neither is held; the answer arrives in
        // onRequestPermissionsResult under request code 100.
        if (ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) != PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED
        ) {
            requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS);
        } else {
            // The map may not exist yet when this runs, in which case the layer is left off.
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    private void goToMapByName() {
        try {
            String name = null;
            try {
                // The name is encoded so spaces and non-ASCII characters survive inside the query
                // string.
                name = URLEncoder.encode(locationName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
            }
            // A geo URI at 0,0 with a query asks the maps app to search for the place instead of
            // showing fixed coordinates.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + name);
            Intent navigationIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            navigationIntent.setPackage("com.google.android.apps.maps");
            activity.startActivity(navigationIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
    }

    private void goToMapByLocation() {
        try {
            if (ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // Called only when targetLatLng was non-null, and the URL asks
                                    // for directions from the device's last known position to the
                                    // target.
                                    String destinationLocation = targetLatLng.latitude + "," + targetLatLng.longitude;
                                    String currentLocation = location.getLatitude() + "," + location.getLongitude();
                                    Intent navigationIntent = new Intent();
                                    navigationIntent.setAction(Intent.ACTION_VIEW);
                                    navigationIntent.setData(Uri.parse("http://maps.google.com/maps?f=d&saddr=" + currentLocation + "&daddr=" + destinationLocation));
                                    activity.startActivity(navigationIntent);
                                } else {
                                    String message = targetLatLng == null ? activity.getString(R.string.no_race_event_location) : activity.getString(R.string.no_my_location);
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Does nothing when Play services are available; a resolvable problem gets the library's own
     * dialog, anything else a toast.
     */
    private void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                showErrorDialog(result);
            } else {
                Toast.makeText(activity, "This device is not supported.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        Dialog dialog = googleAPI.getErrorDialog(activity, errorCode, REQUEST_CODE_RECOVER_PLAY_SERVICES);
        dialog.show();
    }

    private void moveMarker(LatLng latLng) {
        // Does nothing until the first geocode result has created the marker.
        if (myMarker != null) {
            myMarker.setPosition(latLng);
        }
    }

    private void moveCamera(LatLng latLng) {
        if (isMapReady()) {
            // Zoom level 14 frames a neighbourhood around the point; the marker follows the
            // camera.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14F));
            moveMarker(latLng);
        }
    }

    private boolean isMapReady() {
        // mMap is set in onMapReady and cleared in onDestroyView, so this is false before the map
        // arrives and after the view goes away.
        return mMap != null;
    }

    /**
     * Takes the smaller and larger latitude and longitude of the two points as corners; for target
     * (25.0, 121.5) and device (24.8, 121.6) the box runs from (24.8, 121.5) to (25.0, 121.6).
     */
    private LatLngBounds getLatLngBounds(LatLng target, LatLng myLocation) {
        double maxLatitude = Math.max(target.latitude, myLocation.latitude);
        double minLatitude = Math.min(target.latitude, myLocation.latitude);
        double maxLongitude = Math.max(target.longitude, myLocation.longitude);
        double minLongitude = Math.min(target.longitude, myLocation.longitude);
        LatLng sw = new LatLng(minLatitude, minLongitude);
        LatLng ne = new LatLng(maxLatitude, maxLongitude);
        return new LatLngBounds(sw, ne);
    }

    /**
     * Geocodes the place name off the main thread; the static class holds the fragment only
     * weakly, so a slow lookup does not keep a closed fragment alive.
     */
    private static class NameToLocationTask extends AsyncTask<String, Void, LatLng> {

        private final WeakReference<LocationFragment> weakReference;

        NameToLocationTask(final LocationFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LatLng doInBackground(String... params) {
            try {
                // Only the fragment's activity is read here on the background thread, for the
                // Geocoder context.
                LocationFragment fragment = weakReference.get();
                if (fragment == null) {
                    return null;
                }
                // Devices without a geocoding backend get null, which the main thread reports as a
                // missing location.
                if (!Geocoder.isPresent()) {
                    return null;
                }
                final String name = params[0];
                Geocoder geocoder = new Geocoder(fragment.activity, Locale.TAIWAN);
                // Asks for at most two matches for the name, which is passed as-is even when it is
                // null.
                List<Address> addresses = geocoder.getFromLocationName(name, 2);
                if (!addresses.isEmpty()) {
                    for (Address address : addresses) {
                        double longitude = address.getLongitude();
                        double latitude = address.getLatitude();
                        // Only a match with both coordinates above zero is accepted, and the first
                        // such one wins: (25.03, 121.56) passes, a match at longitude -73 is
                        // skipped.
                        if (longitude > 0 && latitude > 0) {
                            return new LatLng(latitude, longitude);
                        }
                    }
                }
            } catch (Exception e) {
                // Any lookup failure is logged and ends as null, the same as finding nothing.
                Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final LatLng latLng) {
            // Runs on the main thread; each check below drops the result if the fragment is gone,
            // detached, or has lost its map since the lookup began.
            LocationFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            if (!fragment.isAdded()) {
                return;
            }
            // The view, and its map with it, may have been destroyed since the task started.
            if (!fragment.isMapReady()) {
                return;
            }
            if (latLng == null) {
                Toast.makeText(fragment.activity, R.string.no_race_event_location, Toast.LENGTH_SHORT).show();
            } else {
                fragment.targetLatLng = latLng;
                // The first result creates the marker with the custom icon and title; later
                // results move the existing one, so at most one marker is added per view.
                if (fragment.myMarker == null) {
                    fragment.myMarker = fragment.mMap.addMarker(new MarkerOptions()
                            .position(fragment.targetLatLng)
                            .title(fragment.activity.getString(R.string.location))
                    );
                    fragment.myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    fragment.myMarker.setFlat(true);
                } else {
                    fragment.moveMarker(fragment.targetLatLng);
                }
                // Animates the camera to the new target at zoom 14.
                fragment.moveCamera(latLng);
            }
        }
    }

}
