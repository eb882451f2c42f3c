/*
 * Fragment base that carries a MenuSidebarModel handed in from outside and kept in a protected
 * field for subclasses.
 */
package com.dalvenix.ships.view.fragment;

import android.support.v4.app.Fragment;

import com.dalvenix.ships.model.MenuSidebarModel;

public class BaseFragment extends Fragment {
	protected MenuSidebarModel menuObject;

	public MenuSidebarModel getMenuObject() {
		return menuObject;
	}

	public void setMenuObject(MenuSidebarModel menuObject) {
		this.menuObject = menuObject;
	}
}
