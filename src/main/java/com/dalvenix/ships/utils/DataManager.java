package com.dalvenix.ships.utils;

import android.content.Context;
import android.util.Pair;

import com.dalvenix.ships.model.IncomeModel;
import com.dalvenix.ships.model.ShipPlace;
import com.dalvenix.ships.model.ToolEntity;
import com.dalvenix.ships.shop.R;

import java.util.ArrayList;

public final class DataManager {
	/** Height in dp of the tallest bar of the income chart. */
	private static final int GRAPTH_MAX_HEIGHT_DP = 200;

	/**
	 * The side menu. The ids are what MainActivity.onListItemClick switches on; 4 is the orders
	 * entry that carries the day's order count.
	 */
	public static ArrayList<ToolEntity> genToolMenuEntitiesShipper(Context context) {
		ArrayList<ToolEntity> list = new ArrayList<>();
		list.add(new ToolEntity(0, context.getString(R.string.titleHome), R.drawable.ic_menu_home));
		list.add(new ToolEntity(3, context.getString(R.string.titleNote), R.drawable.ic_menu_notify));
		list.add(new ToolEntity(4, context.getString(R.string.titleOrders), R.drawable.ic_menu_orders));
		list.add(new ToolEntity(8, context.getString(R.string.titleGrapth), R.drawable.ic_menu_chart));
		list.add(new ToolEntity(6, context.getString(R.string.titleFavourite), R.drawable.ic_menu_favourite));
		list.add(new ToolEntity(5, context.getString(R.string.titleAccount), R.drawable.ic_menu_account));
		list.add(new ToolEntity(7, context.getString(R.string.titleSetting), R.drawable.ic_menu_setting));
		list.add(new ToolEntity(20, context.getString(R.string.titleLogout), R.drawable.ic_menu_logout));
		list.get(0).setSelected(true);
		return list;
	}

	/**
	 * The bundled provinces and their districts, used when the server's list can't be had.
	 */
	public static ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> genListTownShip() {
		ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> list = new ArrayList<>();
		list.add(province(1, "Hà Nội", 101, "Ba Đình", "Hoàn Kiếm", "Tây Hồ", "Long Biên", "Cầu Giấy",
				"Đống Đa", "Hai Bà Trưng", "Hoàng Mai", "Thanh Xuân", "Hà Đông"));
		list.add(province(2, "Hồ Chí Minh", 201, "Quận 1", "Quận 3", "Quận 5", "Quận 7", "Quận 10",
				"Bình Thạnh", "Phú Nhuận", "Tân Bình", "Gò Vấp", "Thủ Đức"));
		list.add(province(3, "Đà Nẵng", 301, "Hải Châu", "Thanh Khê", "Sơn Trà", "Ngũ Hành Sơn",
				"Liên Chiểu", "Cẩm Lệ"));
		return list;
	}

	private static Pair<ShipPlace, ArrayList<ShipPlace>> province(int id, String name,
			int firstDistrictId, String... districts) {
		ArrayList<ShipPlace> list = new ArrayList<>();
		for (int i = 0; i < districts.length; i++) {
			list.add(ShipPlace.newDistrictInstance(firstDistrictId + i, districts[i]));
		}
		return new Pair<>(ShipPlace.newCityInstance(id, name), list);
	}

	/**
	 * Each month's bar against the largest month: grapthValue is money / largest (0 to 1) and
	 * heightGrapth that share of the tallest bar in pixels. With no money at all every bar is 0.
	 */
	public static ArrayList<IncomeModel> calculateListGrapth(ArrayList<IncomeModel> list) {
		int max = 0;
		for (IncomeModel income : list) {
			max = Math.max(max, income.getMoney());
		}
		int maxHeight = ConfigUtility.dpToPixel(GRAPTH_MAX_HEIGHT_DP);
		for (IncomeModel income : list) {
			float value = max > 0 ? (float) income.getMoney() / max : 0;
			income.setGrapthValue(value);
			income.setHeightGrapth(Math.round(value * maxHeight));
		}
		return list;
	}
}
