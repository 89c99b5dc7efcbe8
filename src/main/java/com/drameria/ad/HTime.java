/*
 * Parses an hour range from two numeric strings after trimming spaces, so a non-number in either
 * throws NumberFormatException.
 */
package com.drameria.ad;

/**
 * An hour range of the ad config, "t":"start,end".
 */
public class HTime {
	public int startHour;
	public int endHour;

	public HTime(String startHour, String endHour) {
		this.startHour = Integer.parseInt(startHour.trim());
		this.endHour = Integer.parseInt(endHour.trim());
	}
}
