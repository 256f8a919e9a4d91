/*
 * Wraps one named SharedPreferences file in private mode and stores strings and ints in it,
 * including a set of login fields written from and read back into a LoginInfo. Each getInstance
 * call builds a new wrapper and editor for the named file and puts it in the static field, so
 * callers do not share one instance. Every setter commits at once. String getters fall back to
 * "none", the cart count to 0 and online to "0", and callers such as CommonUtils test those
 * defaults to spot unset values.
 */
package com.fenrivia.jms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenrivia.jms.entity.LoginInfo;

public class SharePreferenceUtil {
	
	public static final String CART_NUM = "carNum";
	/**
	 * Name of the preferences file that holds the login record.
	 */
	public static final String LOGIN_INFO = "bfuser";
	public static final String typeMenu = "typeMenu";
	public static final String registerId = "registerId";
	
	
	private SharedPreferences mSharedPreferences;
	private Editor editor;
	/**
	 * Replaced on every getInstance call, so it holds only the latest wrapper.
	 */
	private static SharePreferenceUtil mPreferenceUtils;

	private SharePreferenceUtil(Context cxt, String name) {
		mSharedPreferences = cxt.getSharedPreferences(name,
				Context.MODE_PRIVATE);

	}

	public static SharePreferenceUtil getInstance(Context cxt, String pName) {
		mPreferenceUtils = new SharePreferenceUtil(cxt, pName);
		// Every setter reuses this editor and commits after its writes.
		mPreferenceUtils.editor = mPreferenceUtils.mSharedPreferences.edit();
		return mPreferenceUtils;
	}
	
	/**
	 * pType is the key itself, so each type keeps its own entry.
	 */
	public void setTypeMenu(String pType, String pData) {
		editor.putString(pType, pData);
		editor.commit();
	}
	public void setRegisterId(String pRegisterId) {
		editor.putString(registerId, pRegisterId);
		editor.commit();
	}
	public String getRegisterId() {
		return mSharedPreferences.getString(registerId, "none");
	}
	public String getTypeMenu(String pType) {
		return mSharedPreferences.getString(pType, "none");
	}
	
	/**
	 * Stored under the key "carnum", which getCarNum reads.
	 */
	public void setCarNum(int pNum) {
		editor.putInt("carnum", pNum);
		editor.commit();
	}
	public int getCarNum() {
		return mSharedPreferences.getInt("carnum", 0);
	}
	

	/**
	 * Writes the fourteen login fields under keys named after them in one commit, and getLoginInfo
	 * reads the same keys back. A null field removes its key, so it later reads as the default.
	 */
	public void setLoginInfo(LoginInfo pLoginInfo) {
		editor.putString("nickname", pLoginInfo.getNickname());
		editor.putString("state", pLoginInfo.getState());
		editor.putString("responsible_site", pLoginInfo.getResponsible_site());
		editor.putString("last_time", pLoginInfo.getLast_time());
		editor.putString("type", pLoginInfo.getType());
		editor.putString("id", pLoginInfo.getId());
		editor.putString("isvali", pLoginInfo.getIsvali());
		editor.putString("email", pLoginInfo.getEmail());
		editor.putString("create_time", pLoginInfo.getCreate_time());
		editor.putString("del", pLoginInfo.getDel());
		editor.putString("online", pLoginInfo.getOnline());
		editor.putString("work_state", pLoginInfo.getWork_state());
		editor.putString("phonenum", pLoginInfo.getPhonenum());
		editor.putString("head_portrait", pLoginInfo.getHead_portrait());
		editor.commit();
	}
	
	/**
	 * Changes only the stored type and leaves the other login fields as they are.
	 */
	public void setLoginUserType(String pState) {
		editor.putString("type", pState);
		editor.commit();
	}
	
	public void setLoginOnLine(String onLine) {
		editor.putString("online", onLine);
		editor.commit();
	}
	

	public LoginInfo getLoginInfo() {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setNickname(mSharedPreferences.getString("nickname", "none"));
		loginInfo.setState(mSharedPreferences.getString("state", "none"));
		loginInfo.setResponsible_site(mSharedPreferences.getString("responsible_site", "none"));
		loginInfo.setLast_time(mSharedPreferences.getString("last_time", "none"));
		loginInfo.setType(mSharedPreferences.getString("type", "none"));
		loginInfo.setId(mSharedPreferences.getString("id", "none"));
		loginInfo.setIsvali(mSharedPreferences.getString("isvali", "none"));
		loginInfo.setEmail(mSharedPreferences.getString("email", "none"));
		loginInfo.setCreate_time(mSharedPreferences.getString("create_time", "none"));
		loginInfo.setDel(mSharedPreferences.getString("del", "none"));
		loginInfo.setWork_state(mSharedPreferences.getString("work_state", "none"));
		// Unlike the other fields, online defaults to "0".
		loginInfo.setOnline(mSharedPreferences.getString("online", "0"));
		loginInfo.setPhonenum(mSharedPreferences.getString("phonenum", "none"));
		loginInfo.setHead_portrait(mSharedPreferences.getString("head_portrait", "none"));
		return loginInfo;
	}
	
	public void setLoginHead(String path) {
		editor.putString("head_portrait", path);
		editor.commit();
	}
	
	public void clear() {
		// Removes every key in this file, not only the login ones; afterwards phonenum reads
		// "none", so isLogin returns false for the login file.
		editor.clear();
		editor.commit();
	}


}
