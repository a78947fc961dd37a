/*
 * Holds one CMS record as a serializable bean of plain getters and setters. The three time setters
 * (crtm, bgtm, edtm) store a value only when StringUtils.hasText accepts it; otherwise the field
 * keeps its epoch-style default string. setTitl turns null into an empty string, so getTitl
 * returns null only if setTitl was never called.
 */
package com.zaltavio.hbzy.cms;

import com.ixmelor.android.util.StringUtils;

import java.io.Serializable;

public class CMSData implements Serializable{
	
	private static final long serialVersionUID = 4369069795705377791L;
	
	private String dataItem;
	private int fid;
	private String tid;
	private String titl;
	/**
	 * Default kept until setCrtm gets text that hasText accepts; bgtm and edtm below follow the
	 * same rule.
	 */
	private String crtm = "1970-01-01T00:00:00.000";
	private String atts;
	private String bgtm = "1970-01-01T00:00:00.000";
	private String edtm = "1970-01-01T00:00:00.000";
	private int status = 0 ;
	private boolean newCms = false;
	private String auid;//发布人Id
	private String auName;//发布人
	private int tpid;
	private boolean canOpen = false;
	private int handle = 2;
	
	public int getHandle() {
		return handle;
	}
	public void setHandle(int handle) {
		this.handle = handle;
	}
	public String getDataItem() {
		return dataItem;
	}
	public void setDataItem(String dataItem) {
		this.dataItem = dataItem;
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTitl() {
		return titl;
	}
	public void setTitl(String titl) {
		// Null becomes "", so callers that set a title can use it without a null check.
		if(titl==null)titl="";
		this.titl = titl;
	}
	public String getCrtm() {
		return crtm;
	}
	public void setCrtm(String crtm) {
		if(StringUtils.hasText(crtm)){
			this.crtm = crtm;
		}
	}
	public String getAtts() {
		return atts;
	}
	public void setAtts(String atts) {
		this.atts = atts;
	}
	public String getBgtm() {
		return bgtm;
	}
	public void setBgtm(String bgtm) {
		if(StringUtils.hasText(bgtm)){
			this.bgtm = bgtm;
		}
	}
	public String getEdtm() {
		return edtm;
	}
	/**
	 * The parameter dtem feeds edtm under the same hasText guard as setBgtm, so empty input leaves
	 * the default in place.
	 */
	public void setEdtm(String dtem) {
		if(StringUtils.hasText(dtem)){
			this.edtm = dtem;
		}
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isNewCms() {
		return newCms;
	}
	public void setNewCms(boolean newCms) {
		this.newCms = newCms;
	}
	public String getAuid() {
		return auid;
	}
	public void setAuid(String auid) {
		this.auid = auid;
	}
	public String getAuName() {
		return auName;
	}
	public void setAuName(String auName) {
		this.auName = auName;
	}
	public int getTpid() {
		return tpid;
	}
	public void setTpid(int tpid) {
		this.tpid = tpid;
	}
	public boolean isCanOpen() {
		return canOpen;
	}
	public void setCanOpen(boolean canOpen) {
		this.canOpen = canOpen;
	}

}
