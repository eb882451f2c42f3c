package com.dalvenix.ships.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalvenix.ships.interfaces.ConfirmListener;
import com.dalvenix.ships.interfaces.DialogListener;
import com.dalvenix.ships.shop.R;

public final class DialogUtility {

	/**
	 * One button; an empty button text shows "Đóng". The listener, when given, runs after the
	 * button is tapped.
	 */
	public static void showDialogAlert(Context context, String title, String message,
			String buttonText, final DialogListener listener) {
		// setCancelable(false) leaves the button as the only way to close the dialog, so the
		// listener, when set, runs each time.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(StringUtility.isEmpty(buttonText)
						? context.getString(R.string.textClose) : buttonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (listener != null) {
									// Two helpers build and show AlertDialogs at once, each
									// reporting the user's choice through a listener.
									// showDialogConfirm is a fixed form of showDialogPick, with an
									// empty title and the app's own cancel and accept strings.
									listener.after();
								}
							}
						}).show();
	}

	/** "Đồng ý" calls doAccept, "Huỷ bỏ" doCancel. */
	public static void showDialogConfirm(Context context, String message, ConfirmListener listener) {
		// The title is the empty string, so no title text is shown.
		showDialogPick(context, "", message, context.getString(R.string.cancel),
				context.getString(R.string.textAccept), listener);
	}

	/** Two choices: the cancel text calls doCancel, the accept text doAccept. */
	public static void showDialogPick(Context context, String title, String message,
			String cancelText, String acceptText, final ConfirmListener listener) {
		// Back or an outside tap closes this dialog without calling either listener method.
		// listener must not be null, since both clicks call it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.doCancel();
					}
				}).setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.doAccept();
					}
				}).show();
	}
}
