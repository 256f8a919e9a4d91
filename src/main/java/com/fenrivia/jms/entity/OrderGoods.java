/*
 * Serializable holder for one goods line of an order, with every value kept as a string. Id and
 * barcode can be read and set, name and num can only be read.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

public class OrderGoods implements Serializable{

	private String id;
	private String name;
	private String price;
	private String num;
	private String barcode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public String getNum() {
		return num;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
