/*
 * Serves as the base for the app's screens. A back press goes to the abstract onKeyBack. Each
 * activity creates one progress dialog lazily, reuses it and dismisses it. The static dialog and
 * keyboard helpers are package-visible so BaseABSActivity, which has a different superclass, can
 * share them.
 */
package com.dalvenix.ships.view.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvenix.ships.shop.R;

/**
 * Base of the app's screens: a progress dialog, the soft keyboard, and back leading to onKeyBack.
 */
public abstract class BABaseActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	public abstract void onKeyBack();

	@Override
	public void onBackPressed() {
		onKeyBack();
	}

	public void showProgressDialog() {
		showProgressDialog(getString(R.string.TEXT_WAITING));
	}

	public void showProgressDialog(String message) {
		// The returned dialog is stored back, so the first call creates it and later calls reuse
		// it with the new message.
		progressDialog = showProgress(this, progressDialog, message);
	}

	public void closeProgressDialog() {
		// Does nothing if the dialog was never shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showKeyBoard(View view) {
		showKeyBoard(this, view);
	}

	public void hideAllKeyBoard() {
		hideAllKeyBoard(this);
	}

	/** Shows the dialog with the message, making it on first use. */
	static ProgressDialog showProgress(Activity activity, ProgressDialog dialog, String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			// Not cancelable, so back or an outside touch can't close it; only closeProgressDialog
			// does.
			dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	static void showKeyBoard(Activity activity, View view) {
		view.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	static void hideAllKeyBoard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
