package com.fenrivia.jms.entity;

public class TixianHistoryEntity { 

	 private String status;//交易状态
	 private double money;//金额
	 private String applyTime;//交易时间
	 
	 
	 
	 
	 
	 
	public void setStatus(String status) {
		this.status = status;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getStatus() {
		return status;
	}
	public double getMoney() {
		return money;
	}
	public String getApplyTime() {
		return applyTime;
	}
	 
	 
}
