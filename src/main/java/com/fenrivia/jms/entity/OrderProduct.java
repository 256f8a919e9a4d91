/*
 * Serializable holder for one product of a submitted order, with name, price and quantity as
 * strings. Goods can only be set; OrderStat reuses all of these fields by extending this class.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

public class OrderProduct implements Serializable{

	private String goods;
	private String name;
	private String price;
	private String num;

	public void setGoods(String goods) {
		this.goods = goods;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
