/*
 * Holds one order evaluation: three int scores, each paired with a String result, plus ids, the
 * customer, the service user and a time. The accessors read and write the fields directly. An
 * unset int score therefore reads as 0 and an unset string as null, so a missing score cannot be
 * told apart from a score of 0.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

public class MyRatingEntity implements Serializable{
	private int id;

	private String serviceUser; 
	private String deliveryServiceResult; 
	/**
	 * Paired with pickupServiceResult. The score and its text are set separately, so nothing keeps
	 * the two consistent.
	 */
	private int pickupService; 
	private int service;
	private int deliveryService;
	private String evaluationTime;
	private String customer; 
	private String pickupServiceResult;
	/**
	 * An int, like the int id in OrderDetail, so the two can be compared without parsing. It stays
	 * 0 until set.
	 */
	private int orderId;
	private String serviceResult;
	
	public void setId(int id) {
		this.id = id;
	}
	public void setServiceUser(String serviceUser) {
		this.serviceUser = serviceUser;
	}
	public void setDeliveryServiceResult(String deliveryServiceResult) {
		this.deliveryServiceResult = deliveryServiceResult;
	}
	public void setPickupService(int pickupService) {
		this.pickupService = pickupService;
	}
	public void setService(int service) {
		this.service = service;
	}
	public void setDeliveryService(int deliveryService) {
		this.deliveryService = deliveryService;
	}
	public void setEvaluationTime(String evaluationTime) {
		this.evaluationTime = evaluationTime;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public void setPickupServiceResult(String pickupServiceResult) {
		this.pickupServiceResult = pickupServiceResult;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setServiceResult(String serviceResult) {
		this.serviceResult = serviceResult;
	}
	public int getId() {
		return id;
	}
	public String getServiceUser() {
		return serviceUser;
	}
	public String getDeliveryServiceResult() {
		return deliveryServiceResult;
	}
	public int getPickupService() {
		return pickupService;
	}
	public int getService() {
		return service;
	}
	public int getDeliveryService() {
		return deliveryService;
	}
	public String getEvaluationTime() {
		return evaluationTime;
	}
	public String getCustomer() {
		return customer;
	}
	public String getPickupServiceResult() {
		return pickupServiceResult;
	}
	public int getOrderId() {
		return orderId;
	}
	public String getServiceResult() {
		return serviceResult;
	}
	
}
