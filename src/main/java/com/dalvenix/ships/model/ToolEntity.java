/*
 * Side-menu entry: a fixed id, name and icon, plus a badge count and a selected flag that change
 * as the menu is used.
 */
package com.dalvenix.ships.model;

/**
 * One side-menu entry: its id (what MainActivity switches on), name, icon and badge count.
 */
public class ToolEntity {
	private int toolId;
	private String toolName;
	private int toolResId;
	private int numberNotify;
	private boolean selected;

	/**
	 * toolResId stays 0 with this constructor. numberNotify starts at 0 and selected at false in
	 * both constructors.
	 */
	public ToolEntity(int toolId, String toolName) {
		this.toolId = toolId;
		this.toolName = toolName;
	}

	public ToolEntity(int toolId, String toolName, int toolResId) {
		this(toolId, toolName);
		this.toolResId = toolResId;
	}

	public int getToolId() {
		return toolId;
	}

	public String getToolName() {
		return toolName;
	}

	public int getToolResId() {
		return toolResId;
	}

	public int getNumberNotify() {
		return numberNotify;
	}

	public void setNumberNotify(int numberNotify) {
		this.numberNotify = numberNotify;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
