/*
 * Describes one local data set: its name, version, update time, page size, backing table, identity
 * column and column names, with shared constants for the known sets. Every accessor except those
 * for type locks on the instance. Instances are equal by name alone and sort by ordinal.
 */
package com.ixvolio.hbzydc.dataservice;

import com.ixvolio.hbzydc.db.DataCenterHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class DCDatameta implements Serializable,Comparable<DCDatameta>{

	private static final long serialVersionUID = -1216046750876310675L;
	
	public static final int ONEPAGESEIZE = 10;
	
	/**
	 * OBJECT is the only constant given an ordinal (-1); the others keep 0, so compareTo puts
	 * OBJECT first.
	 */
	public static final DCDatameta OBJECT =new DCDatameta("objectsets","0","OBJECT","OID",-1);
	public static final DCDatameta VIEW =new DCDatameta("viewlist","0","VIEW","VID");
	public static final DCDatameta FAVREPORT =new DCDatameta("favreport","0","DCFAVOUR","rid");//所有的收藏报表的信息
	/**
	 * REPORTDATA and ENTRANCE have empty version, table and identity strings and get no columns in
	 * the static block, so getColumns returns null for them.
	 */
	public static final DCDatameta REPORTDATA = new DCDatameta("report_data","","","");
	public static final DCDatameta ENTRANCE = new DCDatameta("report_entrance","","","");
	
	/**
	 * CROSSOBJECT and DIMOBJECT share the CODE identity column but get different column lists.
	 */
	public static final DCDatameta CROSSOBJECT = new DCDatameta("provincecityset","0","CROSSOBJECT","CODE");
	public static final DCDatameta DIMOBJECT = new DCDatameta("objectset","0","DIMOBJECT","CODE");//维度对象
	
	private String name;
	
	private String type;
	
	private String version;
	
	private Date updateTime;
	
	private int pageSize;
	
	private String identityName;
	
	private String tableName;
	
	private int ordinal;
	
	private String[] columns = null;
		
	/**
	 * The four-argument form leaves ordinal and pageSize at 0 and type, updateTime and columns
	 * null.
	 */
	public DCDatameta(String name, String version, String tableName,
			String identityName) {
		super();
		this.name = name;
		this.version = version;
		this.tableName = tableName;
		this.identityName = identityName;
	}
	
	
	public DCDatameta(String name, String version, String tableName,
			String identityName, int ordinal) {
		super();
		this.name = name;
		this.version = version;
		this.tableName = tableName;
		this.identityName = identityName;
		this.ordinal = ordinal;
	}


	public String getName() {
		synchronized (this) {
			return name;	
		}
	}

	public void setName(String name) {
		synchronized (this) {
			this.name = name;	
		}
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getVersion() {
		synchronized (this) {
			return version;	
		}
		
	}

	public void setVersion(String version) {
		synchronized (this) {
			this.version = version;	
		}
	}

	public Date getUpdateTime() {
		synchronized (this) {
			return updateTime;	
		}
	}

	public void setUpdateTime(Date updateTime) {
		synchronized (this) {
			this.updateTime = updateTime;	
		}
	}

	public int getPageSize() {
		synchronized (this) {
			return pageSize;	
		}
	}

	public void setPageSize(int pageSize) {
		synchronized (this) {
			this.pageSize = pageSize;	
		}
	}

	public String getIdentityName() {
		synchronized (this) {
			return identityName;	
		}
	}

	public void setIdentityName(String identityName) {
		synchronized (this) {
			this.identityName = identityName;	
		}
	}

	public String getTableName() {
		synchronized (this) {
			return tableName;	
		}
	}

	public void setTableName(String tableName) {
		synchronized (this) {
			this.tableName = tableName;	
		}
	}

	protected int getOrdinal() {
		synchronized (this) {
			return ordinal;	
		}
	}



	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes this shared
	 * instance.
	 */
	public String[] getColumns() {
		synchronized (this) {
			return columns;
		}
	}


	public void setColumns(String[] columns) {
		synchronized (this) {
			this.columns = columns;
		}
	}



	/**
	 * Based on name alone, so two metas with the same name but different tables are equal and hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DCDatameta other = (DCDatameta) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}


	/**
	 * Ascending by ordinal: OBJECT (-1) against VIEW (0) gives -1, so OBJECT sorts first.
	 */
	@Override
	public int compareTo(DCDatameta meta) {
		return this.getOrdinal()-meta.getOrdinal();
	}


	@Override
	public String toString() {
		return "DCDatameta{" +
				"name='" + name + '\'' +
				", type='" + type + '\'' +
				", version='" + version + '\'' +
				", updateTime=" + updateTime +
				", pageSize=" + pageSize +
				", identityName='" + identityName + '\'' +
				", tableName='" + tableName + '\'' +
				", ordinal=" + ordinal +
				", columns=" + Arrays.toString(columns) +
				'}';
	}

	static{
		// Static initializers run in textual order, so this block runs after the constant fields
		// above and the constants already exist when their column lists are attached.
		OBJECT.setColumns(DataCenterHelper.OBJECT_COLUMNS);//object表的列名
		VIEW.setColumns(DataCenterHelper.VIEW_COLUMNS);//view表的列名
		FAVREPORT.setColumns(DataCenterHelper.FAVOUR_COLUMNS);//所有收藏报表的列名
		CROSSOBJECT.setColumns(DataCenterHelper.DIMOBJECT_COLUMNS);
		DIMOBJECT.setColumns(DataCenterHelper.DIMOBJECT_ALL_COLUMNS);//维度对象的表的列名
	}
}
