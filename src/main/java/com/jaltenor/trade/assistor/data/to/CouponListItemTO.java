/*
 * Describes one coupon: its title, price, remaining and valid counts, expiry date and notice, plus
 * the response's result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

public class CouponListItemTO extends ResTO {

	public short resultCode;
	public String token;

	public long id;
	public String title;
	public String price;
	public String remainCnt;
	public String validCnt;
	public String validDate;
	public String notice;

	/**
	 * Equality compares only the key texts, so coupons with the same id are equal even if their
	 * counts differ; any other type gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CouponListItemTO ? o.toString().equals(toString())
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
