/*
 * Trims the platform name and parses the trimmed weight as an int, so a non-number weight throws
 * NumberFormatException.
 */
package com.drameria.ad;

/**
 * One ad platform of the config with its weight out of 100.
 */
public class Ration {
	public String name;
	public int weight;

	public Ration(String name, String weight, int type) {
		this.name = name.trim();
		this.weight = Integer.parseInt(weight.trim());
	}
}
