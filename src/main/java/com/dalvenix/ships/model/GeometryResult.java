/*
 * One result entry that pairs a formatted address string with its Geometry; both fields are
 * public.
 */
package com.dalvenix.ships.model;

public class GeometryResult {
	public String formatted_address;
	public Geometry geometry;
}
