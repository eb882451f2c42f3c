/*
 * Click callback that passes a single integer id to its handler.
 */
package com.dalvenix.ships.interfaces;

public interface OnClickItemDeleteAdapter {

	public void onClick(int id);
}
