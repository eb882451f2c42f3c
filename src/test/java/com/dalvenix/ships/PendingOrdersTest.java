/*
 * Exercises the shop home's pending list, an expandable list whose groups are orders waiting for a
 * shipper and whose children are the shippers enrolled on each. It also covers the
 * DetailEnrollActivity reached from a child. The tests check the three seeded groups, reloading a
 * group's shippers, loading a second page, the empty and error states, and accepting a shipper.
 * pending and groups look up the fragment and its view on every call, so after a view is recreated
 * they reach the new one.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dalvenix.ships.adapter.ShopAdapter;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.shop.DetailEnrollActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.shop.sub.ListWaitingBillingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J5 pending orders, J7 accepting an enrolled shipper. */
public class PendingOrdersTest extends AppTestBase {

	static ListWaitingBillingFragment pending(MainActivity main) {
		return main.shopHomeFragment.shipListWaitingBillingFragment;
	}

	static ExpandableListView groups(MainActivity main) {
		return pending(main).getView().findViewById(R.id.lvExp);
	}

	@Test
	public void pendingOrdersShowWithTheirShippersAndExpandingReloadsThem() throws Exception {
		MainActivity main = signIn();
		ExpandableListView list = groups(main);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// newest first: order 1 is the third; its shippers came with the list
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
		// This enrollment happens only on the server; the group keeps two children until its
		// expand button reloads them.
		call("cuong.le", "POST", "/api/orders/1/enroll", "");
		View group = list.getExpandableListAdapter().getGroupView(2, false, null, list);
		group.findViewById(R.id.buttonExpand).performClick();
		settle();
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
		assertTrue(texts(list).containsAll(List.of("an.nguyen", "binh.tran", "cuong.le")));

		// the tabs come back in a recreated view, and reloading reaches the one shown
		OrdersTest.recreateView(main, main.shopHomeFragment);
		// After the view is rebuilt, initData must fill the new list, which is the one on screen.
		pending(main).initData();
		settle();
		assertEquals(3, groups(main).getExpandableListAdapter().getGroupCount());
		assertTrue(groups(main).isShown());
	}

	@Test
	public void theNextPageIsTheOneAfterTheFirstTenOrders() throws Exception {
		for (int i = 0; i < 10; i++) {
			call("shop", "POST", "/api/shop/orders", "fromAddress=Kho+" + i + "&fromDistrictId=102&toAddress=Nha+" + i
					+ "&toDistrictId=101&shippingCost=20000&receiver=Khach&phoneNumber=0911000000");
		}
		MainActivity main = signIn();
		ExpandableListView list = groups(main);
		// Thirteen pending orders exist (the three seeded and ten new), and the first load shows
		// ten of them.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		// a second draw of the last row before the answer asks for no other page
		list.getExpandableListAdapter().getGroupView(9, false, null, list);
		list.getExpandableListAdapter().getGroupView(9, false, null, list);
		settle();
		// One more load brings in the other three, 10 + 3 = 13, and getPage then reports 3.
		assertEquals(13, list.getExpandableListAdapter().getGroupCount());
		assertEquals(3, ((ShopAdapter) list.getExpandableListAdapter()).getPage());
	}

	@Test
	public void noPendingOrderShowsTheCreateBillPromptAndAnErrorOffersRetry() throws Exception {
		// All three seeded pending orders are approved, order 3 only after a shipper enrolls on
		// it, which leaves nothing pending.
		call("shop", "POST", "/api/shop/orders/1/approve/1", "enrollmentId=1");
		call("shop", "POST", "/api/shop/orders/2/approve/3", "enrollmentId=3");
		int enrollment = new JSONObject(call("an.nguyen", "POST", "/api/orders/3/enroll", "")).getInt("id");
		call("shop", "POST", "/api/shop/orders/3/approve/" + enrollment, "enrollmentId=" + enrollment);
		MainActivity main = signIn();
		View page = pending(main).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutCreateBill).getVisibility());
		page.findViewById(R.id.layoutCreateBill).performClick();
		assertEquals("com.dalvenix.ships.view.activity.shop.CreateBillActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		server.reset(); // the session is gone: the list fails
		pending(main).initData();
		settle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutError).getVisibility());
		assertTrue(texts(page).contains(main.getString(R.string.text_error_retry)));
		// A fresh shop token is stored before the retry. The three groups after it are the seeded
		// pending orders again, since the reset also undid the approvals above.
		ShipSSharePreference.getInstance(main).putRequestToken(token("shop"));
		page.findViewById(R.id.refreshButton).performClick();
		settle();
		assertEquals(View.VISIBLE, groups(main).getVisibility());
		assertEquals(3, groups(main).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void acceptingAnEnrolledShipperMakesTheOrderRunningWithIt() throws Exception {
		MainActivity main = signIn();
		ExpandableListView list = groups(main);
		// Child 0 of group 2 is the first shipper enrolled on order 1, the oldest of the three.
		list.getExpandableListAdapter().getChildView(2, 0, false, null, list).findViewById(R.id.layoutChild).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		DetailEnrollActivity detail = start(DetailEnrollActivity.class, intent);
		assertShows(detail, "45 Kim Mã");
		assertShows(detail, "an.nguyen");

		detail.findViewById(R.id.iconAddFavourite).performClick();
		settle();
		assertTrue(call("shop", "GET", "/api/favorites?page=1&size=10", null).contains("an.nguyen"));

		detail.findViewById(R.id.btnAccept).performClick();
		// The first positive button confirms the choice; the second closes the success alert,
		// which finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(dialogShown("Bạn đã chọn shipper an.nguyen cho đơn hàng."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The result also carries UPDATE_FAVOURITE set, after the favourite tap above.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("UPDATE_FAVOURITE", false));

		JSONObject order = new JSONObject(call("shop", "GET", "/api/shop/orders/1", null));
		// On the server the order now has status 1 and carries the accepted enrollment.
		assertEquals(1, order.getInt("status"));
		assertEquals("an.nguyen", order.getJSONObject("enrollment").getString("userName"));
	}
}
