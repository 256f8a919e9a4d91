package com.fenrivia.jms.entity;

public class ShenQingRen {

	private String name;
	private String age;
	private String address;
	private String isHealth;
	private String telephone;
	private String time;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIsHealth() {
		return isHealth;
	}
	public void setIsHealth(String isHealth) {
		this.isHealth = isHealth;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
