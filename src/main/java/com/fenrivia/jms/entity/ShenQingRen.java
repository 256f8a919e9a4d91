/*
 * Record of an applicant, with name, age, address, health flag, telephone and time all held as
 * strings. Each field has a setter and none has a getter.
 */
package com.fenrivia.jms.entity;

public class ShenQingRen {

	private String name;
	private String age;
	private String address;
	private String isHealth;
	private String telephone;
	private String time;

	public void setName(String name) {
		this.name = name;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setIsHealth(String isHealth) {
		this.isHealth = isHealth;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
