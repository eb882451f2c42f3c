/*
 * Checks, without the app's screens, the rules the screens rely on. These are how ParserUtility
 * turns server JSON into models, how IncomeModel writes money and DataManager scales chart bars,
 * how ShipPlace and ShipInbox come back from a Parcel, and the defaults ShipSSharePreference
 * returns after clear. Each test builds its input inline and asserts field by field.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.util.Pair;

import com.dalvenix.ships.model.GrapthModel;
import com.dalvenix.ships.model.IncomeModel;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.model.shipper.ShipInbox;
import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;
import com.dalvenix.ships.model.shop.ShopBillingDetail;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.DataManager;
import com.dalvenix.ships.utils.ParserUtility;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the jobs rest on: parsing, money display, chart bars, parceling, stored defaults. */
public class RulesTest extends AppTestBase {

	@Test
	public void pendingOrdersParseWithTheirEnrollmentsOrTheNoInfoRow() throws JSONException {
		ArrayList<Pair<ShopBilling, ArrayList<ShipperModel>>> list = ParserUtility.getListShopBillingFromJSON(
				"[{\"id\":3,\"toAddress\":\"Kim Mã\",\"shippingCost\":30000,\"distance\":2.5,\"enrollments\":[{\"id\":7,\"userName\":\"an\",\"vip\":true}]},"
						+ "{\"id\":4,\"enrollments\":[]}]");
		assertEquals(3, list.get(0).first.getId());
		assertEquals("Kim Mã", list.get(0).first.getToPlace().getPlaceName());
		// shippingCost is read into the fee, and the shipper's id and vip flag come from the
		// enrollment.
		assertEquals(30000, list.get(0).first.getShipFee());
		assertEquals(7, list.get(0).second.get(0).getId());
		assertTrue(list.get(0).second.get(0).isVip());
		// An empty enrollments array still gives one child, a row of object type 2, so the group
		// has something to show.
		assertEquals(1, list.get(1).second.size());
		assertEquals(2, list.get(1).second.get(0).getObjectType());
		try {
			// An order with no enrollments key at all fails the parse rather than giving an empty
			// child list.
			ParserUtility.getListShopBillingFromJSON("[{\"id\":5}]");
			fail("an order without enrollments");
		} catch (NullPointerException | JSONException expected) {
			// the list's loader treats both as no data
		}
	}

	@Test
	public void ordersWithAShipperNeedTheirEnrollment() throws JSONException {
		ShopBillingDetail detail = ParserUtility.getShopBillingDetailFromJson(
				"{\"id\":9,\"fromLatitude\":21.5,\"enrollment\":{\"userName\":\"binh\",\"likes\":2,\"liked\":true}}");
		assertEquals(9, detail.getId());
		// fromLatitude alone fills the from place's coordinate, and the enrollment object becomes
		// the shipper model.
		assertEquals(21.5, detail.getFromPlace().getPlaceCoordinate().latitude, 0);
		assertEquals("binh", detail.getShipperModel().getName());
		assertEquals(2, detail.getShipperModel().getLikes());
		assertTrue(detail.getShipperModel().isLiked());
		try {
			ParserUtility.getListShopBillingDetailFromJson("[{\"id\":9}]");
			fail("no enrollment");
		} catch (NullPointerException | JSONException expected) {
			// a JSON null enrollment fails the whole list
		}
	}

	@Test
	public void notificationsParseTheirDataAndTimeInItsOffset() throws Exception {
		ArrayList<ShipInbox> list = ParserUtility.getListShipInboxFromJson("[{\"id\":4,\"modifiedTime\":\"2026-12-17T10:20:30+07:00\","
				+ "\"data\":{\"action\":\"ENROLL\",\"orderId\":8,\"enrollmentId\":12,\"ownerName\":\"An\"}},"
				+ "{\"id\":5,\"modifiedTime\":\"bad\",\"data\":{\"action\":\"BROADCAST\"}}]");
		ShipInbox first = list.get(0);
		assertEquals(4, first.getId());
		assertEquals(8, first.getOrderId());
		assertEquals(12, first.getEnrollId());
		assertEquals("An", first.getAlertMessage());
		// The expected value comes from java.time with the same offset, so the parser must keep
		// +07:00 rather than use the device's zone.
		assertEquals(java.time.OffsetDateTime.parse("2026-12-17T10:20:30+07:00").toEpochSecond(), first.getTimeInbox());
		// A time that does not parse gives 0, and a notice without an owner name gets a fixed
		// default message.
		assertEquals(0, list.get(1).getTimeInbox());
		assertEquals("Thông báo", list.get(1).getAlertMessage());
	}

	@Test
	public void provincesParseWithTheirDistricts() throws JSONException {
		ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list = ParserUtility.getListProvinceFromJson(
				"[{\"id\":1,\"name\":\"Hà Nội\",\"districts\":[{\"id\":101,\"name\":\"Ba Đình\"}]}]");
		assertEquals(1, list.get(0).first.getCityId());
		assertEquals("Hà Nội", list.get(0).first.getCityName());
		assertEquals(101, list.get(0).second.get(0).getDistrictId());
		assertEquals("Ba Đình", list.get(0).second.get(0).getDistrictName());
	}

	@Test
	public void monthReportFillsEveryMonthAndBrokenJsonGivesNull() {
		GrapthModel model = ParserUtility.getGrapthModelFromJson("{\"total\":3500000,\"months\":{\"3\":1500,\"11\":3500000}}");
		assertEquals(3500000, model.getTotal());
		// Months absent from the map still get an entry. Keys are month numbers, so month 3 sits
		// at index 2 and month 11 at index 10, and month 1, with no value, shows an empty string.
		assertEquals(12, model.getListIncome().size());
		assertEquals("1K", model.getListIncome().get(2).getMoneyDisplay());
		assertEquals("3M", model.getListIncome().get(10).getMoneyDisplay());
		assertEquals("", model.getListIncome().get(0).getMoneyDisplay());
		// Truncated JSON and an empty string give null instead of throwing.
		assertNull(ParserUtility.getGrapthModelFromJson("{\"total\":1"));
		assertNull(ParserUtility.getGrapthModelFromJson(""));
	}

	@Test
	public void moneyIsShownInWholeThousandsMillionsOrBillions() {
		IncomeModel income = new IncomeModel(2026, 1, 0);
		int[] money = {999, 1500, 999999, 2500000, 1200000000};
		// Values are cut down, not rounded: 999 shows 0K, 1500 1K, 999999 999K, 2500000 2M and
		// 1200000000 1B.
		String[] shown = {"0K", "1K", "999K", "2M", "1B"};
		for (int i = 0; i < money.length; i++) {
			income.setMoney(money[i]);
			assertEquals(shown[i], income.getMoneyDisplay());
		}
	}

	@Test
	public void barsAreMeasuredAgainstTheLargestMonth() {
		ArrayList<IncomeModel> months = new ArrayList<>(Arrays.asList(new IncomeModel(2026, 1, 0),
				new IncomeModel(2026, 2, 50), new IncomeModel(2026, 3, 200)));
		DataManager.calculateListGrapth(months);
		assertEquals(0f, months.get(0).getGrapthValue(), 0);
		// Each value is divided by the largest month: 50 / 200 = 0.25, 200 / 200 = 1, and 0 stays
		// 0.
		assertEquals(0.25f, months.get(1).getGrapthValue(), 1e-6);
		assertEquals(1f, months.get(2).getGrapthValue(), 0);
		// Heights follow the same ratio, within one pixel for rounding.
		assertEquals(months.get(2).getHeightGrapth() / 4, months.get(1).getHeightGrapth(), 1);
		assertEquals(0, months.get(0).getHeightGrapth());

		ArrayList<IncomeModel> none = new ArrayList<>(Arrays.asList(new IncomeModel(2026, 1, 0)));
		DataManager.calculateListGrapth(none);
		// With every month at zero the bar value is still 0, not the result of a division by zero.
		assertEquals(0f, none.get(0).getGrapthValue(), 0);
	}

	@Test
	public void placesAndNotificationsSurviveParceling() {
		ShipPlace place = new ShipPlace("Kho", null, new LatLng(21.1, 105.9));
		place.setCityId(1);
		place.setCityName("Hà Nội");
		place.setDistrictId(102);
		place.setDistrictName("Hoàn Kiếm");
		Parcel parcel = Parcel.obtain();
		place.writeToParcel(parcel, 0);
		// Reading starts again from position 0, where writing began.
		parcel.setDataPosition(0);
		ShipPlace copy = (ShipPlace) ShipPlace.CREATOR.createFromParcel(parcel);
		// The copy joins the place, district and city names into one address.
		assertEquals("Kho, Hoàn Kiếm, Hà Nội", copy.getPlaceAddress());
		assertEquals(102, copy.getDistrictId());
		assertEquals(105.9, copy.getPlaceCoordinate().longitude, 0);

		ShipInbox inbox = new ShipInbox(3, "An", "now", "hi");
		inbox.setAction("ENROLL");
		inbox.setOrderId(8);
		inbox.setEnrollId(12);
		parcel = Parcel.obtain();
		inbox.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ShipInbox inboxCopy = (ShipInbox) ShipInbox.CREATOR.createFromParcel(parcel);
		assertEquals("ENROLL", inboxCopy.getAction());
		assertEquals(8, inboxCopy.getOrderId());
		assertEquals(12, inboxCopy.getEnrollId());
		// The id does not travel through the parcel: 3 was set and the copy reads 0.
		assertEquals(0, inboxCopy.getId());
	}

	@Test
	public void storedValuesHaveTheirDefaults() {
		ShipSSharePreference preference = ShipSSharePreference.getInstance(RuntimeEnvironment.getApplication());
		preference.clear();
		assertEquals(0, preference.getMapType());
		assertEquals(-1, preference.getUserId());
		assertNull(preference.getAccessToken());
		assertEquals("", preference.getUserName());
		assertFalse(preference.getLoginStatus());
		preference.putMapType(-5);
		// A negative map type is read back as the default 0.
		assertEquals(0, preference.getMapType());
	}
}
