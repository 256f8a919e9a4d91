package com.fenrivia.jms.entity;

import java.io.Serializable;

public class ScoreEntity implements Serializable {

	private int id;
	private String status;
	private String useDetail;
	private int customer;
	private String useNumber;
	private String useTime;
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUseDetail(String useDetail) {
		this.useDetail = useDetail;
	}
	public void setCustomer(int customer) {
		this.customer = customer;
	}
	public void setUseNumber(String useNumber) {
		this.useNumber = useNumber;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public int getId() {
		return id;
	}
	public String getStatus() {
		return status;
	}
	public String getUseDetail() {
		return useDetail;
	}
	public int getCustomer() {
		return customer;
	}
	public String getUseNumber() {
		return useNumber;
	}
	public String getUseTime() {
		return useTime;
	}






}
