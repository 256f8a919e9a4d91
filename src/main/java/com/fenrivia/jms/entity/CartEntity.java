/*
 * A serializable cart row holding an id, a quantity kept as text and a nested Goods with id, name
 * and price. Only the quantity has a setter, so the other fields are set only by whatever fills
 * them directly.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

/**
 * 购物车中的一行 (shopCartCtrl/getList): id 即 scId, num 为数量, goods 为商品
 */
public class CartEntity implements Serializable{

	private String id;
	private String num;
	private Goods goods;

	public String getId() {
		return id;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public Goods getGoods() {
		return goods;
	}

	/**
	 * 商品: id, 名称, 单价
	 */
	public static class Goods implements Serializable{

		private String id;
		private String name;
		private String price;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPrice() {
			return price;
		}
	}
}
