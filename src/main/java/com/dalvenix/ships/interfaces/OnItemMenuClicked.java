/*
 * Callback with the same arguments as a ListView item click: list, row view, position and row id.
 */
package com.dalvenix.ships.interfaces;

import android.view.View;
import android.widget.ListView;

public interface OnItemMenuClicked {

	public void onListItemClick(ListView l, View v, int position, long id);
}
