/*
 * Shows a dialog with a progress bar, downloads an APK from the given URL to a fixed
 * external-storage path with xUtils, moves the bar as bytes arrive, then closes the dialog and
 * hands the file to the package installer. showDownloadDialog is the only public entry and must
 * run first, because it creates the dialog and the bar that the download callbacks use. On failure
 * the dialog closes and a toast asks the user to check the network.
 */
package com.fenrivia.jms.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.fenrivia.jms.R;

import java.io.File;

public class DownLoadApk {

	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private int progress;
	HttpHandler handler;
	String sddata;
	private Context mContext;
	public DownLoadApk(Context context) {
		mContext = context;
	}

	private void downLoad(String pApkPath) {
		HttpUtils http = new HttpUtils();

		sddata = "/sdcard/jms.apk";
		handler = http.download(pApkPath, sddata, false, false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				// The float cast keeps the division from truncating to 0; for example, 512 of 2048
				// bytes gives 0.25 times 100, or 25.
				progress = (int) (((float) current / total) * 100);
				mProgress.setProgress(progress);
			}


			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				// Installs from sddata, the same path the download was written to.
				installApk(sddata);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void installApk(String pApkPath) {
		File apkfile = new File(pApkPath);
		// A missing file ends the call without any message.
		if (!apkfile.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type lets the system installer open the downloaded file.
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public void showDownloadDialog(String pApkPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		// The user cannot cancel the dialog, so only the success or failure callback closes it.
		builder.setCancelable(false);

		downloadDialog = builder.create();
		downloadDialog.show();
		downLoad(pApkPath);
	}
}
