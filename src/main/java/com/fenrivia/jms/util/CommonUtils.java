/*
 * Static helpers that check whether external storage is mounted, read the saved login record to
 * tell whether a user is logged in and what type they are, and look for a running process by name.
 */
package com.fenrivia.jms.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Environment;

import com.fenrivia.jms.entity.LoginInfo;

import java.util.List;

public class CommonUtils {
	
	public static boolean isExitsSdcard() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isLogin(Context context) {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(context, SharePreferenceUtil.LOGIN_INFO);
		LoginInfo loginInfo = sharePreferenceUtil.getLoginInfo();
		// getLoginInfo fills phonenum with "none" when nothing is stored, so that default means no
		// user is logged in.
		if(loginInfo.getPhonenum().equals("none")) {
			return false;
		}else {
			return true;
		}
	}
	public static String getTypeShouXi(Context context) {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(context, SharePreferenceUtil.LOGIN_INFO);
		LoginInfo loginInfo = sharePreferenceUtil.getLoginInfo();
		// Gives "none" when no type has been saved.
		return loginInfo.getType();
	}
	
	public static boolean isRunning(Context context, String packageName) {
		boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for(RunningAppProcessInfo rapi: infos) {
        	// The package name is matched against process names, and the loop stops at the first
        	// match.
        	if(rapi.processName.equals(packageName)) {
        		isAppRunning = true;
        		break;
        	}
        }
        return isAppRunning;
	}
	
}
