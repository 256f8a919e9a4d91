/*
 * Pairs an int icon value with two text labels. The three fields are independent and stay 0 and
 * null until set.
 */
package com.fenrivia.jms.entity;

public class MyInfoEntity {
	private int icon; 
	private String iconTxt;
	private String aboveTxt;
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getIconTxt() {
		return iconTxt;
	}
	public void setIconTxt(String iconTxt) {
		this.iconTxt = iconTxt;
	}
	public String getAboveTxt() {
		return aboveTxt;
	}
	public void setAboveTxt(String aboveTxt) {
		this.aboveTxt = aboveTxt;
	}
	
}
