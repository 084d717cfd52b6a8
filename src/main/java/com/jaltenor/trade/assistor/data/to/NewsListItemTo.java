/*
 * One news headline entry; its hash keys on clz, dataType and releaseDate, while equals stays
 * identity-based.
 */
package com.jaltenor.trade.assistor.data.to;

public class NewsListItemTo extends ResTO {

	public String releaseDate;
	public String url;
	public String id;
	public String title;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+releaseDate;
	}
}
