/*
 * Measures the free space on external storage and, when it is under 1024 KB, shows an alert and
 * returns false.
 */
package com.fenrivia.jms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class SdCardUtil {

	public static boolean readSDCard(Context context) {
		long size = 0;
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Free blocks times block size, in KB; for example, 300 blocks of 4096 bytes give 1200 KB,
		// which passes the 1024 KB test below.
		size = availCount * blockSize / 1024;

		Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");

		if(size >= 1024) {
			return true;
		}else {
			new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("SD卡剩余空间不足!!")
            .setPositiveButton("确定", null)
            .show();
			return false;
		}
	}

}
