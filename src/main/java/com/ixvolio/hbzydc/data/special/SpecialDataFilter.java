/*
 * Holds the query state for one special-report request (ids, paging, sort, filter, measures, field
 * list, drill selections) and turns it into a relative request path with getUrl. Sort measures and
 * row drills live in SparseArrays keyed by row index, while drillsMap keys drill codes by measure;
 * of the three, only drillsMap is used when building the URL. saveStateTo and recorverStateFrom
 * copy a subset of fields between two instances, copying drills entry by entry. equals and
 * hashCode use only specialId and entersetId.
 */
package com.ixvolio.hbzydc.data.special;

import android.util.Base64;
import android.util.SparseArray;

import com.ixmelor.android.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SpecialDataFilter implements Serializable {

	private static final long serialVersionUID = 2617607776657452014L;

	public String specialId;
	public String entersetId;
	public int pageCount;
	public int pageIndex;
	public String sorttarget;
	public String selectrows;
	public String filterinfo;
	public String swithcInfo;
	public String[] sfield;
	public String measures;
	public SparseArray<String> sortmeasures;
	public SparseArray<String> drills;
	public HashMap<String, String> drillsMap;

	public SpecialDataFilter() {
	}

	public SpecialDataFilter(String specialId, String entersetId,
			int pageCount, int pageIndex, String sorttarget,
			String selectrows, String filterinfo, String[] sfield) {
		super();
		this.specialId = specialId;
		this.entersetId = entersetId;
		this.pageCount = pageCount;
		this.pageIndex = pageIndex;
		this.sorttarget = sorttarget;
		this.selectrows = selectrows;
		this.filterinfo = filterinfo;
		this.sfield = sfield;
	}

	/**
	 * Starts a new query on another entry set: selectrows, sfield and both drill collections are
	 * cleared, while specialId, paging, swithcInfo and sortmeasures are kept.
	 */
	public void reset(String entersetId, String measures, String filterinfo,
			String sorttarget) {
		this.entersetId = entersetId;
		this.measures = measures;
		this.selectrows = null;
		this.sorttarget = null;
		this.sorttarget = sorttarget;
		this.filterinfo = filterinfo;
		this.sfield = null;
		clearDrills();
	}

	/**
	 * SparseArray.append also accepts keys smaller than existing ones and replaces a value already
	 * stored for rowIdx.
	 */
	public void addSortMeasure(String measure, int rowIdx) {
		if (this.sortmeasures == null) {
			this.sortmeasures = new SparseArray<String>();
		}
		this.sortmeasures.append(rowIdx, measure);
	}

	/**
	 * Returns an empty string, never null, when no measure is stored for rowIdx or none has been
	 * added.
	 */
	public String getSortMeasure(int rowIdx) {
		if (this.sortmeasures != null) {
			return this.sortmeasures.get(rowIdx, "");
		}
		return "";
	}

	public void deleteMeasure(int rowIdx) {
		if (this.sortmeasures != null) {
			this.sortmeasures.remove(rowIdx);
		}
	}

	public void cleanMeasure() {
		if (this.sortmeasures != null) {
			this.sortmeasures.clear();
		}
	}

	/**
	 * Keyed by measure, so a second drill for the same measure replaces the first; these pairs are
	 * what getUrl encodes into _selectrows.
	 */
	public void addDrill(String drill, String measure) {
		if (this.drillsMap == null) {
			this.drillsMap = new HashMap<String, String>();
		}
		this.drillsMap.put(measure, drill);
	}

	public void deleteDrill(String measure) {
		if (this.drillsMap != null) {
			this.drillsMap.remove(measure);
		}
	}

	/**
	 * Row-indexed drills are kept apart from drillsMap; they are copied by saveStateTo and
	 * recorverStateFrom but not sent by getUrl.
	 */
	public void addDrill(String drill, int rowIdx) {
		if (this.drills == null) {
			this.drills = new SparseArray<String>();
		}
		this.drills.append(rowIdx, drill);
	}

	public void clearDrills() {
		if (this.drills != null) {
			this.drills.clear();
		}

		if (this.drillsMap != null) {
			this.drillsMap.clear();
		}
	}

	public void deleteDrill(int rowIdx) {
		if (this.drills != null) {
			this.drills.remove(rowIdx);
		}
	}

	/**
	 * Parameters go in a fixed order: _eachpagecount, the raw swithcInfo fragment, _pageindex,
	 * then optional _sorttarget, _filterinfo, _measures, _sfield and _selectrows. Each optional
	 * text value is skipped when StringUtils.hasText rejects it. sorttarget, filterinfo and
	 * measures are URL-encoded as UTF-8, while swithcInfo and the sfield items are appended as
	 * they are.
	 */
	public String getUrl() {
		StringBuffer sb = new StringBuffer("/reportspecial/");
		sb.append(this.specialId).append("/")
				.append(this.entersetId).append("?");

		sb.append("_eachpagecount=")
				.append(this.pageCount);
		
		if (StringUtils.hasText(this.swithcInfo)) {
			sb.append("&").append(this.swithcInfo); 
		}
		sb.append("&_pageindex=").append(this.pageIndex);

		if (StringUtils.hasText(this.sorttarget)) {
			String sorttarget;
			try {
				sorttarget = URLEncoder.encode(this.sorttarget, "utf-8");
				sb.append("&_sorttarget=").append(sorttarget);
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		if (StringUtils.hasText(this.filterinfo)) {
			String filterinfo;
			try {
				filterinfo = URLEncoder.encode(this.filterinfo, "utf-8");
				sb.append("&_filterinfo=").append(filterinfo);
			} catch (UnsupportedEncodingException e) {
			}
		}
		

		if (StringUtils.hasText(this.measures)) {
			String measures;
			try {
				measures = URLEncoder.encode(this.measures, "utf-8");
				sb.append("&_measures=").append(measures);
			} catch (UnsupportedEncodingException e) {
			}
		}
		

		// Each id is preceded by a comma, so {"a","b"} gives "&_sfield=,a,b" with a leading comma.
		if (this.sfield != null && this.sfield.length > 0) {
			sb.append("&_sfield=");
			for (String idd : this.sfield) {
				sb.append(",").append(idd);
			}
		}

		// Each pair becomes "measure=drill", and the pairs are joined by "|" in HashMap iteration
		// order, which is not fixed. The text is Base64-encoded, then URL-encoded so that '+',
		// '/', '=' and Base64.DEFAULT line breaks survive in the query. The encoded value is also
		// stored back into selectrows.
		if (this.drillsMap != null && this.drillsMap.size() > 0) {
			StringBuffer drillInfo = new StringBuffer();
			int index = 0;
			for (String eid : this.drillsMap.keySet()) {
				String drillCode = this.drillsMap.get(eid);
				if (index != 0) {
					drillInfo.append("|");
				}
				drillInfo.append(eid + "=" + drillCode);
				index++;
			}
			this.selectrows = Base64.encodeToString(drillInfo.toString()
					.getBytes(), Base64.DEFAULT);
			try {
				this.selectrows = URLEncoder.encode(this.selectrows, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&_selectrows=").append(this.selectrows);
		}

		String url = sb.toString();

		return url;
	}

	/**
	 * Uses the same two fields as equals, so filters for the same special and entry set are equal
	 * whatever their paging, sort or drills.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((specialId == null) ? 0 : specialId.hashCode());
		result = prime * result
				+ ((entersetId == null) ? 0 : entersetId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SpecialDataFilter other = (SpecialDataFilter) obj;
		if (specialId == null) {
			if (other.specialId != null)
				return false;
		} else if (!specialId.equals(other.specialId))
			return false;
		if (entersetId == null) {
			if (other.entersetId != null)
				return false;
		} else if (!entersetId.equals(other.entersetId))
			return false;
		return true;

	}

	/**
	 * Copies into dataFilter, creating one when it is null, and returns it. drills is copied entry
	 * by entry into a separate SparseArray, but the sfield array is shared. measures, swithcInfo,
	 * sortmeasures and drillsMap are not copied.
	 */
	public SpecialDataFilter saveStateTo(SpecialDataFilter dataFilter){
		if (dataFilter == null) {
			dataFilter = new SpecialDataFilter();
		}
		
		if (this.drills == null) {
			dataFilter.drills = null;
		}else {
			if (dataFilter.drills == null) {
				dataFilter.drills = new SparseArray<String>();
			}else {
				dataFilter.drills.clear();
			}
			
			int size = this.drills.size();
			
			for (int i = 0; i < size; i++) {
				int key = this.drills.keyAt(i);
				String value = this.drills.get(key);
				
				dataFilter.drills.append(key, value);
			}
		}
		
		dataFilter.entersetId = this.entersetId;
		dataFilter.filterinfo = this.filterinfo;
		dataFilter.specialId = this.specialId;
		dataFilter.pageCount = this.pageCount;
		dataFilter.pageIndex = this.pageIndex;
		dataFilter.selectrows = this.selectrows;
		dataFilter.sfield = this.sfield;
		dataFilter.sorttarget = this.sorttarget;
		
		return dataFilter;
	}
	
	
	/**
	 * Reverse of saveStateTo for the same fields, except that specialId stays as it is; dataFilter
	 * must not be null.
	 */
	public void recorverStateFrom(SpecialDataFilter dataFilter){
		
		if (dataFilter.drills == null) {
			this.drills = null;
		}else {
			if (this.drills == null) {
				this.drills = new SparseArray<String>();
			}else {
				this.drills.clear();
			}
			
			int size = dataFilter.drills.size();
			
			for (int i = 0; i < size; i++) {
				int key = dataFilter.drills.keyAt(i);
				String value = dataFilter.drills.get(key);
				
				this.drills.append(key, value);
			}
		}
		
		this.entersetId = dataFilter.entersetId;
		this.filterinfo = dataFilter.filterinfo;
		this.pageCount = dataFilter.pageCount;
		this.pageIndex = dataFilter.pageIndex;
		this.selectrows = dataFilter.selectrows;
		this.sfield = dataFilter.sfield;
		this.sorttarget = dataFilter.sorttarget;
		
	}
	
}
