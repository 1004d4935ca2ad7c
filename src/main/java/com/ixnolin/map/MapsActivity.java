/*
 * Shows ATM and branch locations from two repositories as markers on a Google map, with a toggle
 * that picks which set is visible. onCreate builds the location client, wires the toggle and
 * starts a version-based refresh of both repositories. onResume connects the client, and any
 * connection outcome (connected, suspended or failed) requests the map. When the map is ready,
 * onMapReady sets the camera and click handlers and draws the markers, and later repository change
 * notifications redraw them. mMap, currentPosition and the two marker lists are shared by the
 * toggle, marker drawing and the observer callback.
 */
package com.ixnolin.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sarmaye.mb.R;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.map.adapter.CustomInfoWindow;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.components.Toast;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.Registry;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.Entity;
import net.gartavex.objectmodel.Atm;
import net.gartavex.objectmodel.AtmRepository;
import net.gartavex.objectmodel.Branch;
import net.gartavex.objectmodel.BranchRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapsActivity extends FormActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, Observer {

	/**
	 * Shared with the static helpers, which is why it is static rather than per instance.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MapsActivity.class);
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last known fix taken in onConnected; onMapReady reads it once to choose the initial camera
	 * target and zoom.
	 */
	private Location mLocation;
	/**
	 * Fallback camera center used when no last location is available; only the latitude/longitude
	 * pair matters, at zoom 6.
	 */
	private static final double iranLatitude = 32.0000;
	private static final double iranLongitude = 53.0000;
	/**
	 * Selected toggle index: 0 shows ATM markers and 1 shows branch markers, so the map starts on
	 * branches.
	 */
	private int currentPosition = 1;
	/**
	 * Null until addMarkers first runs; rebuilt on every redraw because mMap.clear() discards the
	 * previous Marker objects.
	 */
	private ArrayList<Marker> branchMarkers , atmMarkers ;
	private LocationManager locationManager;
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

	/**
	 * One-shot listener: it logs the first fix and unsubscribes itself, so each connect takes at
	 * most one update; the fix is not written to mLocation.
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			logger.info("location is not null");
			logger.info("Latitude: '{}'\tLongitude: '{}'", String.valueOf(location.getLatitude()),
					location.getLongitude());
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("Activity is creating.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);
		setupActionBar();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the location API is added; the map itself is requested separately once this client
		// reports a connection result.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

		setMyLocationButtonPosition();
		setupAtmBranchToggleSwitchListener();

		// Passes the bundled version strings, which updateMapDatabase uses only when no version
		// has been stored yet.
		updateMapDatabase(getResources().getString(R.string.atm_map_database_version),getResources().getString(R.string.branch_map_database_version));
	}

	@Override
	protected void onStart() {
		logger.debug("Activity is starting.");
		super.onStart();
		// Observers are registered here and removed in onStop, so repository notifications reach
		// this activity only while it is started.
		BranchRepository.getCurrent().addObserver(this);
		AtmRepository.getCurrent().addObserver(this);
	}

	@Override
	protected void onResume() {
		logger.debug("Activity is resuming.");
		super.onResume();
		// Connecting starts the chain onConnected, then setUpMapIfNeeded, then onMapReady; the
		// paired disconnect is in onPause.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onPause() {

		logger.debug("Activity is pausing.");
		// Disconnecting before super.onPause stops location updates while the activity is not in
		// the foreground.
		mGoogleApiClient.disconnect();
		super.onPause();
	}

	@Override
	protected void onStop() {
		logger.debug("Activity is stopping.");
		super.onStop();
		BranchRepository.getCurrent().deleteObserver(this);
		AtmRepository.getCurrent().deleteObserver(this);
	}

	@Override
	protected void onRestart() {
		logger.debug("Activity is restarting.");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		logger.debug("Activity is destroying.");
		super.onDestroy();
	}

	/**
	 * Looks up the view with id 1, takes its parent, finds the child with id 2 there, and pins it
	 * to the parent's bottom with a 30-pixel right and bottom margin; if either lookup fails it
	 * only logs.
	 */
	private void setMyLocationButtonPosition() {

		View innerView = findViewById(1);
		View mapView = innerView == null ? null : (View) innerView.getParent();
		if (mapView == null) {
			logger.debug("1: Location Button is not found");
		} else {
			View locationButton = mapView.findViewById(2);
			if (locationButton == null) {
				logger.debug("2: Location Button is not found");
			} else {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
				// A value of 0 removes the top rule; without this the bottom rule would conflict
				// with the existing top alignment.
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				rlp.setMargins(0, 0, 30, 30);
			}
		}
	}

	public void setupAtmBranchToggleSwitchListener() {

		MultiStateToggleButton mstb = (MultiStateToggleButton) findViewById(R.id.mstb_multi_id);
		// Seeds the toggle with currentPosition so the selected button matches which marker set
		// addMarkers makes visible.
		mstb.setElements(R.array.atm_branch_array, currentPosition);

		mstb.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
			@Override
			public void onValueChanged(int position) {

				logger.info("Position: '{}'", position);
				// Repeated taps on the already selected position are ignored; without this check
				// each tap would flip both lists and the visible set would drift from
				// currentPosition.
				if (currentPosition != position) {
					currentPosition = position;
					// If markers are not drawn yet, only currentPosition changes, and addMarkers
					// later uses it to set initial visibility.
					if (branchMarkers != null && atmMarkers != null) {
						showHideMarkers(branchMarkers);
						showHideMarkers(atmMarkers);
					}
				}
			}
		});

	}

	/**
	 * Flips each marker rather than setting a value. This works because addMarkers makes the ATM
	 * and branch lists opposite in visibility, so flipping both on each position change swaps
	 * which set shows.
	 */
	private static void showHideMarkers(ArrayList<Marker> markers){

		for(Marker marker: markers) {
			marker.setVisible(!marker.isVisible());
		}
	}

	private void setUpMapIfNeeded() {

		logger.debug("set up map if needed.");
		// Once onMapReady has stored the map, later connects skip the request, so camera and
		// listener setup runs once per activity instance.
		if (mMap == null) {
			logger.debug("map should initiate itself");
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		logger.debug("map is ready");
		mMap = googleMap;
		// Enables the map's own my-location layer and button, whose click is handled below.
		mMap.setMyLocationEnabled(true);
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {

				logger.info("location button clicked!");

				logger.info("DontShowAgainDialogs: '{}'", Registry.getCurrent().getValue("dontShowAgainDialogs"));
				boolean gps_enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean network_enabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				logger.info("gps_enabled: '{}'", gps_enabled);
				logger.info("network_enabled: '{}'", network_enabled);

				// With neither provider enabled, a settings prompt is always shown; the
				// don't-show-again flag is consulted only when network is on but GPS is off.
				if (!gps_enabled && !network_enabled) {
					MessageBox messageBox = MessageBox.show(MapsActivity.this,
							R.string.location_content_dialog,
							R.string.title_provider_dialog,
							R.string.settings_provider_dialog,
							R.string.cancel_provider_dialog);
					messageBox.setPositiveClickHandler(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent viewIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(viewIntent);
						}
					});
				} else if (!gps_enabled) {

					// Boolean.parseBoolean returns false for null, so the dialog appears until the
					// user stores "true" through the checkbox.
					boolean isDontShowDialogPermissionDialogUpdate = Boolean
							.parseBoolean(Registry.getCurrent().getValue("dontShowAgainDialogs"));

					if (!isDontShowDialogPermissionDialogUpdate) {
						new MaterialDialog.Builder(MapsActivity.this)
								.positiveText(R.string.settings_provider_dialog)
								.negativeText(R.string.cancel_provider_dialog)
								.title(R.string.title_provider_dialog)
								.titleGravity(GravityEnum.START)
								.buttonsGravity(GravityEnum.START)
								.customView(R.layout.dlg_location_setting, true)
								.typeface(
										Typeface.createFromAsset(getBaseContext().getAssets(),
												getBaseContext().getString(R.string.fontName)),
										Typeface.createFromAsset(getBaseContext().getAssets(),
												getBaseContext().getString(R.string.fontName)))
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										// Both buttons save the checkbox state, so the choice is
										// kept whether the user opens settings or cancels.
										setDontShowAgain(dialog);
										Intent viewIntent = new Intent(
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(viewIntent);
									}

									@Override
									public void onNegative(MaterialDialog dialog) {
										setDontShowAgain(dialog);
									}
								}).show();
					} else
						Toast.popup(MapsActivity.this,
								MapsActivity.this.getResources().getString(R.string.waiting_for_location));

				} else {
					Toast.popup(MapsActivity.this,
							MapsActivity.this.getResources().getString(R.string.waiting_for_location));
				}
				// Returning false lets the map run its default my-location behaviour after these
				// prompts.
				return false;
			}
		});

		// Uses the fix read in onConnected; since the map is requested from onConnected after
		// getLastLocation, a null here means no last location was known.
		if (mLocation == null) {
			logger.info("location is null: camera will move to latitude: {} and longitude: {}" , Double.valueOf(iranLatitude) , Double.valueOf(iranLongitude));
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(iranLatitude, iranLongitude))
					.zoom(6f).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		else {
			logger.debug("location is latitude: {} and longitude: {}" , Double.valueOf(mLocation.getLatitude()) , Double.valueOf(mLocation.getLongitude()));
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).zoom(15f).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		mMap.setInfoWindowAdapter(new CustomInfoWindow(this));

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// The target is moved 0.0035 degrees north of the marker, for example 35.7000
				// becomes 35.7035, so the marker sits below the screen center at zoom 16.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(
					new LatLng(marker.getPosition().latitude + .0035 , marker.getPosition().longitude))
					.zoom(16f).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				marker.showInfoWindow();

				// Returning true suppresses the default marker click handling, so the camera move
				// above and the explicit showInfoWindow are the only effects.
				return true;
			}
		});
		mMap.getUiSettings().setMapToolbarEnabled(false);
		// Draws markers after the listeners and info window adapter are set, so markers show with
		// the custom adapter from the start.
		addMarkers();

	}

	private void addMarkers() {

		// Removes every marker on the map, which is why both lists are replaced below instead of
		// appended to.
		mMap.clear();
		
		Bitmap branchIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.branch);
		// Halves the icon with integer division, for example 97x120 becomes 48x60.
		branchIconBitmap = Bitmap.createScaledBitmap(
				branchIconBitmap, branchIconBitmap.getWidth()
						/ 2, branchIconBitmap.getHeight() / 2, false);

		Bitmap atmIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.atm);
		atmIconBitmap = Bitmap.createScaledBitmap(
				atmIconBitmap , atmIconBitmap.getWidth()
						/ 2, atmIconBitmap.getHeight() / 2, false);

		atmMarkers = new ArrayList<>();
		branchMarkers = new ArrayList<>();
		BitmapDescriptor bitmapDescriptorAtm = BitmapDescriptorFactory.fromBitmap(atmIconBitmap);
		BitmapDescriptor bitmapDescriptorBranch = BitmapDescriptorFactory.fromBitmap(branchIconBitmap);


		ArrayList<Atm> atms = AtmRepository.getCurrent().toArray();
		logger.debug("atm counts: {}",atms.size());
		for(int i = 0; i < atms.size() ; i++){
			Atm atm = atms.get(i);
			logger.debug("Atm information: lat:{} long:{}",atm.getLatitude() , atm.getLongitude());
			// Visible only when the toggle is at 0, the opposite of branch markers, which keeps
			// showHideMarkers' flip valid.
			Marker atmMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(atm.getLatitude(), atm.getLongitude())).icon(bitmapDescriptorAtm).visible(currentPosition == 0));
			atmMarkers.add(atmMarker);
		}

		ArrayList<Branch> branches = BranchRepository.getCurrent().toArray();
		logger.debug("branch counts: {}" , branches.size());
		for(int i = 0; i < branches.size() ; i++){
			Branch branch = branches.get(i);
			logger.debug("Branch information: {}" , branch.serialize().toString());
			Marker branchMarker = mMap.addMarker(new MarkerOptions()

					.position(new LatLng(branch.getLatitude(), branch.getLongitude()))
					.infoWindowAnchor(0.5f, 0.1f)
							// \u200e is for making LTR
					.title("\u200e" + branch.getName())
					.snippet(branch.serialize().toString())
					.icon(bitmapDescriptorBranch)
					.visible(currentPosition == 1));
			branchMarkers.add(branchMarker);
		}
		
	}

	/**
	 * Stores "true" or "false" as a string under the same key that the my-location handler parses.
	 */
	private void setDontShowAgain(MaterialDialog dialog) {
		View v = dialog.getCustomView();

		CheckBox checkBox = (CheckBox) v.findViewById(R.id.id_provider_dialog_dont_show_again_checkbox);
		boolean isCheck = checkBox.isChecked();
		Registry.getCurrent().setValue("dontShowAgainDialogs", Boolean.toString(isCheck));
	}

	/*********************************************
	 *
	 * play service methods!
	 *
	 *********************************************/

	public void onConnected(Bundle connectionHint) {

		logger.debug("onConnected method called.");
		// May return null when no fix is known; onMapReady then falls back to the default camera
		// center.
		mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLocation != null) {
			logger.info("Latitude: '{}'\tLongitude: '{}'", String.valueOf(mLocation.getLatitude()),
					String.valueOf(mLocation.getLongitude()));
		}
		LocationRequest locationRequest = new LocationRequest();
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
		// Requested only after a connection result so mLocation has been read before the initial
		// camera choice.
		setUpMapIfNeeded();
	}

	public void onConnectionSuspended(int cause) {
		logger.debug("onConnectionSuspend method called.");
		// Suspension and failure still load the map, without a known location, so the markers
		// appear even when location services are unavailable.
		setUpMapIfNeeded();
	}

	public void onConnectionFailed(ConnectionResult result) {

		logger.info("failed due to google play service version or something else . . . !");
		setUpMapIfNeeded();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true for any class other than MapsActivity. For MapsActivity it returns false
	 * whenever Play Services is unavailable, whether the prompt is shown or showing it throws.
	 */
	public static boolean checkForMapPlayServices(Class clazz , final BaseActivity activity) {

		// checking the google play service only for MapsActivity Class
		if (clazz.equals(MapsActivity.class)){
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if (status != ConnectionResult.SUCCESS) {

				try{
					MessageBox messageBox = MessageBox.show(
							activity,
							R.string.error_googlePlayService,
							MessageBox.DialogKind.Info,
							R.string.positive_button_googlePlayService,
							R.string.cancel_button_googlePlayService);

					messageBox.setPositiveClickHandler(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.google.android.gms")));
							} catch (ActivityNotFoundException anfe) {
								// Falls back to the web store page when no app handles the market
								// scheme.
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
							}

						}
					});
					return false;
				}catch (Exception e){
					logger.error("GooglePlayServiceUtil: ", e);
					return false;
				}
			}

		}
		return true;
	}

	/*********************************************
	 *
	 * map database methods!
	 *
	 *********************************************/
	public static void updateMapDatabase(String atmResourceVersion, String branchResourceVersion) {

		// A null value means no version has been stored, so the bundled resource version is stored
		// and used as the baseline.
		String atmMapDatabaseVersion = Registry.getCurrent().getValue("atmMapDataBaseVersion");
		if (atmMapDatabaseVersion == null) {
			logger.debug("atmMapDatabaseVersion is null");
			atmMapDatabaseVersion = atmResourceVersion;
			Registry.getCurrent().setValue("atmMapDataBaseVersion", atmMapDatabaseVersion);
		}
		// Integer.parseInt throws NumberFormatException if the stored string is not numeric. With
		// stored "3" and config 5, update("3", FORCE_NETWORK) runs; with config 3 nothing happens.
		if (UiAppConfig.getCurrent().getAtmDatabaseVersion() > Integer.parseInt(atmMapDatabaseVersion)) {
			logger.debug("atmMapDatabaseVersion: {}", atmMapDatabaseVersion);
			// FORCE_NETWORK makes the request skip the HTTP cache so a newer dataset is fetched;
			// this method does not write the new version back.
			AtmRepository.getCurrent().update(atmMapDatabaseVersion, CacheControl.FORCE_NETWORK);
		}
		String branchMapDatabaseVersion = Registry.getCurrent().getValue("branchMapDataBaseVersion");
		if (branchMapDatabaseVersion == null) {
			logger.debug("BranchDatabaseVersion is null");
			branchMapDatabaseVersion = branchResourceVersion;
			Registry.getCurrent().setValue("branchMapDataBaseVersion", branchMapDatabaseVersion);
		}
		// Same check as for ATMs, done independently, so either repository can refresh without the
		// other.
		if (UiAppConfig.getCurrent().getBranchDatabaseVersion() > Integer.parseInt(branchMapDatabaseVersion)) {
			logger.debug("BranchDatabaseVersion: {}", branchMapDatabaseVersion);
			BranchRepository.getCurrent().update(branchMapDatabaseVersion, CacheControl.FORCE_NETWORK);
		}
	}

	@Override
	public void update(Observable observable, Object o) {
		logger.debug("updates called!");
		// Other notification types and change kinds are ignored; only a successful update redraws.
		if (o instanceof ChangeNotifyAvecSuccess) {

			ChangeNotifyAvecSuccess<Entity> changeNotifyAvecSuccess = (ChangeNotifyAvecSuccess<Entity>) o;
			if (ChangeType.ChangeOnUpdate.equals(changeNotifyAvecSuccess.getChangeType())) {
				// Before the map is ready the redraw is skipped, because onMapReady calls
				// addMarkers and reads the repositories' current contents then.
				if (mMap != null) {
					logger.debug("mMap is not null!");
					addMarkers();
				}

			}
		}
	}

}
