/*
 * Handles sign-in for the launcher screen. On create, a stored login status skips the layout and
 * moves straight on; otherwise the user name and password are checked for blanks and sent through
 * ApiController.doLogin. The listener's two callbacks split the outcome: the one with a response
 * code shows the server's message or a generic retry text, and the one with the body stores the
 * session before moving on. Both close the progress dialog first.
 */
package com.dalvenix.ships.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvenix.ships.api.ApiController;
import com.dalvenix.ships.interfaces.ResponseListener;
import com.dalvenix.ships.model.response.ErrorResponse;
import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.utils.DialogUtility;
import com.dalvenix.ships.utils.ParserUtility;
import com.dalvenix.ships.utils.StringUtility;
import com.dalvenix.ships.view.activity.shop.MainActivity;
import com.dalvenix.ships.view.base.BABaseActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen, the launcher. A stored session goes straight on to MainActivity.
 */
public class LoginActivity extends BABaseActivity {
	EditText editTextUserName, editTextPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so a signed-in user never gets the layout; the return
		// keeps the field lookups from running on an activity that is finishing.
		if (ShipSSharePreference.getInstance(this).getLoginStatus()) {
			goToMain();
			return;
		}
		setContentView(R.layout.activity_login);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
	}

	public void onClickLogin(View v) {
		// Only the user name is trimmed; the password is sent as typed, though isEmpty still
		// rejects one made only of spaces.
		final String userName = editTextUserName.getEditableText().toString().trim();
		String password = editTextPassword.getEditableText().toString();
		if (StringUtility.isEmpty(userName) || StringUtility.isEmpty(password)) {
			DialogUtility.showDialogAlert(this, "", getString(R.string.textEmptyLogin), "", null);
			return;
		}
		showProgressDialog();
		ApiController.doLogin(this, userName, password, new ResponseListener() {
			@Override
			public void processResponse(int responseCode, String content) {
				closeProgressDialog();
				ErrorResponse error = null;
				try {
					error = new Gson().fromJson(content, ErrorResponse.class);
				} catch (RuntimeException e) {
					// not an error body: the generic message below
				}
				DialogUtility.showDialogAlert(LoginActivity.this, "", error == null
						|| StringUtility.isEmpty(error.getMessage())
						? getString(R.string.text_error_retry) : error.getMessage(), "", null);
			}

			@Override
			public void processResponse(String message) {
				closeProgressDialog();
				try {
					JSONObject session = new JSONObject(message);
					ShipSSharePreference preference = ShipSSharePreference.getInstance(LoginActivity.this);
					preference.putRequestToken(ParserUtility.getStringValue(session, "accessToken"));
					preference.putStringValue(ShipSSharePreference.SHIPS_TYPE_TOKEN,
							ParserUtility.getStringValue(session, "tokenType"));
					// Stores the trimmed name captured before the request, not a fresh read of the
					// field.
					preference.putUserName(userName);
					// Written last, after the token and token type, so the shortcut in onCreate
					// only sees a true status once the session values are stored.
					preference.putLoginStatus(true);
					goToMain();
				} catch (JSONException e) {
					DialogUtility.showDialogAlert(LoginActivity.this, "", getString(R.string.text_error_retry), "", null);
				}
			}
		});
	}

	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onKeyBack() {
		finish();
	}
}
