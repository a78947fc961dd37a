/*
 * Caches logo bitmaps as PNG files named "<key>.png" under logoDir and fetches missing ones over
 * HTTP. hasLogo, loadLogo and saveLogo all build the same path from the key, so a logo stored by
 * saveLogo is the one the other two find. downloadBitmap refreshes the remembered user session,
 * checks the response's return code, reads the whole body through readStream and decodes it in
 * memory. The sample-size helpers turn decoded image bounds into a BitmapFactory inSampleSize.
 */
package com.ixmelor.android.logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class LogoCache {

	private static LogoCache instance;
	/**
	 * Resolved once at class load from FileUtils2.getBaseDir(); every logo path in this class is
	 * built under it.
	 */
	public final static String logoDir = FileUtils2.getBaseDir() + "/logo";
	private final static String bgDir = FileUtils2.getBaseDir() + "/bg";

	static public boolean hasLogo(String imageKey){
		// Only checks that the file exists, not that it decodes.
		String filepath = logoDir + "/" + imageKey + ".png";
		
		File file = new File(filepath);
		return file.exists();
	}
	
	static public Bitmap loadLogo(String key){
		String filepath = logoDir + "/" + key + ".png";
		File file = new File(filepath);
		// A missing file yields null rather than an exception; LogoTask calls hasLogo before this.
		if(file.exists()){
			BitmapFactory.Options options = new  BitmapFactory.Options();     
			 // This first pass decodes only the bounds into options, filling outWidth and
			 // outHeight without allocating pixels.
			 options.inJustDecodeBounds = true;     
			 BitmapFactory.decodeFile(filepath,options);     
			 options.inSampleSize = calculateInSampleSize(options,-1,16384);      
			 options.inJustDecodeBounds = false;     	
			 return BitmapFactory.decodeFile(filepath);
		}else{
			return null;
		}
		
	}
	
	static public Bitmap fetchLogo(String url,String key,Context context) throws Exception{	
		return downloadBitmap(url,context);
	}

	
	static public Bitmap downloadBitmap(String url,Context context) throws Exception  {
		try {
			try {
				// The session is refreshed before every download, and a security failure is turned
				// into an IOException so callers handle a single kind of error.
				RememberedUserAgent.getInstance(context).refreshSession();
			} catch (AgentSecurityException e1) {
				throw new IOException("登录失败");
			}
			HttpResponse response = HttpUtil.execute2(new HttpGet(url));
			response.getStatusLine().getStatusCode();

			// 先检测ReturnCode是否是异常
			HttpUtil.checkReturnCode(context, response);


			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole entity into memory, so its content can then be
			// read as an ordinary stream.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity); 
			InputStream iStream =  bufferedHttpEntity.getContent();

			byte[] bytes = readStream(iStream);
			
			// decodeByteArray returns null when the bytes are not a decodable image, so callers
			// can get a null bitmap without any exception.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			iStream.close();
			return  bitmap;
		} catch (Exception err) {
			throw err;
		}
	}
	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1; the input
	 * stream itself is left open for the caller.
	 */
	public static byte[] readStream(InputStream is)throws IOException{  
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  

		byte[] buffer = new byte[1024];
		int len = -1;  //bytes read in this round
		while((len = is.read(buffer)) != -1){
			outStream.write(buffer, 0, len);  
	
		} 
		
		outStream.close();
		
		return outStream.toByteArray();  
	}
	
	
	/**
	 * Writes the bitmap only when no file for the key exists yet, so an existing logo is never
	 * overwritten; the directory is created on demand.
	 */
	static  public void saveLogo(Bitmap bmp,String imageKey )throws Exception {  
		File dir = new File(LogoCache.logoDir);
		if (!dir.exists()) {
			// directory is not existent, create it
			dir.mkdirs();  
		}
		
		String filename = imageKey + ".png";

		String filepath = LogoCache.logoDir + "/" + filename;
		String savepath = LogoCache.logoDir + "/" + filename;

		File file = new File(filepath);


		try{
			if (!file.exists()){                        // 判断文件是否已经存在
				// Create a new file
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the quality value 80 does not change the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
				bos.flush();
				bos.close();

			}else  {
				Log.d("LogoFile", "图片已经存在");
			}
		} catch (Exception e) {
			// Write errors are logged and swallowed, so callers see no difference between a failed
			// save and a successful one.
			Log.e("LogoFile", "saveFile()");
		}



	}  

	



	/**
	 * 根据需求的宽和高以及图片实际的宽和高计算SampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		int value ;

		int inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
		// Rounds the raw size up: values up to 8 go to the next power of two (3 becomes 4, 5
		// becomes 8, 0 or 1 stays 1), and larger values go to the next multiple of 8 (10 becomes
		// 16, 17 becomes 24).
		if(inSampleSize <= 8){
			value = 1;
			while(value<inSampleSize){
				value <<=1;
			}
		}else {
			value = (inSampleSize+7)/8*8;
		}
		return value;
	}

	/**
	 * reqHeight acts as a pixel budget and reqWidth as a minimum side length, with -1 disabling
	 * either. For example, reqHeight 16384 on a 1000x1000 image gives initialSize =
	 * ceil(sqrt(1000000/16384)) = ceil(7.81) = 8. When reqWidth is -1, roundedSize is 128 and
	 * every branch returns initialSize.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		double width = options.outWidth;  //获取实际尺寸
		double height = options.outHeight;

		int initialSize;
		if (reqHeight == -1) {
			initialSize = 1;
		} else {
			initialSize = (int) Math.ceil(Math.sqrt( width * height / reqHeight));
		}

		int roundedSize;
		if (reqWidth == -1) {
			roundedSize = 128;
		} else {
			// Counts how many times reqWidth fits into the shorter side; for 2000x1000 with
			// reqWidth 100 this is min(20, 10) = 10.
			roundedSize = (int) Math.min(Math.floor(width / reqWidth), Math
					.floor(height / reqWidth));
		}


		//如果最小边小于 指定数值，那么需要采样

		if(roundedSize<initialSize){
			return initialSize;
		}else{
			if(reqHeight == -1 && reqWidth == -1){  //如果请求原尺寸，那么就采用原尺寸
				return 1;
			}else if(reqWidth == -1){       //指定高度
				return initialSize ;
			}else{
				return roundedSize;
			}
		}
	}

}
