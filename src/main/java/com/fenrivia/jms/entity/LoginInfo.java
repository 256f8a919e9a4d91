/*
 * Carries the account data of a logged-in user as fifteen String fields, each read and written
 * through a plain accessor pair with no checks. Flags such as state, online, isvali, del and
 * work_state are Strings too. Comparisons on them are therefore text comparisons, and an unset
 * flag reads as null rather than as a default value.
 */
package com.fenrivia.jms.entity;

import java.io.Serializable;

/**
 * Serializable with only String fields, so Java serialization can write and restore an instance
 * whole.
 */
public class LoginInfo implements Serializable{
	private String head_portrait;
	private String nickname;
	private String state;
	private String responsible_site;
	private String last_time;
	private String type;
	private String online;
	/**
	 * The id is text here, unlike the int ids in MyRatingEntity and OrderDetail, so matching it
	 * against those needs a conversion.
	 */
	private String id;
	private String isvali;
	/**
	 * Stored and returned as given; nothing is done to the value between setPwd and getPwd.
	 */
	private String pwd;
	private String email;
	private String create_time;
	private String del;
	private String work_state;
	private String phonenum;
	
	public String getHead_portrait() {
		return head_portrait;
	}
	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setResponsible_site(String responsible_site) {
		this.responsible_site = responsible_site;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsvali(String isvali) {
		this.isvali = isvali;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDel(String del) {
		this.del = del;
	}
	public void setWork_state(String work_state) {
		this.work_state = work_state;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getNickname() {
		return nickname;
	}
	public String getState() {
		return state;
	}
	public String getResponsible_site() {
		return responsible_site;
	}
	public String getLast_time() {
		return last_time;
	}
	public String getType() {
		return type;
	}
	public String getOnline() {
		return online;
	}
	public String getId() {
		return id;
	}
	public String getIsvali() {
		return isvali;
	}
	public String getPwd() {
		return pwd;
	}
	public String getEmail() {
		return email;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDel() {
		return del;
	}
	public String getWork_state() {
		return work_state;
	}
	public String getPhonenum() {
		return phonenum;
	}
	
	
}
