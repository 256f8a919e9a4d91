/*
 * Read-only entry holding an order number, an amount of money and a time, all as strings.
 */
package com.fenrivia.jms.entity;

public class ShouyiDetailEntity {

	private String orderNo;
	private String money;
	private String time;

	public String getOrderNo() {
		return orderNo;
	}
	public String getMoney() {
		return money;
	}
	public String getTime() {
		return time;
	}
}
