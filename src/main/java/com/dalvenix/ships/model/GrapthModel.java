/*
 * Builds twelve zeroed monthly IncomeModel entries for the current year and lets DataManager
 * recompute them. The total is stored separately from the list.
 */
package com.dalvenix.ships.model;

import com.dalvenix.ships.utils.DataManager;

import java.util.ArrayList;
import java.util.Calendar;

public class GrapthModel {
	private ArrayList<IncomeModel> listIncome;
	private int total;

	public GrapthModel() {
		Calendar c = Calendar.getInstance();
		listIncome = new ArrayList<IncomeModel>();
		// Months run from 1 to 12, each with zero money; moneyDisplay stays null because setMoney
		// is never called.
		for (int i = 1; i < 13; i++) {
			IncomeModel in = new IncomeModel(c.get(Calendar.YEAR), i, 0);
			listIncome.add(in);
		}
	}

	public ArrayList<IncomeModel> getListIncome() {
		return listIncome;
	}

	public void setListIncome(ArrayList<IncomeModel> listIncome) {
		this.listIncome = listIncome;
	}

	public void calculateListGrapth() {
		listIncome = DataManager.calculateListGrapth(listIncome);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
