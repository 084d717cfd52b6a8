/*
 * Describes one advertisement entry, with its icon, link, title, description and position, and can
 * be serialized.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;

public class AdvItemTO extends ResTO implements Serializable {

	/**
	 * A fixed version number keeps older serialized entries readable after fields change.
	 */
	private static final long serialVersionUID = 1L;
	public long id;
	public String icon;
	public String url;
	public String title;
	public String description;
	public int position;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The hash key ends with the numeric id, so entries that share an id hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
