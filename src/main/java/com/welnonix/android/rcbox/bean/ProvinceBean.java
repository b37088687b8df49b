/*
 * Province code and name; toString returns the name for display.
 */
package com.welnonix.android.rcbox.bean;

public class ProvinceBean  {

	public String provinceCode;
	public String provinceName;
	
	@Override
	public String toString() {
		return provinceName;
	}
}
