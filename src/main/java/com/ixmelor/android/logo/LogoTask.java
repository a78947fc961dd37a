/*
 * Looks up a logo off the main thread. loadBitmap serves the PNG cached under fileName when one
 * exists; otherwise it downloads from url through LogoCache and saves the result. deliverResult
 * then hands a non-null bitmap to the callback on the main thread.
 */
package com.ixmelor.android.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

public class LogoTask extends AsyncTask<Void, Void, Bitmap> {
	private final String TAG = "MyLogoTask";

	private LogoCallback callback;
	private String url;
	private String statusMessage;
	private String fileName;
	private Context context;


	public LogoTask (String url,String fileName,Context context,LogoCallback callback) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
		this.callback = callback;



	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		deliverResult(result);
	}

	//回调函数
	public interface LogoCallback {
		void onLogoLoaded(Bitmap bitmap);
	}

	protected Bitmap loadBitmap(Void... params){
		//if the filename  exists in the sd card, return it directly
		Bitmap bitmap = null;

		if(LogoCache.hasLogo(fileName)){
			bitmap = LogoCache.loadLogo(fileName);

			Log.d(TAG, "从sd卡上获取图片成功");

		}else { //if the filename not exists, download from the network, save into sdcard and  return it
			try {
				bitmap = LogoCache.fetchLogo(url, fileName, context);
				Log.d(TAG, "从网络上获取图片成功");
				if (bitmap != null) {
					try {
						LogoCache.saveLogo(bitmap, fileName);

						Log.d(TAG, "保存图片成功");

					} catch (Exception e) {
						statusMessage = "保存图片出错";
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

				statusMessage = "下载图片出错";
				e.printStackTrace();
				// A failed download returns null, so the callback is never invoked for it.
				return null;
			}
		}

		statusMessage = "Logo处理成功";
		return bitmap;
	}

	protected void deliverResult(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// A null bitmap or a null callback skips delivery without any error; statusMessage, which
		// was set on the worker thread, is only logged.
		if(bitmap!=null && callback!=null){
			callback.onLogoLoaded(bitmap);
		}
		Log.d(TAG,statusMessage);
	}


}
