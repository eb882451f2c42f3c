/*
 * Monthly income record holding a year, a month, an amount, a graph value and a bar height, plus
 * short display text derived from the amount.
 */
package com.dalvenix.ships.model;

public class IncomeModel {

	private int year;
	private int month;
	private int money;
	private float grapthValue;
	private int heightGrapth;
	private String moneyDisplay;

	public IncomeModel(int year, int month, int money, float grapthValue) {
		this.year = year;
		this.month = month;
		this.money = money;
		this.grapthValue = grapthValue;
	}

	/**
	 * Leaves grapthValue at 0 and moneyDisplay null, because only setMoney fills in the display
	 * text.
	 */
	public IncomeModel(int year, int month, int money) {
		this.year = year;
		this.month = month;
		this.money = money;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getMoney() {
		return money;
	}

	/**
	 * Derives moneyDisplay by truncating integer division: 0 gives "", 25500 gives "25K", 2500000
	 * gives "2M", and 1500000000 gives "1B". Amounts from 1 to 999 give "0K", and so do negative
	 * amounts such as -500, because they fall into the first branch.
	 */
	public void setMoney(int money) {
		this.money = money;
		if (money == 0)
			moneyDisplay = "";
		else if (money < 1000000)
			moneyDisplay = (money / 1000) + "K";
		else if (money < 1000000000)
			moneyDisplay = (money / 1000000) + "M";
		else
			moneyDisplay = (money / 1000000000) + "B";
	}

	public float getGrapthValue() {
		return grapthValue;
	}

	public void setGrapthValue(float grapthValue) {
		this.grapthValue = grapthValue;
	}

	public int getHeightGrapth() {
		return heightGrapth;
	}

	public void setHeightGrapth(int heightGrapth) {
		this.heightGrapth = heightGrapth;
	}

	public String getMoneyDisplay() {
		return moneyDisplay;
	}

	/**
	 * Overrides the derived text, but a later setMoney call overwrites it again.
	 */
	public void setMoneyDisplay(String moneyDisplay) {
		this.moneyDisplay = moneyDisplay;
	}
}
