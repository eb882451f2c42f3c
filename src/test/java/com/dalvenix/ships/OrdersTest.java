/*
 * Drives the shop's orders screen, opened from the home menu, through its three pager tabs (page 0
 * running, 1 finished, 2 cancelled) and on into the order detail and journey map activities. Each
 * test acts on the seeded server data through the app's own views and listeners. It then checks
 * the adapters' contents and what the server answers through call. Rows are rebuilt from the
 * adapter each time, so a test reads row again after any click that changes data.
 * PendingOrdersTest reuses recreateView.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.view.activity.shop.DetailBillingActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.activity.shop.MapActivity;
import com.google.android.gms.maps.MapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J8 order detail, J9 journey map, J10 orders tabs and search, J11 cancel or finish, J12 rating. */
public class OrdersTest extends AppTestBase {

	/**
	 * Clicks the third entry of the home menu list (position 2, id 2), passing no clicked view.
	 */
	static MainActivity openOrders() {
		MainActivity main = signIn();
		main.onListItemClick(HomeTest.menuList(main), null, 2, 2);
		settle();
		return main;
	}

	static ListView tab(MainActivity main, int page) {
		((ViewPager) main.shopStateBillingFragment.getView().findViewById(R.id.pagerReview)).setCurrentItem(page);
		settle();
		// Any page other than 0 or 1 reads the cancelled fragment, so page 5 would also return the
		// cancelled list. The fragment's view is read only after the pager has switched and
		// settled.
		View fragment = page == 0 ? main.shopStateBillingFragment.shipListProcessBillingFragment.getView()
				: page == 1 ? main.shopStateBillingFragment.shipListCompleteBillingFragment.getView()
				: main.shopStateBillingFragment.shipListCancelBillingFragment.getView();
		return fragment.findViewById(R.id.lsComposer);
	}

	/**
	 * commitNow runs each transaction at once, so the view is torn down and rebuilt while the
	 * fragment object stays. Tests then check that the fields they go through still reach the live
	 * views.
	 */
	static void recreateView(MainActivity main, Fragment fragment) {
		main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		settle();
	}

	/**
	 * Passing no convertView makes the adapter bind a new row from its current items on every
	 * call. A row built before a change keeps its old text and icons.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void okLatestAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void tabsListTheirStatesAndSearchFiltersTheCurrentOne() {
		MainActivity main = openOrders();
		assertTrue(texts(tab(main, 0)).contains("đến 20 Lạc Long Quân"));
		assertEquals(2, tab(main, 1).getAdapter().getCount());
		ListView cancelled = tab(main, 2);
		assertEquals(1, cancelled.getAdapter().getCount());
		assertTrue(texts(row(cancelled, 0)).contains("đến 1 Đội Cấn"));

		// the tabs come back in a recreated view, which the search below reaches
		recreateView(main, main.shopStateBillingFragment);
		tab(main, 1);
		main.onClickHeaderRight(null);
		settle();
		EditText search = main.findViewById(R.id.editTextSearch);
		search.setText("Nguyễn Du");
		// The Enter key-up is handed straight to the activity's key listener, which searches the
		// finished tab for the typed text.
		main.onKeyListner.onKey(search, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		ListView finished = tab(main, 1);
		assertEquals(1, finished.getAdapter().getCount());
		assertTrue(texts(row(finished, 0)).contains("đến 5 Nguyễn Du"));

		main.outSearch();
		settle();
		assertEquals(2, tab(main, 1).getAdapter().getCount());
	}

	@Test
	public void theRunningTabPagesOnlyRunningOrders() throws Exception {
		for (int i = 0; i < 10; i++) {
			// The shop posts ten orders. A shipper enrolls in each, and the shop approves that
			// enrollment's id, so each order becomes running; with the one seeded running order
			// that makes 11.
			int id = new JSONObject(call("shop", "POST", "/api/shop/orders", "fromAddress=Kho&fromDistrictId=102&toAddress=Nha+"
					+ i + "&toDistrictId=101&shippingCost=20000&receiver=Khach")).getInt("id");
			int enrollment = new JSONObject(call("an.nguyen", "POST", "/api/orders/" + id + "/enroll", "")).getInt("id");
			call("shop", "POST", "/api/shop/orders/" + id + "/approve/" + enrollment, "");
		}
		MainActivity main = openOrders();
		ListView running = tab(main, 0);
		// Building row 9, the last of the first ten, is what brings in the rest; the count is read
		// only after settle.
		row(running, 9);
		settle();
		assertEquals(11, running.getAdapter().getCount());
		for (int i = 0; i < running.getAdapter().getCount(); i++) {
			String to = ((ShopBillingDetail) running.getAdapter().getItem(i)).getToPlace().getPlaceName();
			// Each row must be one of the ten new orders or the seeded running one, so no order in
			// another state slips into the running tab.
			assertTrue(to, to.startsWith("Nha ") || to.equals("20 Lạc Long Quân"));
		}
	}

	@Test
	public void cancelledAndFinishedOrdersMoveToTheirTabs() throws Exception {
		call("shop", "POST", "/api/shop/orders/1/approve/1", "");
		MainActivity main = openOrders();
		// The cancelled list is taken before switching back to page 0 and is checked later, so
		// that ListView must keep updating while another page is shown.
		ListView cancelled = tab(main, 2);
		ListView running = tab(main, 0);
		assertEquals(2, running.getAdapter().getCount());

		row(running, 0).findViewById(R.id.btnCancel).performClick();
		settle();
		assertTrue(dialogShown(main.getString(R.string.textOrderCanceled)));
		okLatestAlert();
		// Cancelling moves one order: running goes from 2 to 1 and cancelled from 1 to 2.
		assertEquals(1, running.getAdapter().getCount());
		assertEquals(2, cancelled.getAdapter().getCount());

		row(running, 0).findViewById(R.id.btnFinish).performClick();
		settle();
		okLatestAlert();
		assertEquals(0, running.getAdapter().getCount());
		assertEquals(3, tab(main, 1).getAdapter().getCount());
	}

	@Test
	public void likeDislikeAndFavouriteChangeAfterTheServerAgrees() throws Exception {
		MainActivity main = openOrders();
		ListView finished = tab(main, 1);
		// newest first: order 6 of binh.tran, then order 5 of an.nguyen
		View row = row(finished, 1);
		row.findViewById(R.id.layout_like).performClick();
		settle();
		row = row(finished, 1);
		assertTrue(texts(row).contains("1 like"));
		assertEquals(R.drawable.like_icon_active, shadowOf(((ImageView) row.findViewById(R.id.icon_like)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.layout_dislike).performClick();
		settle();
		assertTrue(texts(row(finished, 1)).contains("1 dislike"));
		// Liking and then disliking both count on the server; the dislike does not take back the
		// like.
		assertTrue(call("shop", "GET", "/api/shop/orders/5", null).contains("\"likes\":1,\"dislikes\":1"));

		row(finished, 1).findViewById(R.id.iconAddFavourite).performClick();
		settle();
		assertEquals(R.drawable.icon_favourite_on, shadowOf(((ImageView) row(finished, 1).findViewById(R.id.iconAddFavourite))
				.getDrawable()).getCreatedFromResId());
		assertTrue(call("shop", "GET", "/api/favorites?page=1&size=10", null).contains("an.nguyen"));
	}

	@Test
	public void detailShowsTheOrderAndItsShipperOrTheServersMessage() throws Exception {
		MainActivity main = openOrders();
		row(tab(main, 0), 0).findViewById(R.id.layoutBillingInfo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The first running row opens the detail for order 4 through the BILLING_ID extra.
		assertEquals(4, intent.getIntExtra("BILLING_ID", 0));
		DetailBillingActivity detail = start(DetailBillingActivity.class, intent);
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("20 Lạc Long Quân", "dung.pham", "Số điện thoại: 0904444444")));
		// The cost is shown with a comma between thousands, as in 35,000.
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("35,000")));

		detail.findViewById(R.id.iconEmail).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		// The email icon starts an SMS intent to the shipper's phone number rather than an email.
		assertEquals("smsto:0904444444", sms.getDataString());
		detail.findViewById(R.id.iconAddFavourite).performClick();
		settle();
		assertTrue(call("shop", "GET", "/api/favorites?page=1&size=10", null).contains("dung.pham"));

		DetailBillingActivity missing = start(DetailBillingActivity.class, new Intent(main, DetailBillingActivity.class)
				.putExtra("BILLING_ID", 99));
		// An unknown id shows the server's not-found message for that order instead of the detail.
		assertShows(missing, "Không tìm thấy đơn hàng #99.");
	}

	@Test
	public void journeyMapShowsBothPlacesOrTheAlertWithoutCoordinates() throws Exception {
		MainActivity main = openOrders();
		DetailBillingActivity detail = start(DetailBillingActivity.class, new Intent(main, DetailBillingActivity.class)
				.putExtra("BILLING_ID", 4));
		detail.findViewById(R.id.btnAccept).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		MapActivity map = start(MapActivity.class, intent);
		ViewGroup mapView = (ViewGroup) ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getView();
		// The map view must hold exactly two children, one per place shown.
		assertEquals(2, mapView.getChildCount());

		MapActivity noCoordinates = start(MapActivity.class, new Intent(main, MapActivity.class)
				.putExtra("FROM_PLACE", new ShipPlace()).putExtra("TO_PLACE", new ShipPlace()));
		// Places without coordinates give the no-coordinate alert instead of a map.
		assertTrue(dialogShown(noCoordinates.getString(R.string.alertNoCoordinateInfo)));
	}
}
