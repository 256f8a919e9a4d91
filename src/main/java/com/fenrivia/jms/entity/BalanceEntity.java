/*
 * Plain holder for one balance record: six String fields with matching getters and setters and no
 * logic. Values such as useMoney and useTime stay as text, so any arithmetic or ordering on them
 * needs parsing first.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

/**
 * Serializable with only String fields, so Java serialization can write the whole object.
 */
public class BalanceEntity implements Serializable{
	private String customer;
	private String id;
	private String status;
	private String useDetail;
	private String useMoney;
	private String useTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUseDetail() {
		return useDetail;
	}
	public void setUseDetail(String useDetail) {
		this.useDetail = useDetail;
	}
	public String getUseMoney() {
		return useMoney;
	}
	public void setUseMoney(String useMoney) {
		this.useMoney = useMoney;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getUseTime() {
		return useTime;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
}
