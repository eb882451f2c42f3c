/*
 * Covers the shop home screen: the side menu and its badge, back-key handling with the search bar
 * and a double press to quit, the GPS prompt, and logging out. It also covers opening home from a
 * notification extra, and the location service with the receivers that carry its positions. Menu
 * entries are chosen by calling onListItemClick with an index into MenuLeft's list; menuList is
 * shared with other test classes.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvenix.ships.model.ToolEntity;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.LoginActivity;
import com.dalvenix.ships.view.activity.shop.DetailEnrollActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.fragment.MenuLeft;
import com.dalvenix.ships.view.fragment.shop.InboxFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 home and side menu, J17 log out, J18 open from a notification, J19 shop position. */
public class HomeTest extends AppTestBase {

	@Test
	public void sideMenuListsTheEntriesWithTheDayOrdersBadge() {
		MainActivity main = signIn();
		// The side-bar button opens the sliding menu, whose list belongs to the MenuLeft fragment
		// in menu_frame.
		main.onClickSideBar(null);
		settle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		MenuLeft menu = (MenuLeft) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ListView list = menu.getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ToolEntity) list.getAdapter().getItem(i)).getToolName());
		}
		assertEquals(Arrays.asList("Trang chủ", "Thông báo", "Đơn hàng", "Thu nhập theo tháng", "Shipper yêu thích",
				"Tài khoản", "Cài đặt", "Đăng xuất"), names);
		// two of the seeded orders were made today
		assertEquals(2, menu.getTooEntity(4).getNumberNotify());
		// The badge count appears as text in the menu row.
		assertTrue(texts(list).contains("2"));
	}

	@Test
	public void backClosesSearchThenQuitsOnASecondPressWithinTwoSeconds() {
		MainActivity main = signIn();
		// Index 2 opens the orders list, where the header's right button shows the search bar.
		main.onListItemClick(menuList(main), null, 2, 2);
		settle();
		main.onClickHeaderRight(null);
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearch).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only hides the search bar.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.layoutSearch).getVisibility());
		assertFalse(main.isFinishing());

		// The next press shows the quit hint and keeps the screen open. No time passes before the
		// third press, so it falls inside the two-second window and finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.pressBackToQuit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		// other keys, such as volume, go on to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void gpsOffShowsThePrompt() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off before sign-in so the check home runs when it opens sees it disabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = signIn();
		assertTrue(dialogShown(main.getString(R.string.textTurnGpsOn)));
	}

	@Test
	public void logOutClearsTheSessionAndShowsSignIn() {
		MainActivity main = signIn();
		// Index 7, the last entry, logs out at once: login status and token are cleared from
		// preferences, and the sign-in screen is started.
		main.onListItemClick(menuList(main), null, 7, 7);
		assertTrue(main.isFinishing());
		assertFalse(ShipSSharePreference.getInstance(main).getLoginStatus());
		assertEquals(null, ShipSSharePreference.getInstance(main).getAccessToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void enrollNotificationOpensTheEnrollmentOthersTheInboxSignedOutTheSignIn() {
		ShipInbox enroll = new ShipInbox();
		enroll.setAction(ShipInbox.ACTION_ENROLL);
		enroll.setOrderId(1);
		enroll.setEnrollId(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_message", enroll);

		// With no session yet, home sends the user to sign-in instead of acting on the
		// notification.
		MainActivity signedOut = start(MainActivity.class, intent);
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		signIn();
		// After signing in, the same intent opens the enrollment detail, with the order id as
		// BILLING_ID and the enroll id as SHIPPER_ID.
		MainActivity fromEnroll = start(MainActivity.class, intent);
		Intent detail = shadowOf(fromEnroll).getNextStartedActivity();
		assertEquals(DetailEnrollActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("BILLING_ID", 0));
		assertEquals(2, detail.getIntExtra("SHIPPER_ID", 0));

		enroll.setAction(ShipInbox.ACTION_CANCEL);
		// Any other action, here a cancel, opens the inbox fragment instead.
		MainActivity fromCancel = start(MainActivity.class, intent.putExtra("push_message", enroll));
		assertTrue(fromCancel.curFragment instanceof InboxFragment);
	}

	@Test
	public void eachPositionIsBroadcastAndStored() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		MainActivity main = signIn();
		// Signing in starts ShopLocationService. Robolectric does not run started services, so it
		// is built and started here by hand.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(ShopLocationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ShopLocationService.class, service).create().startCommand(0, 1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(21.03);
		here.setLongitude(105.85);
		// A GPS position from the location manager is stored in preferences as text, for example
		// 21.03 becomes "21.03".
		shadowOf(locations).simulateLocation(here);
		settle();
		ShipSSharePreference preference = ShipSSharePreference.getInstance(main);
		assertEquals("21.03", preference.getStringValue("SHIPS_LAST_LAT"));
		assertEquals("105.85", preference.getStringValue("SHIPS_LAST_LNG"));

		// a home screen that closes takes its receiver with it
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		// The first and second home screens each hold one receiver for "LOCATION" until they are
		// destroyed.
		assertEquals(2, locationReceivers());
		second.destroy();
		assertEquals(1, locationReceivers());
	}

	private static long locationReceivers() {
		// Counts the application's registered receivers whose filter includes the "LOCATION"
		// action.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.intentFilter.hasAction("LOCATION")).count();
	}

	static ListView menuList(MainActivity main) {
		return ((MenuLeft) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}


}
