package com.dalvenix.ships.view.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.dalvenix.ships.shop.R;
import com.dalvenix.ships.store.ShipSSharePreference;
import com.dalvenix.ships.view.activity.LoginActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screen with the side menu: what BABaseActivity gives, and the way to the sign-in
 * screen.
 */
public abstract class BaseABSActivity extends SlidingFragmentActivity {
	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		showProgressDialog(getString(R.string.TEXT_WAITING));
	}

	public void showProgressDialog(String message) {
		progressDialog = BABaseActivity.showProgress(this, progressDialog, message);
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showKeyBoard(View view) {
		BABaseActivity.showKeyBoard(this, view);
	}

	public void hideAllKeyBoard() {
		BABaseActivity.hideAllKeyBoard(this);
	}

	/** Shows the sign-in screen in place of this one. */
	public void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/** Logs out: the stored session is cleared, then the sign-in screen shows. */
	public void outToLogin() {
		ShipSSharePreference.getInstance(this).logoutUser();
		goToLogin();
	}
}
