/*
 * Abstract shop-screen fragment with a back-key hook, plus page constants NEXT = 0 and BACK = 1.
 */
package com.dalvenix.ships.view.fragment.shop;

import android.support.v4.app.Fragment;

public abstract class BaseShopFragment extends Fragment {
    public static final int NEXT = 0;
    public static final int BACK = NEXT + 1;

    public abstract boolean onKeyBack();
}
