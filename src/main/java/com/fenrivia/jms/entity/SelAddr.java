/*
 * Holds a selectable address as an id and its text, with getters only.
 */
package com.fenrivia.jms.entity;

public class SelAddr {

	private String id;
	private String address;

	public String getId() {
		return id;
	}
	public String getAddress() {
		return address;
	}
}
