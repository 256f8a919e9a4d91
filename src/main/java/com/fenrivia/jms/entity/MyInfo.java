/*
 * Holds a user's profile fields as eight Strings with setters and getters. Unlike the other entity
 * classes shown, it does not implement Serializable, so it cannot go through Java serialization as
 * it stands.
 */
package com.fenrivia.jms.entity;

public class MyInfo {
	/**
	 * Plain text with no format enforced, so whatever string is set comes back unchanged.
	 */
	private String birthday;
	private String sex;
	private String pwd;
	private String head_portrait;
	private String nickname;
	private String hobby;
	private String defaultAddr;
	private String phonenum;
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
	public void setDefaultAddr(String defaultAddr) {
		this.defaultAddr = defaultAddr;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getSex() {
		return sex;
	}
	public String getPwd() {
		return pwd;
	}
	public String getHead_portrait() {
		return head_portrait;
	}
	public String getNickname() {
		return nickname;
	}
	public String getHobby() {
		return hobby;
	}
	public String getDefaultAddr() {
		return defaultAddr;
	}
	public String getPhonenum() {
		return phonenum;
	}
	
}
