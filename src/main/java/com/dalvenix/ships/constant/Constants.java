/*
 * Integer codes for three font weights: bold is 1, medium 2, regular 3.
 */
package com.dalvenix.ships.constant;

public interface Constants {
	int FONT_BOLD = 1;
	int FONT_MEDIUM = 2;
	int FONT_REGULAR = 3;
}
