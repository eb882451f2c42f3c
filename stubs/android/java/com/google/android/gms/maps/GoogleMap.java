/*
 * Stand-in for Google Maps' GoogleMap: no tiles are drawn. Its view is a plain field (its colour
 * tells the map type) with each marker's icon placed by Web Mercator from the camera's target and
 * zoom. Tapping a marker calls the marker-click listener and, when that returns false, shows the
 * info adapter's contents above it; tapping those calls the info-window listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;
	private static final int[] MAP_COLORS = {Color.rgb(229, 227, 223), Color.rgb(229, 227, 223),
			Color.rgb(46, 70, 48), Color.rgb(214, 222, 186), Color.rgb(60, 84, 70)};

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private FrameLayout view;
	private View infoWindow;

	View createView(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				placeViews();
			}
		};
		view.setBackgroundColor(MAP_COLORS[mapType]);
		for (Marker marker : markers) {
			addMarkerView(marker);
		}
		return view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only records the flag: this stub draws no location dot and checks no permission, unlike
	 * Google Maps, which shows the my-location layer and needs a location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type >= 0 && type < MAP_COLORS.length ? type : MAP_TYPE_NORMAL;
		if (view != null) {
			view.setBackgroundColor(MAP_COLORS[mapType]);
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] holder = new Marker[1];
		holder[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				removeMarker(holder[0]);
			}
		});
		markers.add(holder[0]);
		if (view != null) {
			addMarkerView(holder[0]);
		}
		return holder[0];
	}

	/**
	 * Moves the camera at once, unlike Google Maps, which animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		placeViews();
	}

	private void removeMarker(Marker marker) {
		markers.remove(marker);
		if (marker.view != null && view != null) {
			view.removeView(marker.view);
		}
		if (infoWindow != null && infoWindow.getTag() == marker) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		marker.view = null;
	}

	private void addMarkerView(final Marker marker) {
		ImageView icon = new ImageView(view.getContext());
		Drawable drawable = marker.getIcon() != null ? marker.getIcon().load(view.getContext()) : null;
		icon.setImageDrawable(drawable);
		icon.setAlpha(marker.getAlpha());
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listener returns false, this stub shows the info window but leaves the
				// camera where it is, unlike Google Maps, which also centres the camera on the
				// marker.
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		marker.view = icon;
		view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeViews();
	}

	private void showInfoWindow(final Marker marker) {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		if (infoWindowAdapter == null) {
			return;
		}
		View contents = infoWindowAdapter.getInfoWindow(marker);
		if (contents == null) {
			View inner = infoWindowAdapter.getInfoContents(marker);
			if (inner == null) {
				return;
			}
			FrameLayout frame = new FrameLayout(view.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(12, 12, 12, 12);
			frame.addView(inner);
			contents = frame;
		}
		contents.setTag(marker);
		contents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = contents;
		// The adapter's view is added live, so its inner views stay clickable, unlike Google Maps,
		// which draws the info window as a static image.
		view.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeViews();
	}

	/** Screen pixel of a point: Web Mercator at the camera's zoom, the target in the middle. */
	private double[] toScreen(LatLng point) {
		double world = 256 * Math.pow(2, camera.zoom);
		double[] p = mercator(point, world);
		double[] c = mercator(camera.target, world);
		return new double[]{view.getWidth() / 2.0 + p[0] - c[0], view.getHeight() / 2.0 + p[1] - c[1]};
	}

	private static double[] mercator(LatLng point, double world) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
		return new double[]{(point.longitude + 180) / 360 * world,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
	}

	private void placeViews() {
		if (view == null) {
			return;
		}
		for (Marker marker : markers) {
			if (marker.view != null) {
				double[] xy = toScreen(marker.getPosition());
				marker.view.setTranslationX((float) (xy[0] - marker.view.getWidth() * marker.getAnchorU()));
				marker.view.setTranslationY((float) (xy[1] - marker.view.getHeight() * marker.getAnchorV()));
			}
		}
		if (infoWindow != null) {
			Marker marker = (Marker) infoWindow.getTag();
			double[] xy = toScreen(marker.getPosition());
			int iconHeight = marker.view != null ? marker.view.getHeight() : 0;
			infoWindow.setTranslationX((float) (xy[0] - infoWindow.getWidth() / 2.0));
			infoWindow.setTranslationY((float) (xy[1] - iconHeight - infoWindow.getHeight()));
		}
	}
}
