/*
 * Holds static checks for server replies and blank strings, plus per-instance version lookups
 * through the package manager of the context given to the constructor.
 */
package com.fenrivia.jms.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * 字符串工具, 以及服务器返回的检查。
 * 服务器返回格式: {"code":0,"msg":"...","data":...}, code 为 0 表示成功。
 */
public class YString {
    private static final String ERR_HTTP = "您的网络不佳，请稍后再试！";

    private Context mContext;

    public YString(Context context) {
        mContext = context;
    }

    /**
     * 检查服务器返回: 成功返回 "ok", 否则返回提示信息 (不会返回 null)
     */
    public static String checkHttpReturn(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing or non-numeric code throws and ends in the catch, the same as unparsable
            // JSON.
            if (obj.getInt("code") == 0) {
                return "ok";
            }
            // isNull is checked first because optString would turn a JSON null into the text
            // "null". Example: {"code":1,"msg":"  "} and {"code":1} both give ERR_HTTP, while
            // {"code":2,"msg":"密码错误"} gives that message.
            String msg = obj.isNull("msg") ? null : obj.optString("msg");
            return isBlank(msg) ? ERR_HTTP : msg;
        } catch (Exception e) {
            return ERR_HTTP;
        }
    }

    /**
     * null、空串或只有空白时返回 true
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    //版本名称
    public String getVersionName() {
        try {
            String name = getPackageInfo().versionName;
            // A lookup failure or a missing name gives "" here and 0 for the code, rather than an
            // exception.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    //版本号
    public int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private PackageInfo getPackageInfo() throws Exception {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    }
}
