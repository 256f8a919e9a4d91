/*
 * Holds the full detail of one order: the parties, addresses, phones, times, payment, amount and a
 * list of OrderStat entries. Every member is a direct field accessor with no checks, so values
 * come back exactly as set. The numeric fields are mixed: id and customer are int and money is
 * double, while count, the times and status stay Strings. Unset numbers therefore read as 0, and
 * unset text or an unset list reads as null.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, but the list is written only if its OrderStat elements are serializable too;
 * otherwise Java serialization throws NotSerializableException. A null list is written without
 * that check.
 */
public class OrderDetail implements Serializable{
	private String pickupUserName;
	/**
	 * Count is text, unlike money, so it must be parsed before any arithmetic. A null or empty
	 * value is stored as given.
	 */
	private String count;
	private String deliveryUserName;
	private String status;
	private String remark;
	private String proStatus;
	private String no;
	private String pickupTime;
	private String barcode;
	private String receivingTime;
	private String subscribeTime;
	/**
	 * An int, unlike the String customer in BalanceEntity and MyRatingEntity, so values from those
	 * classes need a conversion before they can be compared.
	 */
	private int customer;
	private String isSubscribe;
	private int id;
	private String deliveryUserPhone;
	private String serviceUser;
	private String placeTime;
	private String pickupUserPhone;
	private String paytype;
	/**
	 * Kept as a double, so decimal amounts are held in binary floating point. Summing 0.1 and 0.2,
	 * for example, gives 0.30000000000000004 unless the result is formatted.
	 */
	private double money;
	private String pickupAddress;
	private String deliveryAddress;
	/**
	 * Null until set. The getter returns this same list object, so changes made through it alter
	 * the list stored in this order.
	 */
	private List<OrderStat> oderStat;
	
	public List<OrderStat> getOderStat() {
		return oderStat;
	}
	public void setOderStat(List<OrderStat> oderStat) {
		this.oderStat = oderStat;
	}
	public void setPickupUserName(String pickupUserName) {
		this.pickupUserName = pickupUserName;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDeliveryUserName(String deliveryUserName) {
		this.deliveryUserName = deliveryUserName;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setProStatus(String proStatus) {
		this.proStatus = proStatus;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setReceivingTime(String receivingTime) {
		this.receivingTime = receivingTime;
	}
	public void setSubscribeTime(String subscribeTime) {
		this.subscribeTime = subscribeTime;
	}
	public void setCustomer(int customer) {
		this.customer = customer;
	}
	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDeliveryUserPhone(String deliveryUserPhone) {
		this.deliveryUserPhone = deliveryUserPhone;
	}
	public void setServiceUser(String serviceUser) {
		this.serviceUser = serviceUser;
	}
	public void setPlaceTime(String placeTime) {
		this.placeTime = placeTime;
	}
	public void setPickupUserPhone(String pickupUserPhone) {
		this.pickupUserPhone = pickupUserPhone;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}
	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}
	public String getPickupUserName() {
		return pickupUserName;
	}
	public String getCount() {
		return count;
	}
	public String getDeliveryUserName() {
		return deliveryUserName;
	}
	public String getStatus() {
		return status;
	}
	public String getRemark() {
		return remark;
	}
	public String getProStatus() {
		return proStatus;
	}
	public String getNo() {
		return no;
	}
	public String getPickupTime() {
		return pickupTime;
	}
	public String getBarcode() {
		return barcode;
	}
	public String getReceivingTime() {
		return receivingTime;
	}
	public String getSubscribeTime() {
		return subscribeTime;
	}
	public int getCustomer() {
		return customer;
	}
	public String getIsSubscribe() {
		return isSubscribe;
	}
	public int getId() {
		return id;
	}
	public String getDeliveryUserPhone() {
		return deliveryUserPhone;
	}
	public String getServiceUser() {
		return serviceUser;
	}
	public String getPlaceTime() {
		return placeTime;
	}
	public String getPickupUserPhone() {
		return pickupUserPhone;
	}
	public String getPaytype() {
		return paytype;
	}
	public double getMoney() {
		return money;
	}
	public String getPickupAddress() {
		return pickupAddress;
	}
	public String getDeliveryAddress() {
		return deliveryAddress;
	}
	
}
