/*
 * Describes one recommended item: its icon, title, price, name, type and server, plus the
 * response's result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

public class ItemRecommendTO extends ResTO {

	public short resultCode;
	public String token;
	public long id;
	public String icon;
	public String title;
	public String price;
	public String name;
	public String type;
	public String server;
	
	/**
	 * Equality compares only the key texts, so items with the same id are equal whatever their
	 * prices; any other type, and null, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ItemRecommendTO ? o.toString().equals(toString())
				: false;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
