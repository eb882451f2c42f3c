/*
 * Drives the shop's bill form, opened from the home screen's header button. The main test fills
 * the fields, picks both ends in the city and district picker and accepts a time. It then submits
 * and checks the new order on the server and in the pending list. The other tests cover the input
 * checks, fee parsing, back confirmation, matching a preset place's city by partial name,
 * rebuilding an open picker after recreation, and the fallback for empty province data. openForm,
 * fill, pick and the time dialogs are meant to run in that order. Each step settles the looper so
 * dialogs and requests finish before the next one.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.view.activity.shop.CreateBillActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.custom.EdittextWithFont;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J6: create a bill. */
public class CreateBillTest extends AppTestBase {

	/**
	 * The header's right button on home queues the form's intent, which is checked and then built
	 * through start so the form's own requests finish.
	 */
	private static CreateBillActivity openForm(MainActivity main) {
		main.onClickHeaderRight(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateBillActivity.class.getName(), intent.getComponent().getClassName());
		return start(CreateBillActivity.class, intent);
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Fills every field except the places and the time, which need their dialogs.
	 */
	private static void fill(CreateBillActivity form) {
		type(form, R.id.editTextFrom, "15 Lý Thái Tổ");
		type(form, R.id.editTextTo, "7 Trần Duy Hưng");
		type(form, R.id.edtShipFee, "30000");
		type(form, R.id.edtProductFee, "100000");
		type(form, R.id.edtTotalFee, "130000");
		type(form, R.id.edtReveicerName, "Nguyễn Hoa");
		type(form, R.id.edtReceiverPhoneNumber, "0912000111");
	}

	private static void clickButton(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		settle();
	}

	/**
	 * city and district are indexes into the picker's two lists. Rows are made with getView and
	 * clicked directly, so the choice relies on each row's own click listener, not on the
	 * ListView's item-click handling.
	 */
	private static void pick(CreateBillActivity form, int placeId, int city, int district) {
		form.findViewById(placeId).performClick();
		settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView cities = picker.findViewById(R.id.listZone), districts = picker.findViewById(R.id.listAirport);
		cities.getAdapter().getView(city, null, cities).performClick();
		districts.getAdapter().getView(district, null, districts).performClick();
		clickButton(picker, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aFilledFormCreatesTheOrderAndThePendingListShowsIt() throws Exception {
		MainActivity main = signIn();
		CreateBillActivity form = openForm(main);
		fill(form);
		// Typed as "30000", the fee field shows it with a grouping comma.
		assertEquals("30,000", ((EditText) form.findViewById(R.id.edtShipFee)).getText().toString());

		// each end from the picker: from Hải Châu, Đà Nẵng; to Cầu Giấy, Hà Nội
		int daNang = 2, haiChau = 0, haNoi = 0, cauGiay = 3;
		// The from end is the third city's first district; the to end is the first city's fourth
		// district.
		pick(form, R.id.txtFromProvince, daNang, haiChau);
		pick(form, R.id.txtToProvince, haNoi, cauGiay);
		assertEquals("Hải Châu, Đà Nẵng", ((TextView) form.findViewById(R.id.txtFromProvince)).getText().toString());
		assertEquals("Cầu Giấy, Hà Nội", ((TextView) form.findViewById(R.id.txtToProvince)).getText().toString());

		// Choosing the time opens two dialogs in turn, and each is accepted with its preset value.
		form.findViewById(R.id.layoutChoseTime).performClick();
		clickButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		clickButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

		// On success the form finishes and sets a result carrying UPDATE_BILLING as true.
		form.onClickCreateBill(null);
		settle();
		assertTrue(form.isFinishing());
		Intent result = shadowOf(form).getResultIntent();
		assertTrue(result.getBooleanExtra("UPDATE_BILLING", false));

		// Expects the server to give the new order id 8.
		JSONObject created = new JSONObject(call("shop", "GET", "/api/shop/orders/8", null));
		assertEquals("7 Trần Duy Hưng", created.getString("toAddress"));
		assertEquals("Hải Châu", created.getString("fromDistrict"));
		assertEquals("Cầu Giấy", created.getString("toDistrict"));
		// The fees reach the server as plain integers, without their grouping marks.
		assertEquals(30000, created.getInt("shippingCost"));
		assertEquals(130000, created.getInt("amount"));

		// Robolectric does not hand results back by itself, so the form's result is delivered to
		// home here, which then reloads the pending list.
		shadowOf(main).receiveResult(form.getIntent(), Activity.RESULT_OK, result);
		settle();
		assertEquals(4, PendingOrdersTest.groups(main).getExpandableListAdapter().getGroupCount());
		assertShows(main, "đến 7 Trần Duy Hưng");
	}

	@Test
	public void checksStopAtTheFirstEmptyOrBadFieldAndAtAMissingTime() {
		CreateBillActivity form = openForm(signIn());
		fill(form);
		// Only one field is cleared; checkInput stops at the first bad field and gives it focus.
		type(form, R.id.edtReveicerName, "");
		assertFalse(form.checkInput());
		assertTrue(form.findViewById(R.id.edtReveicerName).isFocused());

		type(form, R.id.edtReveicerName, "Nguyễn Hoa");
		// A five-digit number fails the phone check.
		type(form, R.id.edtReceiverPhoneNumber, "12345");
		assertFalse(form.checkInput());
		assertTrue(form.findViewById(R.id.edtReceiverPhoneNumber).isFocused());

		type(form, R.id.edtReceiverPhoneNumber, "0912000111");
		// With all fields valid, the missing time is the next failure, and it is reported in an
		// alert instead of by focus.
		assertFalse(form.checkInput());
		assertTrue(dialogShown(form.getString(R.string.textErrorEmptyTimeReceive)));
	}

	@Test
	public void feesAreReadWithoutTheirGroupingMarks() {
		CreateBillActivity form = openForm(signIn());
		EdittextWithFont fee = form.findViewById(R.id.edtShipFee);
		// Both dot and comma are dropped as grouping marks: "1.500.000" gives 1500000 and "2,000"
		// gives 2000.
		fee.setText("1.500.000");
		assertEquals(1500000, form.getFeeValue(fee));
		fee.setText("2,000");
		assertEquals(2000, form.getFeeValue(fee));
	}

	@Test
	public void backBeforeCreatingAsksToConfirm() {
		CreateBillActivity form = openForm(signIn());
		// Back only asks; the form finishes after the positive button of that alert.
		form.onBackPressed();
		assertFalse(form.isFinishing());
		assertTrue(dialogShown(form.getString(R.string.textConfirmCancel)));
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}

	@Test
	public void aPlaceWhoseCityIsNamedOtherwiseTakesTheCityThatContainsTheName() throws Exception {
		MainActivity main = signIn();
		ShipPlace from = new ShipPlace();
		from.setCityName("Thành phố Đà Nẵng");
		from.setDistrictName("Hải Châu");
		// The FROM_PLACE extra names its city with a longer name than the province list uses; the
		// form takes the listed city whose name that longer name contains.
		CreateBillActivity form = start(CreateBillActivity.class, new Intent(main, CreateBillActivity.class).putExtra("FROM_PLACE", from));
		assertEquals("Hải Châu, Đà Nẵng", ((TextView) form.findViewById(R.id.txtFromProvince)).getText().toString());
		fill(form);
		form.findViewById(R.id.layoutChoseTime).performClick();
		clickButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		clickButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		form.onClickCreateBill(null);
		settle();
		assertEquals("Hải Châu", new JSONObject(call("shop", "GET", "/api/shop/orders/8", null)).getString("fromDistrict"));
	}

	@Test
	public void anOpenPickerIsBuiltAgainWhenTheFormIsRecreated() {
		MainActivity main = signIn();
		// The controller is kept so recreate() can destroy the form and build it again while the
		// picker is open.
		ActivityController<CreateBillActivity> form = Robolectric.buildActivity(CreateBillActivity.class, new Intent(main, CreateBillActivity.class)).setup();
		settle();
		form.get().findViewById(R.id.txtFromProvince).performClick();
		settle();
		form.recreate();
		settle();
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.listZone);
		// After recreation the newest dialog must be a picker whose city list is filled again,
		// starting with the first bundled city.
		assertEquals("Hà Nội", texts(cities.getAdapter().getView(0, null, cities)).get(0));
	}

	@Test
	public void anEmptyProvinceListFallsBackToTheBundledOne() {
		CreateBillActivity form = openForm(signIn());
		// An empty JSON array as the province answer makes the form use the bundled list: its
		// first city and first district for the from end, and the first city for cityTo.
		form.processData("[]");
		settle();
		assertEquals("Ba Đình, Hà Nội", ((TextView) form.findViewById(R.id.txtFromProvince)).getText().toString());
		assertEquals("Hà Nội", form.cityTo.getCityName());
	}
}
