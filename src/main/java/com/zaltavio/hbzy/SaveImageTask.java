/*
 * Saves the first bitmap passed in as a JPEG on external storage off the main thread, then toasts
 * the outcome and turns off the image view's drawing cache. doInBackground hands back the message
 * string, which onPostExecute shows.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask
{
	ImageView imageView;
	Activity activity;
	@Override
    protected Object doInBackground(Object[] params)
	{
        return saveBitmap((Bitmap[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showResult((String)result);

	}

	public SaveImageTask(Activity activity, ImageView imageView) {
		this.imageView = imageView;
		this.activity = activity;
	}

	/**
	 * The message starts as the failure text and becomes the success text only after the file is
	 * written and closed, so any exception leaves the failure message.
	 */
	protected String saveBitmap(Bitmap... bitmaps)
	{
		String msg = activity.getResources().getString(R.string.save_picture_failed);
		try
		{
			String path = Environment.getExternalStorageDirectory().toString();
			File targetDirectorty = new File(path+"/示例应用");
			if(!targetDirectorty.exists()){
				targetDirectorty.mkdirs();
				}
		  //SimpleDataFormat是一个以与语言环境相关的方式来格式化和分析日期的具体类,文字化时间
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			File imageFile = new File(targetDirectorty.getAbsolutePath(),sdf1.format(new Date()).toString()+".jpg");
			Log.i("aaa", "imageFile 位置=" + imageFile);
			FileOutputStream targetFileStream = new FileOutputStream(imageFile);
			// Quality 100 is the highest JPEG setting; only bitmaps[0] is written.
			bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, targetFileStream);
			targetFileStream.flush();
			targetFileStream.close();
			msg = activity.getResources().getString(R.string.save_picture_success, targetDirectorty.getAbsolutePath());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return msg;
	}

	protected void showResult(String msg)
	{
		Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
        imageView.setDrawingCacheEnabled(false);
	}
	
}
