/*
 * Covers the notification list and the favourite shippers list; open reaches them through menu
 * entries 1 and 4 after signing in. swipeLeft imitates a finger dragging a row to the left to
 * reveal its delete layout. Several checks read the server's own lists afterwards, so they rely on
 * resetApp having restored the seeded data.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.view.activity.shop.DetailBillingActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.widgets.SwipeListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 notifications, J14 favourite shippers. */
public class InboxAndFavouritesTest extends AppTestBase {

	/**
	 * position is passed as both position and id, as a menu row click would report it.
	 */
	private static MainActivity open(int menuPosition) {
		MainActivity main = signIn();
		main.onListItemClick(HomeTest.menuList(main), null, menuPosition, menuPosition);
		settle();
		return main;
	}

	private static void swipeLeft(ListView list, int position) {
		// getChildAt counts only rows on screen, so the list position is shifted by the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The drag moves left 240 px over five points, 10 ms apart, and lifts at x 60 after 60 ms,
		// staying on the row's vertical centre.
		float[] xs = {300, 260, 200, 120, 60};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		settle();
	}

	@Test
	public void notificationsListNewestFirstAndATapOpensTheirOrder() {
		MainActivity main = open(1);
		SwipeListView list = main.shopInboxFragment.swipeListView;
		// The seed holds three notifications for the shop.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(texts(list).contains("Trần Thị Bình muốn nhận đơn hàng đến 45 Kim Mã"));
		assertTrue(texts(list).contains("12 phút trước"));
		// A tap on the first row opens that order's detail, with id 1 as BILLING_ID.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailBillingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("BILLING_ID", 0));
	}

	@Test
	public void aSwipedNotificationIsDeletedOnTheServer() throws Exception {
		MainActivity main = open(1);
		SwipeListView list = main.shopInboxFragment.swipeListView;
		swipeLeft(list, 0);
		View deleteLayout = list.getChildAt(0).findViewById(R.id.deleteLayout);
		assertEquals(View.VISIBLE, deleteLayout.getVisibility());
		// The delete request removes the row from the adapter, and the next row's delete layout
		// starts hidden again.
		deleteLayout.performClick();
		settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.deleteLayout).getVisibility());
		assertTrue(call("shop", "GET", "/api/notifications?page=1&size=10", null).startsWith("[{\"id\":1,"));

		// Deleting the remaining notifications on the server and reloading with initData leaves
		// the empty-list text.
		call("shop", "DELETE", "/api/notifications/1", null);
		call("shop", "DELETE", "/api/notifications/3", null);
		main.shopInboxFragment.initData();
		settle();
		assertShows(main, main.getString(R.string.textInboxEmpty));
	}

	@Test
	public void favouritesListRemoveCallAndSms() throws Exception {
		// A second favourite is added on the server before opening, so the list shows two rows.
		call("shop", "POST", "/api/favorites", "shipper=cuong.le");
		MainActivity main = open(4);
		ListView list = main.listFavouriteFragment.getView().findViewById(R.id.lsComposer);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list).containsAll(java.util.List.of("Trần Thị Bình", "Lê Văn Cường")));

		// The phone icon asks first and dials only after the positive button; the message icon
		// opens the SMS screen directly.
		list.getChildAt(1).findViewById(R.id.iconPhone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("tel:0903333333", shadowOf(main).getNextStartedActivity().getDataString());
		list.getChildAt(1).findViewById(R.id.iconEmail).performClick();
		assertEquals("smsto:0903333333", shadowOf(main).getNextStartedActivity().getDataString());

		// two quick removals: each answer removes its own shipper
		View first = list.getChildAt(0).findViewById(R.id.iconCancel), second = list.getChildAt(1).findViewById(R.id.iconCancel);
		// No settle between the clicks, so both removal requests are in flight together.
		first.performClick();
		second.performClick();
		settle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("[]", call("shop", "GET", "/api/favorites?page=1&size=10", null));
		assertShows(main, main.getString(R.string.textFavoriteShipperEmpty));
	}
}
