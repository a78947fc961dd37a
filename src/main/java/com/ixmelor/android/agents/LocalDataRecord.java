/*
 * Holds an immutable name and value tied to a LocalDataMeta, with equality and hashing over all
 * three fields so that records compare by content in collections. The constructor passes name and
 * value through Assert.notEmpty before storing them; meta is not checked, and the null branches in
 * hashCode and equals allow for it.
 */
package com.ixmelor.android.agents;

import com.ixmelor.android.util.Assert;

public class LocalDataRecord {
	
	private final LocalDataMeta meta;
	private final String name;
	private final String value;
		
	LocalDataRecord(LocalDataMeta meta, String name, String value){
		this.meta = meta;
		
		Assert.notEmpty(name);
		Assert.notEmpty(value);
		
		this.name = name;
		this.value = value;
	}

	public LocalDataMeta getMeta() {
		return meta;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Folds value, name and meta in that order with multiplier 31, using 0 for a null field,
		// so equal records as defined by equals give equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((meta == null) ? 0 : meta.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match rather than instanceof, so an instance of a subclass never
		// equals a plain LocalDataRecord.
		if (getClass() != obj.getClass())
			return false;
		LocalDataRecord other = (LocalDataRecord) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (meta == null) {
			if (other.meta != null)
				return false;
		} else if (!meta.equals(other.meta))
			return false;
		return true;
	}

}
