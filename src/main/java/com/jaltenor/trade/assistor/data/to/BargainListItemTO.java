/*
 * Describes one bargain entry: its item id, title, date, paid price and original price, plus the
 * response's result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

public class BargainListItemTO extends ResTO {

	public short resultCode;
	public String token;

	public long id;
	public String itemId;
	public String title;
	public String createdDate;
	public String payPrice;
	public String oriPrice;
	
	/**
	 * Equality compares only the key texts, so two entries with the same numeric id are equal
	 * whatever their prices; any other type, and null, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof BargainListItemTO ? o.toString().equals(toString())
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
