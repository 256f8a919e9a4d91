/*
 * Plain data holder for a recharge record: six String fields, each with a getter and setter, and
 * no validation or conversion between them.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

public class ChongZhiEntity implements Serializable {
	/**
	 * The amount is kept as text, so any arithmetic needs parsing first. Null or non-numeric
	 * values are stored exactly as given.
	 */
	private String face_value;
	private String id;
	private String no;
	private String pay_status;
	private String recharge_detail;
	private String recharge_time;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFace_value() {
		return face_value;
	}
	public void setFace_value(String face_value) {
		this.face_value = face_value;
	}
	public String getRecharge_detail() {
		return recharge_detail;
	}
	public void setRecharge_detail(String recharge_detail) {
		this.recharge_detail = recharge_detail;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getRecharge_time() {
		return recharge_time;
	}
	public void setRecharge_time(String recharge_time) {
		this.recharge_time = recharge_time;
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	
	
}
