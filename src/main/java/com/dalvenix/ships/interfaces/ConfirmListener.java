/*
 * Callback pair with one method for accepting a choice and one for cancelling it.
 */
package com.dalvenix.ships.interfaces;

public interface ConfirmListener {

	public void doAccept();

	public void doCancel();
}
