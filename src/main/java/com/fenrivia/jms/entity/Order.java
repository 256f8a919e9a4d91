/*
 * A serializable order record. The id, number, money, place time, status and service user can be
 * read, and money and status can also be changed. The customer, remark, village, pickup and
 * delivery contacts and addresses, and the orderStat list have setters only, so this class writes
 * them but never reads them back.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable{

	private String id;
	private String no;
	/**
	 * Money and status are held as strings, so any arithmetic or status check has to parse or
	 * compare text.
	 */
	private String money;
	private String placeTime;
	private String status;
	private String serviceUser;
	private String customer;
	private String remark;
	private String village;
	private String deliveryUserName;
	private String deliveryUserPhone;
	private String deliveryAddress;
	private String pickupUserName;
	private String pickupUserPhone;
	private String pickupAddress;
	/**
	 * Although named orderStat, it holds OrderProduct items; it can be set but has no getter.
	 */
	private List<OrderProduct> orderStat;

	public String getId() {
		return id;
	}
	public String getNo() {
		return no;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getPlaceTime() {
		return placeTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getServiceUser() {
		return serviceUser;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setVillage(String village) {
		this.village = village;
	}
	public void setDeliveryUserName(String deliveryUserName) {
		this.deliveryUserName = deliveryUserName;
	}
	public void setDeliveryUserPhone(String deliveryUserPhone) {
		this.deliveryUserPhone = deliveryUserPhone;
	}
	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}
	public void setPickupUserName(String pickupUserName) {
		this.pickupUserName = pickupUserName;
	}
	public void setPickupUserPhone(String pickupUserPhone) {
		this.pickupUserPhone = pickupUserPhone;
	}
	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}
	public void setOrderStat(List<OrderProduct> orderStat) {
		this.orderStat = orderStat;
	}
}
