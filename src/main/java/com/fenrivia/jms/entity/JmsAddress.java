/*
 * A serializable address record: city, county and village names alongside their ids, the street
 * part in addr, plus the consignee, phone and isDefault. AddressAdapter joins city, county,
 * village and addr into one line and treats an isDefault of "1" as the default address. Because it
 * is Serializable, it can travel between screens as an Intent extra.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

public class JmsAddress implements Serializable{

	private String id;
	/**
	 * customer has a setter but no getter here, so it can be set through this class but not read
	 * back.
	 */
	private String customer;
	private String city;
	/**
	 * Each place name has its own id field; setting one without the other leaves the pair out of
	 * step.
	 */
	private String cityId;
	private String county;
	private String countyId;
	private String village;
	private String villageId;
	private String addr;
	private String consignee;
	private String phone;
	private String isDefault;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getCountyId() {
		return countyId;
	}
	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}
	public String getVillage() {
		return village;
	}
	public void setVillage(String village) {
		this.village = village;
	}
	public String getVillageId() {
		return villageId;
	}
	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
