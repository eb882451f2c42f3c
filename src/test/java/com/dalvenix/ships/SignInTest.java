/*
 * Covers signing in with LoginActivity. The right password stores a token and login status and
 * shows the home screen. An empty field or a wrong password keeps the login screen open with an
 * alert, starts no activity and leaves the user signed out.
 */
package com.dalvenix.ships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.LoginActivity;
import com.dalvenix.ships.view.activity.shop.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: sign in. */
public class SignInTest extends AppTestBase {

	@Test
	public void rightPasswordStoresTokenAndOpensHome() {
		MainActivity main = signIn();
		ShipSSharePreference preference = ShipSSharePreference.getInstance(main);
		assertTrue(preference.getLoginStatus());
		assertTrue(preference.getAccessToken().length() > 10);
		assertShows(main, "SHIPPER QUANH ĐÂY");
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsMessageAndNoHome() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTextUserName)).setText("shop");
		login.findViewById(R.id.btnLogin).performClick();
		// With the password empty, the empty-field alert is read straight after the click.
		assertEquals(login.getString(R.string.textEmptyLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) login.findViewById(R.id.editTextPassword)).setText("sai");
		login.findViewById(R.id.btnLogin).performClick();
		// The wrong-password alert is waited for with waitFor rather than read at once.
		waitFor("error", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("không đúng"));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(ShipSSharePreference.getInstance(login).getLoginStatus());
	}
}
