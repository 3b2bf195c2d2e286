/*
 * Regions for filtering race events. Each region carries a Chinese display name, an English
 * display name, and the value RaceEventManager passes to the DAO queries. ALL holds null in all
 * three fields, so both its display name and its query value are null. getDisplayValue returns the
 * English name only when the default locale's language is English; every other language gets the
 * Chinese name.
 */
package com.garrofen.runnersplaza.model;

import java.util.Locale;

public enum AreaType {
	ALL(null, null, null),
	NORTH("北區", "Northern Taiwan", "北"),
	CENTER("中區", "Central Taiwan", "中"),
	SOUTH("南區", "Southern Taiwan", "南"),
	EAST("東區", "Eastern Taiwan", "東"),
	OTHER("其他", "Other", "其他");

	private final String cnValue;
	private final String enValue;
	private final String value;

	private AreaType(String cnValue, String enValue, String value) {
		this.cnValue = cnValue;
		this.enValue = enValue;
		this.value = value;
	}

	public String getDisplayValue() {
		boolean isDefault = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
		if (isDefault) {
			return enValue;
		} else {
			return cnValue;
		}
	}

	public String getValue() {
		return value;
	}
}
