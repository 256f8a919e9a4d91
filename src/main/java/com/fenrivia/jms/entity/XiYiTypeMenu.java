/*
 * Read-only menu entry made of an integer id and a name.
 */
package com.fenrivia.jms.entity;

public class XiYiTypeMenu {

	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
