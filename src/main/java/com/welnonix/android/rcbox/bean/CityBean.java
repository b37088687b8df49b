/*
 * City code and name; toString returns the name for list display.
 */
package com.welnonix.android.rcbox.bean;

public class CityBean {

	public String cityCode;
	public String cityName;
	
	@Override
	public String toString() {
		return cityName;
	}
}
