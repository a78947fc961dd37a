/*
 * Builds the relative request path for one cross-table cell from public fields that the caller
 * sets. The cross id goes into the path and the row and column fields become _crosstype unencoded.
 * The cell's row and column values become a URL-encoded _crossrowcol. Sort target, filter info and
 * measures are each appended URL-encoded, but only when they have text.
 */
package com.ixvolio.hbzydc.data;

import com.ixmelor.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 交叉表中单元格的参数
public class CrossUrlBuilder {
	public String crossId;
	public String rowField; // 行枚举值
	public String colField;
	public String filterInfo;

	public String rowValue; // 行值
	public String colValue;

	public String measures;
	public String sortTarget;

	public String buildUrl() {
		StringBuffer sb = new StringBuffer("/cross/");
		sb.append(crossId);
		sb.append("/data?");
		sb.append("_crosstype=");
		sb.append(rowField).append(",").append(colField);
		// Example: rowField area, rowValue a1, colField month and colValue 202001 give
		// area=a1|month=202001 before encoding, so the = and | signs reach the server escaped.
		String rowcol = new StringBuffer(rowField).append("=").append(rowValue).
				append("|").append(colField).append("=").append(colValue).toString();
		try {
			rowcol = URLEncoder.encode(rowcol,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&_crossrowcol=").append(rowcol);
		if(StringUtils.hasText(sortTarget)) {
			try {
				String encodeSortTarget = URLEncoder.encode(sortTarget, "utf-8");
				sb.append("&_sorttarget=").append(encodeSortTarget);
			} catch(UnsupportedEncodingException e) {
			}
		}
		if(StringUtils.hasText(filterInfo)) {
			try{
				String encodeFilterInfo = URLEncoder.encode(filterInfo,"utf-8");
				sb.append("&_filterinfo=").append(encodeFilterInfo);
			}catch(UnsupportedEncodingException e) {
			}
		}
		if(StringUtils.hasText(measures)) {
			try {
				String encodeMeasures = URLEncoder.encode(measures, "utf-8");
				sb.append("&_measures=").append(encodeMeasures);
			} catch(UnsupportedEncodingException e) {
			}
		}
		return sb.toString();
	}
  
}
