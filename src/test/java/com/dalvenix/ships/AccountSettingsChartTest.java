/*
 * Tests the account screen, the map-type setting and the monthly income chart with Robolectric.
 * Each test drives activities from the main screen that signIn returns and checks the results
 * through the base class's call and send helpers. Each screen opens from its menu position: 5 for
 * the account, 6 for the settings and 3 for the chart.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.AccountActivity;
import com.dalvenix.ships.view.activity.SettingActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.activity.shop.MapActivity;
import com.google.android.gms.maps.MapFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Locale;
import java.util.stream.IntStream;

/** J15 account, J16 settings, J20 monthly income chart. */
public class AccountSettingsChartTest extends AppTestBase {

	private static void type(AccountActivity account, int id, String text) {
		((EditText) account.findViewById(id)).setText(text);
	}

	/**
	 * Asserts that the menu item started AccountActivity before starting it, so a wrong menu
	 * position fails here.
	 */
	private static AccountActivity openAccount(MainActivity main) {
		main.onListItemClick(HomeTest.menuList(main), null, 5, 5);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		return start(AccountActivity.class, intent);
	}

	@Test
	public void profileIsLoadedUpdatedAndThePasswordChanged() throws Exception {
		AccountActivity account = openAccount(signIn());
		assertEquals("Cửa hàng Hoa Mai", ((EditText) account.findViewById(R.id.editTextAccount)).getText().toString());
		type(account, R.id.editTextAccount, "Hoa Mai 2");
		type(account, R.id.editTextOldPass, "123456");
		account.onClickUpdate(null);
		settle();
		assertTrue(dialogShown(account.getString(R.string.alertUpdateInfoSuccess)));
		// Reads the profile back as the shop user, proving the update was saved and not just
		// reported.
		assertEquals("Hoa Mai 2", new JSONObject(call("shop", "GET", "/api/account", null)).getString("fullName"));

		type(account, R.id.editTextPass, "654321");
		type(account, R.id.editTextConfirmPass, "654321");
		account.onClickChangePassword(null);
		settle();
		assertTrue(dialogShown(account.getString(R.string.alertUpdatePasswordSuccess)));
		assertTrue(send(null, "POST", "/api/auth/login", "username=shop&password=654321").contains("accessToken"));
	}

	@Test
	public void checksStopAtTheFirstMissingOrWrongField() {
		AccountActivity account = openAccount(signIn());
		// The alerts show the check order: with the old password still empty, clearing the email
		// gives the email alert, so email is checked before the current password.
		type(account, R.id.editTextPhoneNumber, "12ab");
		account.onClickUpdate(null);
		assertTrue(dialogShown(account.getString(R.string.text_invalid_phonenumber)));
		type(account, R.id.editTextPhoneNumber, "0912345678");
		account.onClickUpdate(null);
		assertTrue(dialogShown(account.getString(R.string.text_input_current_password)));
		type(account, R.id.editTextEmail, "");
		account.onClickUpdate(null);
		assertTrue(dialogShown(account.getString(R.string.text_empty_email)));

		type(account, R.id.editTextOldPass, "123456");
		type(account, R.id.editTextPass, "a");
		type(account, R.id.editTextConfirmPass, "b");
		account.onClickChangePassword(null);
		assertTrue(dialogShown(account.getString(R.string.text_password_not_match)));
		// Matching new passwords with a wrong old one pass the local checks and reach the server,
		// hence settle before the failure alert.
		type(account, R.id.editTextOldPass, "sai");
		type(account, R.id.editTextConfirmPass, "a");
		account.onClickChangePassword(null);
		settle();
		assertTrue(dialogShown(account.getString(R.string.alertActionUnsuccess)));
	}

	@Test
	public void theChosenMapTypeIsStoredAndUsedByTheJourneyMap() {
		MainActivity main = signIn();
		main.onListItemClick(HomeTest.menuList(main), null, 6, 6);
		SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		RadioGroup types = settings.findViewById(R.id.groupMapType);
		// With nothing stored, the first button is checked, so the stored map type starts at 0.
		assertTrue(((RadioButton) types.getChildAt(0)).isChecked());
		((RadioButton) types.getChildAt(1)).performClick();
		assertEquals(1, ShipSSharePreference.getInstance(settings).getMapType());

		// The intents carry no places, so MapActivity stops at its alert, but the map type is
		// applied before that; the background colours under type 1 and type 0 must differ.
		int satellite = mapColor(start(MapActivity.class, new Intent(main, MapActivity.class)));
		ShipSSharePreference.getInstance(settings).putMapType(0);
		assertTrue(satellite != mapColor(start(MapActivity.class, new Intent(main, MapActivity.class))));
	}

	private static int mapColor(MapActivity map) {
		View view = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getView();
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theChartShowsTheTotalAndOneBarAMonth() throws Exception {
		// Creates, enrolls, approves and finishes one order with a shipping cost of 100000, so
		// this month gains a known amount.
		int id = new JSONObject(call("shop", "POST", "/api/shop/orders",
				"fromAddress=Kho&fromDistrictId=102&toAddress=Nha&toDistrictId=101&shippingCost=100000")).getInt("id");
		int enrollment = new JSONObject(call("an.nguyen", "POST", "/api/orders/" + id + "/enroll", "")).getInt("id");
		call("shop", "POST", "/api/shop/orders/" + id + "/approve/" + enrollment, "");
		call("shop", "POST", "/api/shop/orders/" + id + "/finish", "");
		// this year's finished orders: the one above, and the seeded ones of 30 and 7 days ago
		LocalDate today = LocalDate.now();
		// Indexed by month 1 to 12; index 0 stays zero, so summing the whole array gives the
		// year's total.
		int[] months = new int[13];
		months[today.getMonthValue()] += 100000;
		int[][] seeded = {{30, 50000}, {7, 45000}};
		for (int[] order : seeded) {
			LocalDate day = today.minusDays(order[0]);
			// Seeded orders that fall in the previous year, e.g. 7 days before 3 January, are left
			// out.
			if (day.getYear() == today.getYear()) {
				months[day.getMonthValue()] += order[1];
			}
		}
		MainActivity main = signIn();
		main.onListItemClick(HomeTest.menuList(main), null, 3, 3);
		settle();
		View chart = main.grapthFragment.getView();
		// Formatted with grouping commas, e.g. "195,000 VNĐ" when all three orders fall in this
		// year.
		assertTrue(texts(chart).contains(String.format(Locale.US, "%,d VNĐ", IntStream.of(months).sum())));
		LinearLayout bars = (LinearLayout) ((ViewGroup) chart.findViewById(R.id.listGrapths)).getChildAt(0);
		assertEquals(12, bars.getChildCount());
		// This month always holds the tallest bar: at least 100000, while any other month can hold
		// at most 50000 + 45000 = 95000.
		View tallest = ((LinearLayout) bars.getChildAt(today.getMonthValue() - 1).findViewById(R.id.layoutValue)).getChildAt(0);
		for (int m = 1; m <= 12; m++) {
			ViewGroup bar = bars.getChildAt(m - 1).findViewById(R.id.layoutValue);
			assertTrue(texts(bars.getChildAt(m - 1)).contains("T" + m));
			if (months[m] == 0) {
				assertEquals(0, bar.getChildCount());
			} else {
				// Bar heights are proportional to the totals; e.g. 50000 against 145000 expects a
				// height ratio near 0.345, within 0.01.
				assertEquals((double) months[m] / months[today.getMonthValue()],
						bar.getChildAt(0).getLayoutParams().height / (double) tallest.getLayoutParams().height, 0.01);
				// Labels show thousands with a K, e.g. 45000 as "45K"; integer division drops any
				// remainder.
				assertTrue(texts(bars.getChildAt(m - 1)).contains(months[m] / 1000 + "K"));
			}
		}
	}
}
