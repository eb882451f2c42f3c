/*
 * Response shape that holds a status string and a list of GeometryResult entries.
 */
package com.dalvenix.ships.model;

import java.util.ArrayList;

public class GetGeometryModel {
	public String status;
	public ArrayList<GeometryResult> results;
}
