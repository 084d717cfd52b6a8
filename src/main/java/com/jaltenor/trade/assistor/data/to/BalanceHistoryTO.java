/*
 * Wraps a response's list of balance history lines with its result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class BalanceHistoryTO extends ResTO {
	public List<BalanceDetialTO> balanceDetialList;
	public short resultCode;
	public String token;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key includes the whole list's text, so it grows with the number of entries.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + balanceDetialList;
	}
}
