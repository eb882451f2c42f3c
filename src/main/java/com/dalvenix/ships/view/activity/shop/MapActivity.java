/*
 * Shows an order's journey on a map. It reads the from and to places from the intent and applies
 * the stored map type. If both places have a coordinate, it puts a marker on each and sets the
 * camera to the centre of their bounds at a zoom that fits both. If either lacks one, it shows an
 * alert and stops, leaving the map with only its type applied.
 */
package com.dalvenix.ships.view.activity.shop;

import android.os.Bundle;
import android.view.View;

import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.ConfigUtility;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.view.base.BABaseActivity;
import com.dalvenix.ships.view.fragment.shop.sub.ShipMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The journey of an order: its from and to places (the FROM_PLACE and TO_PLACE extras) as
 * markers, the camera on both, in the map type chosen in the settings.
 */
public class MapActivity extends BABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ShipPlace from = getIntent().getParcelableExtra("FROM_PLACE");
		ShipPlace to = getIntent().getParcelableExtra("TO_PLACE");
		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// the stored index 0..3 is GoogleMap's MAP_TYPE_NORMAL..MAP_TYPE_HYBRID
		map.setMapType(ShipSSharePreference.getInstance(this).getMapType() + GoogleMap.MAP_TYPE_NORMAL);
		// The map type is applied before this check, so an order without coordinates still shows
		// the chosen map type.
		if (!hasCoordinate(from) || !hasCoordinate(to)) {
			DialogUtility.showDialogAlert(this, "", getString(R.string.alertNoCoordinateInfo), "", null);
			return;
		}
		map.addMarker(new MarkerOptions().position(from.getPlaceCoordinate())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_marker)));
		map.addMarker(new MarkerOptions().position(to.getPlaceCoordinate())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_marker)));
		LatLngBounds bounds = new LatLngBounds.Builder().include(from.getPlaceCoordinate())
				.include(to.getPlaceCoordinate()).build();
		// Called right before the screen size fields are read for the zoom.
		ConfigUtility.getConfigs(this);
		// The zoom fits the bounds into the full screen width and the height less twice 45 dp
		// converted to pixels.
		int zoom = new ShipMapFragment().getBoundsZoomLevel(bounds, ConfigUtility.scrWidth,
				ConfigUtility.scrHeight - ConfigUtility.dpToPixel(45) * 2);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom));
	}

	private static boolean hasCoordinate(ShipPlace place) {
		if (place == null) {
			return false;
		}
		LatLng latLng = place.getPlaceCoordinate();
		// Only exactly 0,0 counts as no coordinate; a single zero axis passes, e.g. latitude 0
		// with longitude 105 is accepted.
		return latLng.latitude != 0 || latLng.longitude != 0;
	}

	public void onClickBack(View v) {
		onKeyBack();
	}

	@Override
	public void onKeyBack() {
		finish();
	}
}
