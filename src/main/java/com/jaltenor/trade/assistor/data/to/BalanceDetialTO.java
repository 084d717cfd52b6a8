/*
 * Holds one balance history line: its id, creation date and content text.
 */
package com.jaltenor.trade.assistor.data.to;

public class BalanceDetialTO extends ResTO {

	public long id;
	public String createdDate;
	public String content;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses createdDate, not id, so two lines with the same date hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + createdDate;
	}
}
