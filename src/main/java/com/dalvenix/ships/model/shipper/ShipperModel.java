/*
 * Shipper list row. A real shipper is filled from JSON by bindJSONData, while placeholder rows
 * need only an objectType. The like, dislike and favourite setters let a screen change the row
 * locally after a server action.
 */
package com.dalvenix.ships.model.shipper;

import com.dalvenix.ships.utils.ParserUtility;

import org.json.JSONObject;

/**
 * A shipper as an enrollment or a favourite shows it. id is the enrollment's (or favourite's) id.
 * objectType tells the list rows apart: 0 a shipper, 1 the loading row, 2 the no-info row.
 */
public class ShipperModel {
	private int objectType;
	private int id;
	private String name;
	private String fullName;
	private String phoneNumber;
	private int orders;
	private int likes;
	private int dislike;
	private boolean liked;
	private boolean disliked;
	private boolean favorite;
	private boolean vip;

	public ShipperModel() {
	}

	/**
	 * For placeholder rows; every other field keeps its default: 0, null or false.
	 */
	public ShipperModel(int objectType) {
		this.objectType = objectType;
	}

	/**
	 * objectType is never read from JSON, so a bound row keeps the type it was built with: 0 from
	 * the no-arg constructor. The JSON key "userName" fills name, and "dislikes" fills dislike.
	 */
	public void bindJSONData(JSONObject jsonObj) {
		id = ParserUtility.getIntValue(jsonObj, "id");
		name = ParserUtility.getStringValue(jsonObj, "userName");
		fullName = ParserUtility.getStringValue(jsonObj, "fullName");
		phoneNumber = ParserUtility.getStringValue(jsonObj, "phoneNumber");
		orders = ParserUtility.getIntValue(jsonObj, "orders");
		likes = ParserUtility.getIntValue(jsonObj, "likes");
		dislike = ParserUtility.getIntValue(jsonObj, "dislikes");
		liked = ParserUtility.getBooleanValue(jsonObj, "liked");
		disliked = ParserUtility.getBooleanValue(jsonObj, "disliked");
		favorite = ParserUtility.getBooleanValue(jsonObj, "favorite");
		vip = ParserUtility.getBooleanValue(jsonObj, "vip");
	}

	public int getObjectType() {
		return objectType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Returns the same field as getPhoneNumber.
	 */
	public String getPhone() {
		return phoneNumber;
	}

	public int getOrders() {
		return orders;
	}

	public int getLikes() {
		return likes;
	}

	/**
	 * Changes only the count, not liked. A caller must set both. A negative count undoes a like: 5
	 * with addLike(-1) gives 4.
	 */
	public void addLike(int count) {
		likes += count;
	}

	public int getDislike() {
		return dislike;
	}

	/**
	 * Same as addLike, for the dislike count only.
	 */
	public void addDislike(int count) {
		dislike += count;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isDisliked() {
		return disliked;
	}

	public void setDisliked(boolean disliked) {
		this.disliked = disliked;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isVip() {
		return vip;
	}
}
