/*
 * Classifies file names into ten icon categories by substring, strips extensions, and shifts or
 * reformats compact yyyyMMdd date strings. iconForFile makes a new resolver for each call and uses
 * getTypeIndex's result to index documentIcons; the other helpers keep their last result in
 * instance fields.
 */
package com.zaltavio.hbzy;

import com.melletix.k9.helper.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImageTypeResolver
{
	private String fileName;
	private SimpleDateFormat dateFormat = null;
	private Calendar calendar = null;
	private boolean pending = false;
	static int[] documentIcons = new int[]{
		R.drawable.newword,R.drawable.newimage,R.drawable.newpdf,R.drawable.newppt,R.drawable.newexcel,
		R.drawable.newmp3,R.drawable.newmp4,R.drawable.newhtml,R.drawable.newzip,R.drawable.newtxt
	};
	static int[] shortDocumentIcons = new int[]{
		R.drawable.newword,R.drawable.newimage,R.drawable.newpdf,R.drawable.newppt,R.drawable.newtxt,
		R.drawable.newexcel,R.drawable.newtxt
	};
	private int typeIndex;

	/**
	 * getTypeIndex only returns 0 to 9, the ten slots of documentIcons, so the lookup stays in
	 * range.
	 */
	public static int iconForFile(String file) {
		ImageTypeResolver res = new ImageTypeResolver();
		int index = res.getTypeIndex(file);
		return documentIcons[index];
	}

	public int getTypeIndex(String str){
        // The first match wins and can sit anywhere in the string: "report.doc.pdf" gives 0, not
        // 2. Image checks cover all-lower and all-upper spellings only.
        if (str.contains("doc")){
          typeIndex = 0;
        }else if (str.contains("img")||str.contains("png")||str.contains("jpg")
        		||str.contains("JPG")||str.contains("PNG")||str.contains("IMG")){
          typeIndex = 1;
        }else if (str.contains("pdf")){
          typeIndex = 2;
        }else if (str.contains("ppt")){
          typeIndex = 3;
        }else if (str.contains("xls")){
          typeIndex = 4;
        }else if (str.contains("mp3")){
          typeIndex = 5;
        }else if (str.contains("mp4")||str.contains("avi")){
          typeIndex = 6;
        }else if (str.contains("html")){
          typeIndex = 7;
        }else if (str.contains("zip")||str.contains("rar")){
          typeIndex = 8;
        }else {
			// Anything unmatched, an empty string included, gives 9.
			typeIndex = 9;
		}
		return typeIndex;
	}
	
	public String stripExtension(String fileName){
		if (StringUtils.isNullOrEmpty(fileName)) {
			this.fileName = fileName;
		} else {
			if (fileName.contains(".")) {
				// Cuts at the last dot: "a.b.txt" gives "a.b", and ".env" gives an empty string.
				this.fileName = fileName.substring(0, fileName.lastIndexOf("."));
			} else {
				this.fileName = fileName;
			}
		}
		return this.fileName;
	}

	public String shiftDate(String dataFormat,String symbol,int day) {
		String returnDataFotmat = null;
		try {
			dateFormat = new SimpleDateFormat("yyyyMMdd");
			Date date = dateFormat.parse(dataFormat);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Other symbols leave the date unchanged; out-of-range days roll over under the
			// lenient default calendar, so day 31 plus 1 becomes day 1 of the next month.
			if ("+".equals(symbol)){
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
			}else if ("-".equals(symbol)){
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - day);
			}
			returnDataFotmat = dateFormat.format(calendar.getTime());
			} catch (Throwable t) {
			t.printStackTrace();
		}
		return returnDataFotmat;
	}

	public String formatDate(String dateFormat) {
		String returnDataFotmat = null;
		// Input shorter than eight characters throws StringIndexOutOfBoundsException.
		returnDataFotmat = dateFormat.substring(0,4)+"年"+dateFormat.substring(4,6)+"月"+dateFormat.substring(6,8)+"日";
		return returnDataFotmat;
	}

	/**
	 * 服务端时间 "yyyy-MM-dd HH:mm:ss(.S)" 取到分钟；空串或认不出的原样返回
	 */
	public String formatTime(String time) {
		if (StringUtils.isNullOrEmpty(time)) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (Throwable t) {
			return time;
		}
	}
}
