/*
 * Downloads an image from a URL on a new thread and passes the decoded bitmap, or null on failure,
 * to a listener through a Handler. The Handler is built on the calling thread's Looper, so the
 * caller must be on a thread that has one, and the listener then runs on that thread. The info
 * argument is null in both outcomes.
 */
package com.fenrivia.jms.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	public static void onLoadImage( final URL bitmapUrl, final OnLoadImageListener onLoadImageListener){

		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A what of 1 carries the bitmap in obj, while 0 marks any failure.
				if(msg.what == 1) {
					onLoadImageListener.OnLoadImage((Bitmap)msg.obj, null);
				}
				if(msg.what == 0) {
					onLoadImageListener.OnLoadImage(null, null);
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				HttpURLConnection conn = null;
				Message msg = new Message();
				try {
					conn = (HttpURLConnection)bitmapUrl.openConnection();
					conn.setConnectTimeout(2000);
					is = conn.getInputStream();
					// decodeStream gives null when the bytes are not a readable image, which the
					// next branch reports as failure.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					if(bitmap != null) {
						msg.obj = bitmap;
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					if(is != null){
						is.close();}
					if(conn != null){
						conn.disconnect();}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 0;
					if(conn != null){
						conn.disconnect();}

				}
				// Reached after both the success path and the IOException path, so the listener
				// gets one callback either way.
				handler.sendMessage(msg);

			}
		}).start();
	}

	public interface OnLoadImageListener {
		void OnLoadImage(Bitmap bitmap, String info);
	}


}
