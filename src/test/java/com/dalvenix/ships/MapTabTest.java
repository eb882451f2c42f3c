/*
 * Covers the home screen's map tab. Its markers and info window appear as child views of the
 * MapFragment's view, so clicking an ImageView child shows that marker's window, whose texts are
 * read with texts. The "has orders" switch is checked against the stored position and the server's
 * answer, and getBoundsZoomLevel is checked on its own. Markers are told apart by their icon's
 * resource id, and updates come from a poll that advancing the looper clock triggers.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.shop.sub.ShipMapFragment;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J3 shippers around on the map, J4 the "has orders" switch. */
public class MapTabTest extends AppTestBase {

	/**
	 * The map sits in the platform fragment manager, not the support one used for the menu.
	 */
	private static ViewGroup mapView(MainActivity main) {
		return (ViewGroup) ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getView();
	}

	@Test
	public void markersOfTheShopAndNearShippersShowTheirInfoAndOfferCallOrSms() {
		MainActivity main = signIn();
		ViewGroup map = mapView(main);
		List<ImageView> markers = new ArrayList<>();
		// Only ImageView children count as markers; the other children are skipped.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof ImageView) {
				markers.add((ImageView) map.getChildAt(i));
			}
		}
		// the shop and the four shippers in Hà Nội; the one in Hồ Chí Minh is too far
		assertEquals(5, markers.size());
		List<String> seen = new ArrayList<>();
		ImageView cuong = null;
		for (ImageView marker : markers) {
			// Each click shows that marker's window; all texts seen are gathered to check both
			// what appears and what must not.
			marker.performClick();
			settle();
			List<String> window = texts(map);
			seen.addAll(window);
			if (window.contains("Lê Văn Cường")) {
				cuong = marker;
			}
		}
		assertTrue(seen.containsAll(List.of("Cửa hàng Hoa Mai", "Nguyễn Văn An", "Trần Thị Bình", "Phạm Minh Dũng",
				"Lê Văn Cường", "Nhận hàng cồng kềnh", "0903333333")));
		assertFalse(seen.contains("Võ Thị Em"));

		cuong.performClick();
		settle();
		// After a marker click, the last child is its info window; clicking it asks how to contact
		// the shipper, and the negative button is the one that dials.
		map.getChildAt(map.getChildCount() - 1).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Chọn hình thức liên lạc", shadowOf(pick).getMessage().toString());
		pick.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0903333333", call.getDataString());
	}

	private static int markersDrawnWith(MainActivity main, int drawable) {
		ViewGroup map = mapView(main);
		int count = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			// Matches a marker by the resource its icon was created from.
			if (map.getChildAt(i) instanceof ImageView && shadowOf(((ImageView) map.getChildAt(i)).getDrawable())
					.getCreatedFromResId() == drawable) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void markersAreRedrawnEachUpdateCycle() throws Exception {
		MainActivity main = signIn();
		assertEquals(1, markersDrawnWith(main, R.drawable.marker_shipper_has_order));
		// After approval, one more shipper's marker should switch to the has-order icon on the
		// next poll.
		call("shop", "POST", "/api/shop/orders/1/approve/1", "");
		// the server asks for a poll every 30 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		settle();
		assertEquals(2, markersDrawnWith(main, R.drawable.marker_shipper_has_order));
	}

	@Test
	public void switchBroadcastsWithTheStoredPositionAndRemovesIt() throws Exception {
		MainActivity main = signIn();
		// A stored position must exist, or the switch cannot send one.
		ShipSSharePreference.getInstance(main).putStringValue("SHIPS_LAST_LAT", "21.04");
		ShipSSharePreference.getInstance(main).putStringValue("SHIPS_LAST_LNG", "105.84");
		SwitchCompat hasOrders = main.findViewById(R.id.switchView);
		hasOrders.performClick();
		settle();
		// The server's record of the shop shows the flag and the stored latitude.
		JSONObject shop = new JSONObject(call("shop", "GET", "/api/locations/shippers", null)).getJSONObject("shop");
		assertTrue(shop.getBoolean("hasOrders"));
		assertEquals(21.04, shop.getJSONObject("location").getDouble("lat"), 1e-9);
		assertTrue(hasOrders.isChecked());

		// A second click turns the flag off on the server and unchecks the switch.
		hasOrders.performClick();
		settle();
		shop = new JSONObject(call("shop", "GET", "/api/locations/shippers", null)).getJSONObject("shop");
		assertFalse(shop.getBoolean("hasOrders"));
		assertFalse(hasOrders.isChecked());
	}

	@Test
	public void switchGoesBackOnAServerErrorOrWithoutAPosition() {
		MainActivity main = signIn();
		SwitchCompat hasOrders = main.findViewById(R.id.switchView);
		// With no stored position, an alert explains why, and the switch is off again after it is
		// confirmed.
		hasOrders.performClick();
		settle();
		assertTrue(dialogShown("Chưa xác định được vị trí hiện tại. Chưa thể sử dụng chức năng này. Vui lòng kiểm tra và bật chế độ định vị!"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(hasOrders.isChecked());

		ShipSSharePreference.getInstance(main).putStringValue("SHIPS_LAST_LAT", "21.04");
		ShipSSharePreference.getInstance(main).putStringValue("SHIPS_LAST_LNG", "105.84");
		server.reset(); // the session ends: the server refuses
		// Now a position exists, but the server refuses; the switch still goes back and a
		// session-expired toast is shown.
		hasOrders.performClick();
		settle();
		assertFalse(hasOrders.isChecked());
		assertEquals("Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomFitsTheNarrowerSideAndStopsAtTheMaximum() {
		// The fragment is never attached; getBoundsZoomLevel uses only its arguments.
		ShipMapFragment fragment = new ShipMapFragment();
		LatLng point = new LatLng(21.0, 105.8);
		// A single point has no extent, so the result stops at 21, the top level.
		assertEquals(21, fragment.getBoundsZoomLevel(new LatLngBounds(point, point), 1080, 1600));
		// across the antimeridian: 20 degrees of longitude
		assertEquals(6, fragment.getBoundsZoomLevel(new LatLngBounds(new LatLng(0, 170), new LatLng(0, -170)), 1080, 1600));
		// a tall box: the latitude decides
		assertEquals(11, fragment.getBoundsZoomLevel(new LatLngBounds(new LatLng(21.0, 105.80), new LatLng(22.0, 105.81)), 1080, 1600));
	}
}
